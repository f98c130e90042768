package top.zalsavel.ktsmartbl.utils;

/**
 * Hex text of bytes, for the logs.
 */
public class CHexConver {

    /**
     * The first iLen bytes as upper-case hex pairs separated by spaces, e.g. "55 AA 01 21".
     */
    public static String byte2HexStr(byte[] b, int iLen) {
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < iLen; n++) {
            if (n > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[n] & 0xFF));
        }
        return sb.toString();
    }
}
