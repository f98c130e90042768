/*
 * Callback receiving the host and the unframed reply payload, which may be empty.
 */
package top.zalsavel.ktsmartbl.client;

/**
 * 指令执行结果监听器
 */
public interface DeviceCommandListener {

	public void onReceive(String host, byte[] data);
}
