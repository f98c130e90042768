/*
 * Remote-control screen for one device, whose DeviceInfo arrives in the "device" intent extra. A
 * handler loop asks the device for its detailed status every 2000 ms. The buttons send flame, lock
 * and power commands over the socket that ClientManager keeps for the device's address, or they
 * open the timer, temperature and help screens. Every send registers this activity as the
 * listener, so all replies come back through onReceive, which updates the power and lock flags and
 * redraws the tank and temperature gauges. The loop starts in onCreate and is removed in
 * onDestroy.
 */
package top.zalsavel.ktsmartbl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;
import top.zalsavel.ktsmartbl.client.ClientManager;
import top.zalsavel.ktsmartbl.client.Command;
import top.zalsavel.ktsmartbl.client.DeviceCommandListener;
import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class DeviceControlActivity extends SwipeBackActivity implements View.OnClickListener, DeviceCommandListener {

    private ImageView out_tank_iv;
    private ImageView in_tank_iv;
    private ImageView temperature_iv;

    /**
     * Set from the intent extra in onCreate. Its isTurnOn value decides which power command the
     * switch button sends, and it is refreshed by 0xFE and 0xDE replies.
     */
    private DeviceInfo deviceInfo = null;
    /**
     * Only changed by 0xFC replies; because it starts false, the first lock-button press sends the
     * lock command.
     */
    private boolean lockStatus = false;
    private Handler handler = new Handler();
    /**
     * Polls the detailed status and reposts itself 2000 ms later; if deviceInfo is null nothing is
     * sent and the loop ends after its first run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (deviceInfo != null) {
                ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress())
                        .send(Command.getReadDeviceStatusInfo(), DeviceControlActivity.this);//详细状态
                handler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiLanguage.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);

        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        out_tank_iv = findViewById(R.id.out_tank_iv);
        in_tank_iv = findViewById(R.id.in_tank_iv);
        temperature_iv = findViewById(R.id.temperature_iv);

        findViewById(R.id.action_add_bt).setOnClickListener(this);
        findViewById(R.id.action_reduce_bt).setOnClickListener(this);
        findViewById(R.id.action_time_set_bt).setOnClickListener(this);
        findViewById(R.id.action_temp_set_bt).setOnClickListener(this);
        findViewById(R.id.action_lock_set_bt).setOnClickListener(this);
        findViewById(R.id.action_switch_set_bt).setOnClickListener(this);
        findViewById(R.id.action_help_bt).setOnClickListener(this);

        // The extra is read before the first poll is posted, so the runnable sees the device on
        // its first run.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");

        handler.post(runnable);
    }

    @Override
    public void onClick(View v) {
        // Each device command goes to the socket for deviceInfo's address with this activity as
        // listener; the local flags are not changed here, only when the reply arrives in
        // onReceive.
        switch (v.getId()) {
            case R.id.action_add_bt://加大火力
                ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.flameAdd(), this);
                break;
            case R.id.action_help_bt://帮助
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.action_lock_set_bt://上锁、解锁
                if (lockStatus) {
                    ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.unlock(), this);
                } else {
                    ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.lock(), this);
                }
                break;
            case R.id.action_reduce_bt://减小火力
                ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.flameReduce(), this);
                break;
            case R.id.action_switch_set_bt://开关机
                // Uses the last power state reported by the device to choose between off and on;
                // for example, after a reply with a nonzero status byte, a press sends the
                // turn-off command.
                if (deviceInfo.isTurnOn()) {
                    ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.getTurn_Off(), this);
                } else {
                    ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.getTurn_On(), this);
                }
                break;
            case R.id.action_temp_set_bt://温度设置
                final Intent tempIntent = new Intent(this, IndoorHeatingSetActivity.class);
                // The timer and temperature screens get the same DeviceInfo as an extra so they
                // can address the same device.
                tempIntent.putExtra("device", deviceInfo);
                startActivity(tempIntent);
                break;
            case R.id.action_time_set_bt://定时功能
                Intent intent = new Intent(this, TimingActivity.class);
                intent.putExtra("device", deviceInfo);
                startActivity(intent);
                break;
        }

    }


    @Override
    protected void onDestroy() {
        // Removing the pending callback stops the status loop; without it the runnable would keep
        // sending requests every 2000 ms after the screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onReceive(String host, final byte[] data) {
        // Null or empty replies are ignored. The first byte names the reply type, and byte 1 is
        // read as a flag where 0 means off and any other value means on.
        if (data == null || data.length <= 0) {
            return;
        }
        if (data[0] == (byte) 0xFE) {//点火、关火(开关机)
            boolean status;
            if (data[1] == 0) {
                status = false;
            } else {
                status = true;
            }
            deviceInfo.setTurnOn(status);
        } else if (data[0] == (byte) 0xFC) {//锁定
            if (data[1] == 0) {
                lockStatus = false;
            } else {
                lockStatus = true;
            }
        } else if (data[0] == (byte) 0xDE) {//读取详细设备状态
            boolean status;
            if (data[1] == 0) {
                status = false;
            } else {
                status = true;
            }
            deviceInfo.setTurnOn(status);
            // Masking with 0xFF reads each byte as 0 to 255, so 0xC8 becomes 200 rather than -56.
            // The tank levels come from bytes 2 and 3 and the temperature from byte 14, so this
            // reply is expected to hold at least 15 bytes.
            final int in_tank = data[2] & 0xFF;
            final int out_tank = data[3] & 0xFF;
            final int temperature = data[14] & 0xFF;
            // View updates are posted with runOnUiThread so they run on the main thread whichever
            // thread delivers the reply; the values are first copied into final locals for the
            // inner Runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    in_tank_iv.setImageDrawable(getProgressImage(in_tank));
                    out_tank_iv.setImageDrawable(getProgressImage(out_tank));
                    temperature_iv.setImageDrawable(getTempProgressImage(temperature));
                }
            });
        }
    }

    //油箱图片0，10，20，30，40，50，60，70，80，90，100
    private Drawable getProgressImage(int progress) {
        Drawable drawable;
        // Integer division buckets the level by tens: 37 gives 3 and so progress3, 0 to 9 give
        // progress0, and anything from 100 up falls to the default progress10, which covers masked
        // bytes as high as 255.
        switch (progress / 10) {
            case 0:
                drawable = getResources().getDrawable(R.mipmap.progress0);
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.progress1);
                break;
            case 2:
                drawable = getResources().getDrawable(R.mipmap.progress2);
                break;
            case 3:
                drawable = getResources().getDrawable(R.mipmap.progress3);
                break;
            case 4:
                drawable = getResources().getDrawable(R.mipmap.progress4);
                break;
            case 5:
                drawable = getResources().getDrawable(R.mipmap.progress5);
                break;
            case 6:
                drawable = getResources().getDrawable(R.mipmap.progress6);
                break;
            case 7:
                drawable = getResources().getDrawable(R.mipmap.progress7);
                break;
            case 8:
                drawable = getResources().getDrawable(R.mipmap.progress8);
                break;
            case 9:
                drawable = getResources().getDrawable(R.mipmap.progress9);
                break;
            default:
                drawable = getResources().getDrawable(R.mipmap.progress10);
                break;

        }
        return drawable;
    }

    //温度图片0.0,0.5,1.0,1.5,2.0,2.5,3.0,3.5,4.0,4.5,5.0
    private Drawable getTempProgressImage(int progress) {
        Drawable drawable;
        // Buckets by fives into 21 images: 23 gives 4 and temp_progress2, 27 gives 5 and
        // temp_progress2_1, and any value from 100 up reaches the default temp_progress10.
        switch (progress / 5) {
            case 0:
                drawable = getResources().getDrawable(R.mipmap.temp_progress0);
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.temp_progress0_1);
                break;
            case 2:
                drawable = getResources().getDrawable(R.mipmap.temp_progress1);
                break;
            case 3:
                drawable = getResources().getDrawable(R.mipmap.temp_progress1_1);
                break;
            case 4:
                drawable = getResources().getDrawable(R.mipmap.temp_progress2);
                break;
            case 5:
                drawable = getResources().getDrawable(R.mipmap.temp_progress2_1);
                break;
            case 6:
                drawable = getResources().getDrawable(R.mipmap.temp_progress3);
                break;
            case 7:
                drawable = getResources().getDrawable(R.mipmap.temp_progress3_1);
                break;
            case 8:
                drawable = getResources().getDrawable(R.mipmap.temp_progress4);
                break;
            case 9:
                drawable = getResources().getDrawable(R.mipmap.temp_progress4_1);
                break;
            case 10:
                drawable = getResources().getDrawable(R.mipmap.temp_progress5);
                break;
            case 11:
                drawable = getResources().getDrawable(R.mipmap.temp_progress5_1);
                break;
            case 12:
                drawable = getResources().getDrawable(R.mipmap.temp_progress6);
                break;
            case 13:
                drawable = getResources().getDrawable(R.mipmap.temp_progress6_1);
                break;
            case 14:
                drawable = getResources().getDrawable(R.mipmap.temp_progress7);
                break;
            case 15:
                drawable = getResources().getDrawable(R.mipmap.temp_progress7_1);
                break;
            case 16:
                drawable = getResources().getDrawable(R.mipmap.temp_progress8);
                break;
            case 17:
                drawable = getResources().getDrawable(R.mipmap.temp_progress8_1);
                break;
            case 18:
                drawable = getResources().getDrawable(R.mipmap.temp_progress9);
                break;
            case 19:
                drawable = getResources().getDrawable(R.mipmap.temp_progress9_1);
                break;
            default:
                drawable = getResources().getDrawable(R.mipmap.temp_progress10);
                break;

        }
        return drawable;
    }
}
