/*
 * Shows and edits two timers for the device passed in the intent extra "device": the kj_ row and
 * the gj_ row, each with a date, a 24-hour time and an on/off switch. On creation it sends
 * Command.setCurrentDateTime, and the 0xE4 reply makes onReceive request Command.readTimingInfo
 * 500 ms later. The timing replies (0xDD, 0xE6, 0xE5) fill the kj_/gj_ fields, which are then
 * copied into the views on the UI thread. Toggling a switch reads that row's date texts and time
 * picker and sends setTimingStartingUp (kj) or setTimingShutDown (gj) with 1 for on and 0 for off.
 */
package top.zalsavel.ktsmartbl.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;
import top.zalsavel.ktsmartbl.client.ClientManager;
import top.zalsavel.ktsmartbl.client.Command;
import top.zalsavel.ktsmartbl.client.DeviceCommandListener;
import top.zalsavel.ktsmartbl.ui.UiLanguage;

public class TimingActivity extends SwipeBackActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, DeviceCommandListener{

    /**
     * Each date text holds a bare number, and onCheckedChanged parses it back with
     * Integer.parseInt, so these views must hold only digits.
     */
    private TextView kj_year_tv;
    private TextView kj_month_tv;
    private TextView kj_day_tv;

    private TextView gj_year_tv;
    private TextView gj_month_tv;
    private TextView gj_day_tv;

    private TimePicker kj_TimePicker;
    private TimePicker gj_TimePicker;

    private Switch kj_switch;
    private Switch gj_switch;

    /**
     * Today's date at creation, taken from Calendar, so month is zero-based (0 is January); every
     * place that shows or stores it adds 1.
     */
    private int year;
    private int month;
    private int day;

    private DeviceInfo deviceInfo=null;

    /**
     * The last status byte the device reported for each row; any nonzero value checks the switch,
     * and a value of 1 stops a switch-on from sending a command.
     */
    private int kj_status=0;
    private int gj_status=0;

    /**
     * Month here is one-based, as shown in the texts and as sent. These values are written by
     * onCheckedChanged and by onReceive, and read by the date dialog and the UI runnable.
     */
    private int kj_year=0;
    private int kj_month=0;
    private int kj_day=0;
    private int kj_hour=0;
    private int kj_minute=0;

