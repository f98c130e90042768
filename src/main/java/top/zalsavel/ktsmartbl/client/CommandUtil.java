/*
 * Frames outgoing payloads and unframes replies: header 55 AA, one length byte, payload, check
 * byte, tail 0D 0A.
 */
package top.zalsavel.ktsmartbl.client;

public class CommandUtil {

	/**
	 * 获取校验和
	 */
	public static byte getCheckCode(byte[] datas) {
		// Sums every byte plus the length with byte wraparound, then inverts the bits; an empty
		// array throws here.
		byte temp = datas[0];
		temp += datas.length;
		for(int i = 1 ; i < datas.length; i++) {
			temp+=datas[i];
		}
		return (byte) ~temp;
	}

    /**
     * 添加包头帧尾，校验和
     * @param data 命令码
     */
    public static byte[] getSendCommandData(byte[] data){
        byte[] tempbyte = new byte[data.length+6];
        tempbyte[0] = 0X55;//包头
        tempbyte[1] = (byte)0XAA;//包头;
        tempbyte[2] = (byte)(data.length&0xFF);//长度
        System.arraycopy(data, 0, tempbyte, 3, data.length);
        tempbyte[tempbyte.length - 3] = getCheckCode(data);//校验和
        tempbyte[tempbyte.length - 2] = 0X0D;//帧尾;
        tempbyte[tempbyte.length - 1] = 0X0A;//帧尾;
        return tempbyte;
    }

    /**
     * 去掉包头、长度、校验和与帧尾，取出命令数据
     */
    public static byte[] parseCommandData(byte[] data){
        // Needs at least 7 bytes, the header, the tail and a declared length that fits between
        // them; anything else yields an empty array, not null.
        if(data!=null&&data.length>6&&data[0]==0X55&&data[1]==(byte)0XAA
                &&data[data.length-2] == 0X0D && data[data.length-1] == 0X0A
                &&(data[2]&0xFF) <= data.length - 6) {
            //包头，帧尾正确
            int dataLength = data[2]&0xFF;
            byte[] tempbyte = new byte[dataLength];
            System.arraycopy(data, 3, tempbyte, 0, dataLength);
            return tempbyte;
        }else{
            return new byte[0];
        }
    }
}
