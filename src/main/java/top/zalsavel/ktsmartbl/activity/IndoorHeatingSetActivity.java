/*
 * Screen for the device's indoor heating setting, which is an on/off flag plus a power-up
 * temperature and a shutdown temperature. On open it asks the device for its current temperature
 * settings, and the reply fills both fields and sets the switch icon. Tapping the switch sends a
 * new setting with the flag flipped and the two typed temperatures, then flips the local state and
 * icon straight away.
 */
package top.zalsavel.ktsmartbl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;
import top.zalsavel.ktsmartbl.client.ClientManager;
import top.zalsavel.ktsmartbl.client.Command;
import top.zalsavel.ktsmartbl.client.DeviceCommandListener;
import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class IndoorHeatingSetActivity extends SwipeBackActivity implements DeviceCommandListener {

    private DeviceInfo deviceInfo = null;
    private EditText minimum_power_up_temp_et;
    private EditText highest_shutdown_temp_et;
    private ImageView switch_iv;

    /**
     * Mirrors the device flag: it becomes true after a nonzero status byte and is drawn with the
     * switch_off image, the same pairing that both onReceive and the click handler use.
     */
    private boolean switchStatus = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiLanguage.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_heating_set);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");
        minimum_power_up_temp_et = findViewById(R.id.minimum_power_up_temp_et);
        highest_shutdown_temp_et = findViewById(R.id.highest_shutdown_temp_et);
        switch_iv = findViewById(R.id.switch_iv);
        switch_iv.setOnClickListener(new View.OnClickListener() {//开关监听
            @Override
            public void onClick(View v) {
                int onTemp, offTemp;
                // Both fields are parsed before anything is sent, so text in either field that is
                // not a whole number stops the command.
                try {
                    onTemp = Integer.valueOf(minimum_power_up_temp_et.getText().toString());
                    offTemp = Integer.valueOf(highest_shutdown_temp_et.getText().toString());
                } catch (NumberFormatException e) {
                    // An empty field sends nothing and leaves the switch as it is.
                    return;
                }
                // switchStatus ? 0 : 1 sends the opposite of the current flag, so with
                // switchStatus true the flag sent is 0; the local flag and icon then change
                // without waiting for the device to confirm.
                ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.setIndoorWarmSetting(switchStatus ? 0 : 1, onTemp, offTemp), IndoorHeatingSetActivity.this);
                if (switchStatus) {
                    switch_iv.setImageDrawable(getResources().getDrawable(R.mipmap.switch_on));
                    switchStatus = false;
                } else {
                    switch_iv.setImageDrawable(getResources().getDrawable(R.mipmap.switch_off));
                    switchStatus = true;
                }
            }
        });
        // The settings request is sent only when a device was passed in; its reply arrives in
        // onReceive.
        if (deviceInfo != null) {
            ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress())
                    .send(Command.getReadDeviceTempSettingInfo(), this);
        }
    }

    @Override
    public void onReceive(String host, byte[] data) {
        if (data == null || data.length <= 0) {
            return;
        }
        // Replies starting with 0xDF or 0xEF are read the same way: byte 1 is the switch flag, and
        // bytes 2 and 3 are the two temperatures, each masked to the range 0 to 255.
        if (data[0] == (byte) 0xDF || data[0] == (byte) 0xEF) {//读取温度设置详细信息
            if (data[1] == 0) {
                switchStatus = false;
            } else {
                switchStatus = true;
            }
            final int power_up_temp = data[2] & 0xFF;
            final int shutdown_temp = data[3] & 0xFF;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (switchStatus) {
                        switch_iv.setImageDrawable(getResources().getDrawable(R.mipmap.switch_off));
                    } else {
                        switch_iv.setImageDrawable(getResources().getDrawable(R.mipmap.switch_on));
                    }
                    minimum_power_up_temp_et.setText(String.valueOf(power_up_temp));
                    highest_shutdown_temp_et.setText(String.valueOf(shutdown_temp));
                }
            });
        }
    }
}
