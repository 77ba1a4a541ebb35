/*
 * Comparable version record: version string, type, and description and error lines.
 */
package com.galvovex.location;

public interface VersionInfo extends Comparable<VersionInfo> {

	public String getVersion();

	public String getVersionType();

	public String[] getVersionDescription();

	public String[] getVersionErrors();

}
