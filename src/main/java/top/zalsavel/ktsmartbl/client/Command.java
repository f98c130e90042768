/*
 * Builds ready-to-send frames for each device command: every method puts a command byte and its
 * arguments in an array and wraps it with CommandUtil.getSendCommandData. Each result is therefore
 * the payload plus six framing bytes. The fixed payloads are shared static arrays that are only
 * read here.
 */
package top.zalsavel.ktsmartbl.client;

import top.zalsavel.ktsmartbl.utils.DateUtils;

public class Command {

    /**
     * 命令字
     */
    //读取设备状态信息
    private static byte[] read_Device_status_info = {0x21};

    //读取设备温度设定信息
    private static byte[] read_Device_temp_setting_info = {0x20};

    //打开设备
    private static byte[] turn_On = {0x01, 0x01};

    //关闭设备
    private static byte[] turn_Off = {0x01, 0x00};

    //加水设置
    private static byte[] add_water = {0x02, 0x01};

    //取消加水
    private static byte[] cancel_water = {0x02, 0x00};

    //锁定
    private static byte[] lock = {0x03, 0x01};

    //解锁
    private static byte[] unlock = {0x03, 0x00};

    //增大火力
    private static byte[] flameAdd = {0x04, 0x01};

    //减小火力
    private static byte[] flameReduce = {0X04, 0X00};

    //======读取设备状态信息=======
    public static byte[] getReadDeviceStatusInfo() {
        // Payload 21 becomes the seven-byte frame 55 AA 01 21 DD 0D 0A, whose check byte is ~(0x21
        // + 1).
        return CommandUtil.getSendCommandData(read_Device_status_info);
    }

    //======读取设备温度设定信息=======
    public static byte[] getReadDeviceTempSettingInfo() {
        return CommandUtil.getSendCommandData(read_Device_temp_setting_info);
    }

    //======打开设备=======
    public static byte[] getTurn_On() {
        // For payload 01 01 the check byte is ~(1 + 2 + 1) = 0xFB, giving 55 AA 02 01 01 FB 0D 0A.
        return CommandUtil.getSendCommandData(turn_On);
    }

    //======关闭设备=======
    public static byte[] getTurn_Off() {
        return CommandUtil.getSendCommandData(turn_Off);
    }

    //======加水设置=======
    public static byte[] addWater() {
        return CommandUtil.getSendCommandData(add_water);
    }

    //======取消加水=======
    public static byte[] cancelWater() {
        return CommandUtil.getSendCommandData(cancel_water);
    }

    //======锁定=======
    public static byte[] lock() {
        return CommandUtil.getSendCommandData(lock);
    }

    //======解锁=======
    public static byte[] unlock() {
        return CommandUtil.getSendCommandData(unlock);
    }

    //======增大火力=======
    public static byte[] flameAdd() {
        return CommandUtil.getSendCommandData(flameAdd);
    }

    //======减小火力=======
    public static byte[] flameReduce() {
        return CommandUtil.getSendCommandData(flameReduce);
    }

    //======室内温度设置=======
    public static byte[] setIndoorWarmSetting(int status, int low, int high) {
        // Each int is cast to one byte, keeping only its low 8 bits, so 300 is sent as 0x2C and -1
        // as 0xFF.
        byte[] data = {0X10, (byte) status, (byte) low, (byte) high};
        return CommandUtil.getSendCommandData(data);
    }

    //=======同步时间=======
    public static byte[] setCurrentDateTime() {
        // The command byte sits at index 0 and the DateUtils bytes start at index 1; arraycopy
        // throws if the date is longer than 7 bytes, and any slots it leaves unfilled stay 0.
        byte[] data = new byte[8];
        data[0] = 0X1b;
        byte[] date = DateUtils.getCurrentDate();
        System.arraycopy(date, 0, data, 1, date.length);
        return CommandUtil.getSendCommandData(data);
    }

    /**
     * 读取定时开关信息
     */
    public static byte[] readTimingInfo() {
        byte[] data = {0X22};
        return CommandUtil.getSendCommandData(data);
    }

    /**
     * 设置定时开机
     *
     * @param status 0:关 1:开
     * @param year   年
     * @param month  月
     * @param day    日
     * @param hour   时
     * @param minute 分
     */
    public static byte[] setTimingStartingUp(int status, int year, int month, int day, int hour, int minute) {
        // The year takes two bytes, high byte first, so 0x07E0 is sent as 07 E0; the 8-byte
        // payload makes a 14-byte frame.
        byte[] data = {0X19, (byte) status, (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF),
                (byte) month, (byte) day, (byte) hour, (byte) minute};
        return CommandUtil.getSendCommandData(data);
    }

    /**
     * 设置定时关机
     *
     * @param status 0:关 1:开
     * @param year   年
     * @param month  月
     * @param day    日
     * @param hour   时
     * @param minute 分
     */
    public static byte[] setTimingShutDown(int status, int year, int month, int day, int hour, int minute) {
        // Same layout as setTimingStartingUp, with command byte 0x1A instead of 0x19.
        byte[] data = {0X1a, (byte) status, (byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF),
                (byte) month, (byte) day, (byte) hour, (byte) minute};
        return CommandUtil.getSendCommandData(data);
    }

}
