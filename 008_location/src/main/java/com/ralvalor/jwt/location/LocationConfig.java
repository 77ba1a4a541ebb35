package com.ralvalor.jwt.location;

/**
 * 定位配置
 */
public class LocationConfig {

    private String lbsServerIp = "127.0.0.1"; // lbs  服务器默认地址
    /**
     * Ports are held as strings and are never parsed here.
     */
    private String lbsServerPort = "8097"; // lbs默认端口

    private String mCMCCIp = "192.168.255.2"; // 运营商 默认ip
    private String mUNICOMEIp = "172.28.0.2";

    private String mCMCCPort = "2009";
    private String mUNICOMEPort = "2009";

    /**
     * Has no default, so it stays null until setUserId is called.
     */
    private String userId; // 用户ID

    private int mUploadLoopTime = 5000; // 默认上传位置时间间隔

    /**
     * Returns void, unlike the other setters, so it cannot be part of a setter chain.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Each setter returns this so that calls can be chained, and stores the value as given without
     * checking its format.
     */
    public LocationConfig setLbsServerIp(String ip) {
        this.lbsServerIp = ip;
        return this;
    }

    public LocationConfig setLbsServerPort(String port) {
        this.lbsServerPort = port;
        return this;
    }

    public LocationConfig setCMCCIp(String ip) {
        this.mCMCCIp = ip;
        return this;
    }

    public LocationConfig setCMCCPort(String port) {
        this.mCMCCPort = port;
        return this;
    }

    public LocationConfig setUNICOMEIp(String ip) {
        this.mUNICOMEIp = ip;
        return this;
    }

    public LocationConfig setUNICOMEPort(String port) {
        this.mUNICOMEPort = port;
        return this;
    }

    public LocationConfig setUploadLoopTime(int time) {
        this.mUploadLoopTime = time;
        return this;
    }

    /**
     * 获取上传位置时间间隔
     * @return 上传位置时间间隔
     */
    public int getUploadLoopTime (){
        return mUploadLoopTime;
    }

    public String getLbsServerIp() {
        return lbsServerIp;
    }

    public String getLbsServerPort() {
        return lbsServerPort;
    }

    public String getCMCCIp() {
        return mCMCCIp;
    }
    public String getCMCCPort() {
        return mCMCCPort;
    }

    public String getUNICOMEIp() {
        return mUNICOMEIp;
    }
    public String getUNICOMEPort() {
        return mUNICOMEPort;
    }
}
