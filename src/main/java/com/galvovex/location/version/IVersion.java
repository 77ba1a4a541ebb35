/*
 * Describes one release by its version string, type, description lines and error lines, and lets
 * releases be ordered.
 */
package com.galvovex.location.version;

public interface IVersion extends Comparable<IVersion>  
{
	
	/**
	 * 获取版本号
	 */
	public String getVersion();
	
	
	/**
	 * 获取版本类型
	 */
	public String getVersionType();
	
	
	/**
	 * 获取版本描述列表
	 */
	public String[] getVersionDescription();
	
	/**
	 * 获取版本异常列表
	 */
	public String[] getVersionErrors();
	
	
}
