package top.zalsavel.ktsmartbl.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * The current local time as the device reads it: year high byte, year low byte, month 1–12,
     * day, hour, minute, second.
     */
    public static byte[] getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        return new byte[]{(byte) ((year >> 8) & 0xFF), (byte) (year & 0xFF),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)};
    }
}
