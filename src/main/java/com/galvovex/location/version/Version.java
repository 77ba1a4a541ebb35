/*
 * Keeps a static list of releases, built and sorted once at class load, and answers queries about
 * it by index. Index 0 is treated as the current version, so the order from Collections.sort,
 * which relies on VersionImpl's compareTo, decides which release is current. getReleaseInfo
 * formats either that release or all of them as CRLF-separated text.
 */
package com.galvovex.location.version;

import java.util.ArrayList;
import java.util.Collections;

public class Version 
{
	private static final ArrayList<IVersion> VERSIONS = new ArrayList<IVersion>();
	
	static
	{
		VersionImpl ver = null;
		
		ver = new VersionImpl("v1.0.0.201404111800","beta");
		ver.addDescription("发布新版本，包括如下功能：");
		ver.addDescription("1、定位服务");
		ver.addDescription("2、位置查询");
		ver.addDescription("3、地理围栏");
		ver.addDescription("4、位置采集");
		ver.addDescription("5、wifi采集");
		
		VERSIONS.add(ver);
		
		//排序
		Collections.sort(VERSIONS);
	}
	
	
	 /**
	  * 获取版本发布情况
	  * @param onlyCurrentVersion 是否仅显示当前版本
	  */
	 public static String getReleaseInfo(Boolean onlyCurrentVersion)
	 {
		 StringBuffer content = new StringBuffer("");
		 if (onlyCurrentVersion){
			 IVersion v = VERSIONS.get(0);
			 content.append(v.getVersion()+" "+v.getVersionType());
			 content.append("\r\n");
			 int nVerDespCount = v.getVersionDescription().length;
			 for (int j=0;j< nVerDespCount;j++)
			 {
				 // Each line gets a 1-based number, so the second description line is prefixed
				 // with [2].
				 content.append("[").append(j+1).append("]");
				 content.append(v.getVersionDescription()[j]);
				 content.append("\r\n");
			 }
		 }else {
			 int nVerCount = VERSIONS.size();
			 for (int i=0;i< nVerCount;i++)
			 {
				 IVersion v = VERSIONS.get(i);
				 content.append(v.getVersion()+" "+v.getVersionType());
				 // The current-version marker goes only on the first entry.
				 if (i==0) content.append("(*当前版本*)");
				 content.append("\r\n");
				 int nVerDespCount = v.getVersionDescription().length;
				 for (int j=0;j< nVerDespCount;j++)
				 {
					 content.append("[").append(j+1).append("]");
					 content.append(v.getVersionDescription()[j]);
					 content.append("\r\n");
				 }
				 // A blank-line separator goes between releases but not after the last one.
				 if (i!= nVerCount-1){
					 content.append("\r\n\r\n");	 
				 }
				 
			 }			 
		 }

		 return content.toString();
	 }	
	 
	/**
	 * 获取当前版本
	 */	
	public static String getVersion()
	{
		return VERSIONS.get(0).getVersion();
	}
	
	
	/**
	 * 获取历史版本个数
	 */
	public static int getVersionCount()
	{
		return VERSIONS.size();
	}
	
	
	/**
	 * 获取版本号
	 * @param index 0表示当前版本
	 */
	public static String getVersion(int index)
	{
		// index must run from 0 to getVersionCount()-1, or ArrayList throws
		// IndexOutOfBoundsException.
		return VERSIONS.get(index).getVersion();
	}
	
	/**
	 * 获取版本描述
	 * @param index 0表示当前版本
	 * @return 数组
	 */
	public static String[] getVersionDescription(int index)
	{
		return VERSIONS.get(index).getVersionDescription();
	}
	
	/**
	 * 获取版本类型
	 * @param index 0表示当前版本
	 */
	public static String getVersionType(int index)
	{
		return VERSIONS.get(index).getVersionType();
	}
	
	/**
	 * 获取版本异常
	 * @param index 0表示当前版本
	 * @return 数组
	 */
	public static String[] getVersionErrors(int index)
	{
		return VERSIONS.get(index).getVersionErrors();
	}
	
}
