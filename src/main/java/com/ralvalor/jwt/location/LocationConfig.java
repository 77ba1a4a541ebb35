/*
 * Holds settings for a location client: a user id, an LBS server address and port, two carrier
 * addresses and ports, and an upload loop interval. Each setter stores its value unchanged and
 * returns the same instance, so calls chain, e.g. new
 * LocationConfig().setUserId(id).setUploadLoopTime(10000).
 */
package com.ralvalor.jwt.location;

public class LocationConfig {
    /**
     * Has no default, so getUserId returns null until setUserId is called.
     */
    private String userId;
    private String lbsServerIp = "127.0.0.1";//lbs服务ip
    private String lbsServerPort = "8097";//lbs服务端口号
    private String mCMCCIp = "192.168.255.2";  //移动默认ip
    private String mUNICOMEIp = "172.28.0.2"; //联通默认ip
    /**
     * Ports are kept as strings with no parsing or range check, so any text, null included, is
     * stored as given.
     */
    private String mCMCCPort = "2009";
    private String mUNICOMEPort = "2009";
    private int mUploadLoopTime = 5000;

    public LocationConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public LocationConfig setLbsServerIp(String ip) {
        lbsServerIp = ip;
        return this;
    }

    public LocationConfig setLbsServerPort(String port) {
        lbsServerPort = port;
        return this;
    }

    public LocationConfig setCMCCIp(String ip) {
        mCMCCIp = ip;
        return this;
    }

    public LocationConfig setCMCCPort(String port) {
        mCMCCPort = port;
        return this;
    }

    public LocationConfig setUNICOMEIp(String ip) {
        mUNICOMEIp = ip;
        return this;
    }

    public LocationConfig setUNICOMEPort(String port) {
        mUNICOMEPort = port;
        return this;
    }

    /**
     * The value, including zero or negative, is stored as passed, and the default of 5000 sits
     * beside a parameter named second.
     */
    public LocationConfig setUploadLoopTime(int second) {
        mUploadLoopTime = second;
        return this;
    }

    public int getUploadLoopTime() {
        return mUploadLoopTime;
    }

    public  String getLbsServerIp() {
        return lbsServerIp;
    }

    public  String getLbsServerPort() {
        return lbsServerPort;
    }

    public  String getCMCCIp() {
        return mCMCCIp;
    }

    public  String getCMCCPort() {
        return mCMCCPort;
    }

    public  String getUNICOMEIp() {
        return mUNICOMEIp;
    }

    public  String getUNICOMEPort() {
        return mUNICOMEPort;
    }
}