    private int gj_year=0;
    private int gj_month=0;
    private int gj_day=0;
    private int gj_hour=0;
    private int gj_minute=0;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UiLanguage.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the extra is missing, deviceInfo stays null and no command is sent at start-up.
        deviceInfo= (DeviceInfo) this.getIntent().getSerializableExtra("device");
        Calendar c= Calendar.getInstance();
        year=c.get(Calendar.YEAR);
        month=c.get(Calendar.MONTH);
        day=c.get(Calendar.DAY_OF_MONTH);
        findViewById(R.id.back_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView runs after year, month and day are set, because it writes them into both date
        // rows.
        initView();
        if(deviceInfo!=null){
            // The date/time command comes first; its 0xE4 reply is what leads onReceive to read
            // the timers.
            ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress())
                    .send(Command.setCurrentDateTime(),this);
        }
    }


    /**
     * Finds the views, attaches listeners and gives both rows today's date and whatever time the
     * pickers show, so the fields are valid before any reply arrives.
     */
    private void initView(){
        kj_year_tv= findViewById(R.id.kj_year_tv);
        kj_month_tv= findViewById(R.id.kj_month_tv);
        kj_day_tv= findViewById(R.id.kj_day_tv);

        gj_year_tv= findViewById(R.id.gj_year_tv);
        gj_month_tv= findViewById(R.id.gj_month_tv);
        gj_day_tv= findViewById(R.id.gj_day_tv);

        kj_switch= findViewById(R.id.kj_switch);
        gj_switch= findViewById(R.id.gj_switch);

        kj_TimePicker= findViewById(R.id.kj_TimePicker);
        gj_TimePicker= findViewById(R.id.gj_TimePicker);
        // A 24-hour view keeps the picker hours in 0–23, the same range that is sent and received.
        kj_TimePicker.setIs24HourView(true);
        gj_TimePicker.setIs24HourView(true);

        kj_year_tv.setOnClickListener(this);
        kj_month_tv.setOnClickListener(this);
        kj_day_tv.setOnClickListener(this);

        gj_year_tv.setOnClickListener(this);
        gj_month_tv.setOnClickListener(this);
        gj_day_tv.setOnClickListener(this);

        kj_switch.setOnCheckedChangeListener(this);
        gj_switch.setOnCheckedChangeListener(this);
        kj_year_tv.setText(String.valueOf(year));
        kj_month_tv.setText(String.valueOf(month+1));
        kj_day_tv.setText(String.valueOf(day));

        gj_year_tv.setText(String.valueOf(year));
        gj_month_tv.setText(String.valueOf(month+1));
        gj_day_tv.setText(String.valueOf(day));

        kj_year=year;
        // The stored month is one-based: Calendar month 0 is stored as 1.
        kj_month=month+1;
        kj_day=day;
        kj_hour=kj_TimePicker.getCurrentHour();
        kj_minute=kj_TimePicker.getCurrentMinute();

        gj_year=year;
        gj_month=month+1;
        gj_day=day;
        gj_hour=gj_TimePicker.getCurrentHour();
        gj_minute=gj_TimePicker.getCurrentMinute();

    }

    @Override
    public void onClick(View v) {
        // Clicking any of a row's three date texts opens one dialog that edits the whole row.
        switch (v.getId()){
            case R.id.gj_year_tv:
            case R.id.gj_month_tv:
            case R.id.gj_day_tv:
                showDatePickerDialog(gj_year_tv,gj_month_tv,gj_day_tv);
                break;
            case R.id.kj_year_tv:
            case R.id.kj_month_tv:
            case R.id.kj_day_tv:
                showDatePickerDialog(kj_year_tv,kj_month_tv,kj_day_tv);
                break;
            default:
                break;
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton==kj_switch){
            // onReceive sets the switches with this listener detached. When the device already
            // reports the timer as on, turning the switch on sends nothing.
            if(kj_status==1&&b){
                return;
            }
            // The values are re-read from the views when the switch is toggled, so the command
            // carries the date and time shown now. For example, a month text of "3" is sent as 3.
            kj_year=Integer.parseInt(kj_year_tv.getText().toString());
            kj_month=Integer.parseInt(kj_month_tv.getText().toString());
            kj_day=Integer.parseInt(kj_day_tv.getText().toString());
            kj_hour=kj_TimePicker.getCurrentHour();
            kj_minute=kj_TimePicker.getCurrentMinute();

            byte[] data=Command.setTimingStartingUp(b?1:0,kj_year,kj_month,kj_day,kj_hour,kj_minute);
            ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(data,this);
        }else if(compoundButton==gj_switch){
            if(gj_status==1&&b){
                return;
            }
            gj_year=Integer.parseInt(gj_year_tv.getText().toString());
            gj_month=Integer.parseInt(gj_month_tv.getText().toString());
            gj_day=Integer.parseInt(gj_day_tv.getText().toString());
            gj_hour=gj_TimePicker.getCurrentHour();
            gj_minute=gj_TimePicker.getCurrentMinute();

            byte[] data=Command.setTimingShutDown(b?1:0,gj_year,gj_month,gj_day,gj_hour,gj_minute);
            ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(data,this);
        }

    }
    Handler handler=new Handler();
    /**
     * The dialog starts from the stored fields of the row whose views are passed in, less 1 for
     * the month because DatePickerDialog counts months from zero (stored 3 opens at index 2). The
     * chosen date is written only to the texts, with 1 added to the month (index 11 writes "12").
     * The stored fields change only on a toggle or a reply, so reopening the dialog before then
     * starts from the older stored date.
     */
    private void showDatePickerDialog(final TextView year_tv, final TextView month_tv, final TextView day_tv){
        DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                year_tv.setText(String.valueOf(year));
                month_tv.setText(String.valueOf(month+1));
                day_tv.setText(String.valueOf(day));
            }
        },year_tv==kj_year_tv?kj_year:gj_year,(month_tv==kj_month_tv?kj_month:gj_month)-1,day_tv==kj_day_tv?kj_day:gj_day);
        datePickerDialog.show();
    }

    @Override
    public void onReceive(String host, byte[] data) {
        // A null reply is ignored, and an empty one falls past the length check without touching
        // the views.
        if(data==null){
            return;
        }
        if(data.length>0) {
            // reply to the date/time command: request the timing info after a short delay
            if(data[0]==(byte)0xE4){
                // 500 ms after the date/time reply, the timing info is requested on the handler's
                // thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress())
                                .send(Command.readTimingInfo(),TimingActivity.this);
                    }
                },500);
                return;
            }
            // start-up and shut-down timing together
            if (data[0] == (byte) 0xDD) {
                // A shorter 0xDD reply is dropped so that indexes 1 to 14 exist.
                if (data.length < 15) {
                    return;
                }
                // Masking with 0xff reads each byte as unsigned, 0 to 255. The year is big-endian
                // over two bytes: 0x01, 0x02 gives (1 << 8) | 2 = 258.
                kj_status = data[1] & 0xff;
                gj_status = data[2] & 0xff;

                kj_year = ((data[3] & 0xff) << 8) | (data[4] & 0xff);
                kj_month = data[5] & 0xff;
                kj_day = data[6] & 0xff;
                kj_hour = data[7] & 0xff;
                kj_minute = data[8] & 0xff;

                gj_year = ((data[9] & 0xff) << 8) | (data[10] & 0xff);
                gj_month = data[11] & 0xff;
                gj_day = data[12] & 0xff;
                gj_hour = data[13] & 0xff;
                gj_minute = data[14] & 0xff;
            } else if (data[0] == (byte) 0xE6) {
                // start-up timing only
                if (data.length < 8) {
                    return;
                }
                // Same layout as the kj_ half of 0xDD, shifted by one byte because there is a
                // single status byte.
                kj_status = data[1] & 0xff;

                kj_year = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
                kj_month = data[4] & 0xff;
                kj_day = data[5] & 0xff;
                kj_hour = data[6] & 0xff;
                kj_minute = data[7] & 0xff;
            } else if (data[0] == (byte) 0xE5) {
                // shut-down timing only
                if (data.length < 8) {
                    return;
                }
                gj_status = data[1] & 0xff;

                gj_year = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
                gj_month = data[4] & 0xff;
                gj_day = data[5] & 0xff;
                gj_hour = data[6] & 0xff;
                gj_minute = data[7] & 0xff;
            }
            // Reached by every non-empty reply other than 0xE4, including unrecognised tags, which
            // repaint the views from the unchanged fields.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is detached so that the device's state is not sent back with
                    // the fields' old texts.
                    kj_switch.setOnCheckedChangeListener(null);
                    gj_switch.setOnCheckedChangeListener(null);
                    // Any nonzero status checks the switch.
                    kj_switch.setChecked(kj_status != 0);
                    gj_switch.setChecked(gj_status != 0);
                    kj_switch.setOnCheckedChangeListener(TimingActivity.this);
                    gj_switch.setOnCheckedChangeListener(TimingActivity.this);

                    kj_year_tv.setText(String.valueOf(kj_year));
                    kj_month_tv.setText(String.valueOf(kj_month));
                    kj_day_tv.setText(String.valueOf(kj_day));

                    // Setting the pickers sends nothing, because only the switches carry this
                    // listener.
                    kj_TimePicker.setCurrentHour(kj_hour);
                    kj_TimePicker.setCurrentMinute(kj_minute);

                    gj_year_tv.setText(String.valueOf(gj_year));
                    gj_month_tv.setText(String.valueOf(gj_month));
                    gj_day_tv.setText(String.valueOf(gj_day));

                    gj_TimePicker.setCurrentHour(gj_hour);
                    gj_TimePicker.setCurrentMinute(gj_minute);
                }
            });
        }
    }
}
