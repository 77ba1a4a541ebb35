/*
 * Checked exception with a message only, thrown by GeofenceClient for null arguments or invalid
 * rules.
 */
package com.galvovex.location.geofence;

/**
 * <br>类功能描述:电子围栏服务异常</br>
 */
public class GeoFenceException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * <br>方法描述:GeoFenceException构造函数</br>
	 */
	public GeoFenceException(String message)
	{
		super(message);
	}
}
