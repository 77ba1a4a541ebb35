package com.galvovex.location.version;

import java.util.ArrayList;
import java.util.List;

/**
 * One release for Version's list.
 */
public class VersionImpl implements IVersion {

	private String version;

	private String versionType;

	private List<String> descriptions = new ArrayList<String>();

	public VersionImpl(String version, String versionType) {
		this.version = version;
		this.versionType = versionType;
	}

	/** 增加一条版本描述 */
	public void addDescription(String description) {
		descriptions.add(description);
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getVersionType() {
		return versionType;
	}

	@Override
	public String[] getVersionDescription() {
		return descriptions.toArray(new String[descriptions.size()]);
	}

	/**
	 * No release records errors, so this is empty.
	 */
	@Override
	public String[] getVersionErrors() {
		return new String[0];
	}

	/**
	 * Newest first: version strings of one form ("v1.0.0.201404111800") compare in reverse order.
	 */
	@Override
	public int compareTo(IVersion another) {
		return another.getVersion().compareTo(version);
	}
}
