/*
 * Carries one device's state as a serializable bean: router bssid, address text, on/off flag,
 * alias, fault code, the unmanned switch status and the LED status. Every field starts from its
 * declared default (fault code -1, switch status 1, LED status 0) and changes only through the
 * setters. Nothing here checks the integer codes against the documented values.
 */
package top.zalsavel.ktsmartbl.bean;

import java.io.Serializable;

/**
 * 终端设备
 */
public class DeviceInfo implements Serializable{

    /**
     * 路由器bssid
     */
    private String bssid = "";

    /**
     * 终端ip，以192.168.1.1格式保存
     */
    private String inetAddress = null;

    /**
     * 开关状态
     */
    private boolean isTurnOn = false;

    /**
     * 别名
     */
    private String alias = "";

    /**
     * 故障码
     */
    private int faultCode = -1;
    /**
     * 无人开关状态
     * 0-开
     * 1-关
     */
    private int wkkgStatus = 1;
    /**
     * led灯状态
     * 0-红灯亮
     * 1-绿灯亮
     */
    private int ledStatus = 0;

    public DeviceInfo() {
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getInetAddress() {
        return this.inetAddress;
    }

    public void setInetAddress(String inetAddress) {
        this.inetAddress = inetAddress;
    }

    /**
     * Unlike BLDevice, the boolean uses isTurnOn and setTurnOn, which JavaBeans reads as a
     * property named turnOn.
     */
    public boolean isTurnOn() {
        return this.isTurnOn;
    }

    public void setTurnOn(boolean turnOn) {
        isTurnOn = turnOn;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }

    public int getWkkgStatus() {
        return wkkgStatus;
    }

    public void setWkkgStatus(int wkkgStatus) {
        this.wkkgStatus = wkkgStatus;
    }

    public int getLedStatus() {
        return ledStatus;
    }

    public void setLedStatus(int ledStatus) {
        this.ledStatus = ledStatus;
    }

    @Override
    public String toString() {
        // Only bssid, inetAddress and isTurnOn appear in the text; alias and the three status
        // codes are left out.
        return "DeviceInfo{" +
                "bssid='" + bssid + '\'' +
                ", inetAddress=" + inetAddress +
                ", isTurnOn=" + isTurnOn +
                '}';
    }
}
