/*
 * Holds one device record as a mutable bean: a boxed id, the router bssid, the device address as
 * dotted text, an on/off flag and an alias. The no-argument constructor keeps the field defaults
 * (empty bssid and alias, null address, off) and leaves id null, while the full constructor sets
 * every field as given.
 */
package top.zalsavel.ktsmartbl.bean;

/**
 * 终端设备
 */
public class BLDevice {

    private Long id;

    /**
     * 路由器mac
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


    public BLDevice() {
    }

    public BLDevice(Long id, String bssid, String inetAddress,
                    boolean isTurnOn, String alias) {
        super();
        this.id = id;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
        this.isTurnOn = isTurnOn;
        this.alias = alias;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBssid() {
        return this.bssid;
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
     * Under JavaBeans naming this getter and setter pair exposes a property called isTurnOn rather
     * than turnOn.
     */
    public boolean getIsTurnOn() {
        return this.isTurnOn;
    }

    public void setIsTurnOn(boolean isTurnOn) {
        this.isTurnOn = isTurnOn;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }


}
