/*
 * Keeps an in-memory list of devices mirrored from the BLDevice table, shows it through
 * DeviceAdapter, and sends commands over sockets that ClientManager hands out per IP address. On
 * creation the list is loaded from the database; if it is empty an Esptouch search starts at once,
 * otherwise each listed device is asked for its status. Search results go through
 * onEsptouchResultAddedPerform, which writes the row keyed by IP and merges it into the list.
 * Device replies arrive in onReceive, which sets on/off flags and refreshes the adapter on the UI
 * thread. The one devices list is shared by the adapter, the dialogs, the search and the replies,
 * and list positions index it directly.
 */
package top.zalsavel.ktsmartbl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import top.zalsavel.ktsmartbl.BLApplication;
import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.adapter.DeviceAdapter;
import top.zalsavel.ktsmartbl.bean.BLDevice;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;
import top.zalsavel.ktsmartbl.client.ClientManager;
import top.zalsavel.ktsmartbl.client.Command;
import top.zalsavel.ktsmartbl.client.DeviceCommandListener;
import top.zalsavel.ktsmartbl.gen.BLDeviceDao;
import top.zalsavel.ktsmartbl.utils.SharedPreferencesUtils;

/**
 * Main page: lists the known devices and searches for new ones.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DeviceCommandListener {
    /**
     * Also used by the log calls in the nested search task, which cannot reach instance fields.
     */
    private static final String TAG = "MainActivity";
    private static final boolean AES_ENABLE = false;
    private static final String AES_SECRET_KEY = "1234567890123456";
    // device, view
    private ListView listView = null;
    /**
     * The adapter wraps the same devices instance, so changes reach the screen by mutating the
     * list and calling notifyDataSetChanged.
     */
    private DeviceAdapter deviceAdapter = null;

    /**
     * The tag of devices_switch_bt holds a Boolean: false means the next press turns every device
     * on, true means it turns them off.
     */
    private ImageView devices_switch_bt, help_bt;
    private TextView update_bt, listview_tv;

    // device list
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Current search; searchDevice cancels any previous one before replacing it, and onPostExecute
     * clears it.
     */
    private EsptouchAsyncTask mTask;
    /**
     * Forwards each reported result to the same merge path that onPostExecute uses.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {
            onEsptouchResultAddedPerform(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // The on/off state is not stored, so each rebuilt entry keeps its default until a status
        // reply arrives in onReceive.
        BLDeviceDao blDeviceDao = BLApplication.getDaoSession().getBLDeviceDao();
        List<BLDevice> blDevices = blDeviceDao.queryBuilder().list();
        for (BLDevice blDevice : blDevices) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setBssid(blDevice.getBssid());
            deviceInfo.setInetAddress(blDevice.getInetAddress());
            deviceInfo.setAlias(blDevice.getAlias());
            devices.add(deviceInfo);
        }
        // With stored devices there is no search; updateList shows them and sends each one a
        // status request.
        if (devices.size() <= 0) {
            searchDevice();
        } else {
            updateList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        listView = findViewById(R.id.listview);
        devices_switch_bt = findViewById(R.id.devices_switch_bt);
        // Setting the tag here means the Boolean cast in onClick never meets a missing tag.
        devices_switch_bt.setTag(false);
        help_bt = findViewById(R.id.help_bt);
        update_bt = findViewById(R.id.update_bt);
        listview_tv = findViewById(R.id.listview_tv);

        devices_switch_bt.setOnClickListener(this);
        help_bt.setOnClickListener(this);
        update_bt.setOnClickListener(this);

        // Each callback's position indexes devices directly because the adapter shows that same
        // list.
        deviceAdapter = new DeviceAdapter(MainActivity.this, devices, new DeviceAdapter.DeviceCallBack() {
            @Override
            public void turnOn(int position) {
                // Passing this activity as listener routes the device's reply to onReceive.
                ClientManager.getInstance().getClientSocket(devices.get(position).getInetAddress()).send(Command.getTurn_On(), MainActivity.this);
            }

            @Override
            public void turnOff(int position) {
                ClientManager.getInstance().getClientSocket(devices.get(position).getInetAddress()).send(Command.getTurn_Off(), MainActivity.this);
            }

            @Override
            public void delete(int position) {
                DeviceInfo deviceInfo = devices.get(position);
                BLDeviceDao blDeviceDao = BLApplication.getDaoSession().getBLDeviceDao();
                // The row is found by IP and unique() expects at most one match; the list entry is
                // removed only when such a row exists.
                BLDevice blDevice = blDeviceDao.queryBuilder().where(BLDeviceDao.Properties.InetAddress.eq(deviceInfo.getInetAddress())).build().unique();
                if (blDevice != null) {
                    blDeviceDao.delete(blDevice);
                    devices.remove(position);
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void modifyName(int position) {
                showModifyNameDialog(position);
            }
        });
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this,DeviceControlActivity.class);
                // The DeviceInfo travels as an intent extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("device", devices.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click does not also open the
                // control page.
                showModifyNameDialog(position);
                return true;
            }
        });
    }

    private void showModifyNameDialog(int position) {
        final DeviceInfo deviceInfo = devices.get(position);
        final EditText nameInput = new EditText(this);
        // The field is prefilled with the alias, or with the BSSID when no alias has been set.
        if (TextUtils.isEmpty(deviceInfo.getAlias())) {
            nameInput.setText(deviceInfo.getBssid());
        } else {
            nameInput.setText(deviceInfo.getAlias());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.modify_device_name).setView(nameInput)
                .setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.determine,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nickName = nameInput.getText().toString();
                // Pressing OK on unchanged text saves nothing; for example, with no alias the
                // field shows the BSSID, and confirming it returns here, so the BSSID is never
                // stored as an alias.
                if (nickName.equals(deviceInfo.getAlias())||nickName.equals(deviceInfo.getBssid())){
                    return;
                }
                // The stored row is updated only if one exists for this IP, but the list entry
                // gets the new alias either way.
                BLDeviceDao bLDeviceDao = BLApplication.getDaoSession().getBLDeviceDao();
                BLDevice bLDevice = bLDeviceDao.queryBuilder().where(BLDeviceDao.Properties.InetAddress.eq(deviceInfo.getInetAddress())).build().unique();
                if (bLDevice != null) {
                    bLDevice.setAlias(nickName);
                    bLDeviceDao.update(bLDevice);
                }
                deviceInfo.setAlias(nickName);
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void searchDevice() {
        // Each value is read from shared preferences with an empty default; an empty device count
        // becomes -1 in doInBackground.
        byte[] ssid = ByteUtil.getBytesByString((String) SharedPreferencesUtils.getParam(this, "ssid", ""));
        byte[] password = ByteUtil.getBytesByString((String) SharedPreferencesUtils.getParam(this, "passwd", ""));
        byte[] bssid = ByteUtil.getBytesByString((String) SharedPreferencesUtils.getParam(this, "bssid", ""));
        byte[] deviceCount = ByteUtil.getBytesByString((String) SharedPreferencesUtils.getParam(this, "deviceCount", ""));

        // Cancelling the previous task also dismisses its progress or result dialog and interrupts
        // its Esptouch run.
        if (mTask != null) {
            mTask.cancelEsptouch();
        }
        mTask = new EsptouchAsyncTask(this);
        // The order ssid, bssid, password, count must match how doInBackground reads params[0] to
        // params[3].
        mTask.execute(ssid, bssid, password, deviceCount);
    }

    private void updateList() {
        // The list is swapped in for the empty-state text only once at least one device exists.
        if (devices.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            listview_tv.setVisibility(View.GONE);
        }
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
        // One status request per device; replies update the entries in onReceive.
        for (DeviceInfo deviceInfo : devices) {
            ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.getReadDeviceStatusInfo(), this);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes every client socket before the process is ended.
        ClientManager.getInstance().closeAllClient();
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.devices_switch_bt:
                // With no devices the button does nothing and its tag stays as it was.
                if (devices.size() <= 0){
                    return;
                }
                // Tag false sends turn-on to all devices and sets the tag to true with the
                // start_all_off image; tag true does the reverse.
                boolean isChecked = (boolean)devices_switch_bt.getTag();
                if (!isChecked) {
                    for (DeviceInfo deviceInfo : devices) {
                        ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.getTurn_On(), this);
                    }
                    devices_switch_bt.setTag(true);
                    devices_switch_bt.setImageResource(R.mipmap.start_all_off);
                } else {
                    for (DeviceInfo deviceInfo : devices) {
                        ClientManager.getInstance().getClientSocket(deviceInfo.getInetAddress()).send(Command.getTurn_Off(), this);
                    }
                    devices_switch_bt.setTag(false);
                    devices_switch_bt.setImageResource(R.mipmap.start_all_on);
                }
                break;
            case R.id.help_bt:
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                break;
            case R.id.update_bt:
                searchDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the result by IP: an existing row keeps its key and alias and only gets the new BSSID
     * and address, otherwise a new row is inserted.
     */
    void onEsptouchResultAddedPerform(final IEsptouchResult result) {
        String bssid = result.getBssid();
        String ip = result.getInetAddress().getHostAddress();
        BLDeviceDao bLDeviceDao = BLApplication.getDaoSession().getBLDeviceDao();
        BLDevice bLDevice = bLDeviceDao.queryBuilder().where(BLDeviceDao.Properties.InetAddress.eq(ip)).build().unique();
        if (bLDevice == null) {
            bLDevice = new BLDevice();
        }
        bLDevice.setBssid(bssid);
        bLDevice.setInetAddress(ip);
        bLDeviceDao.insertOrReplace(bLDevice);
        // A device that is listed already keeps its entry and alias; only a new one is added.
        DeviceInfo deviceInfo = null;
        // The loop does not break, so if two entries share an IP the last one is the one updated.
        for (DeviceInfo listed : devices) {
            if (ip.equals(listed.getInetAddress())) {
                deviceInfo = listed;
            }
        }
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
            // A new entry takes the alias from the stored row, so a device rediscovered at a known
            // IP keeps its saved name.
            deviceInfo.setAlias(bLDevice.getAlias());
            devices.add(deviceInfo);
        }
        deviceInfo.setBssid(bssid);
        deviceInfo.setInetAddress(ip);
        // updateList sends a status request to every listed device, not only to the one just
        // found.
        updateList();
    }

    @Override
    public void onReceive(String host, byte[] command) {
        if (command != null && command.length > 0) {
            if (command[0] == (byte) 0xfe) {
                boolean isOn;
                if (command[1] == 0x00) {
                    isOn = false;
                } else {
                    isOn = true;
                }
                int size = devices.size();
                for (int i = 0; i < size; i++) {
                    DeviceInfo deviceInfo = devices.get(i);
                    // Only the first entry whose address equals the reply's host is changed.
                    if (host.equals(deviceInfo.getInetAddress())) {
                        deviceInfo.setTurnOn(isOn);
                        // The entry was already changed in place, so writing the same object back
                        // leaves the list otherwise unchanged.
                        devices.set(i, deviceInfo);
                        break;
                    }
                }
                // The adapter refresh is posted to the UI thread, since views may only be touched
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else if (command[0] == (byte) 0xde) {
                boolean isOn;
                if (command[1] == 0x00) {
                    isOn = false;
                } else {
                    isOn = true;
                }
                int size = devices.size();
                for (int i = 0; i < size; i++) {
                    DeviceInfo deviceInfo = devices.get(i);
                    if (host.equals(deviceInfo.getInetAddress())) {
                        deviceInfo.setTurnOn(isOn);
                        devices.set(i, deviceInfo);
                        break;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceAdapter != null) {
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the Esptouch device search in the background.
     */
    private static class EsptouchAsyncTask extends AsyncTask<byte[], Void, List<IEsptouchResult>> {

        /**
         * A weak reference so the running search does not keep the activity alive; each stage
         * reads it again with get().
         */
        private WeakReference<MainActivity> mActivity;
        // guards creation and interruption of mEsptouchTask
        private final Object mLock = new Object();
        /**
         * Both dialogs are kept so cancelEsptouch can dismiss whichever is showing.
         */
        private ProgressDialog mProgressDialog;
        private AlertDialog mResultDialog;
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        void cancelEsptouch() {
            // cancel(true) marks the AsyncTask as cancelled, so onPostExecute is skipped and the
            // clearing of mTask there does not run.
            cancel(true);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (mResultDialog != null) {
                mResultDialog.dismiss();
            }
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
            Activity activity = mActivity.get();
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage(activity.getResources().getString(R.string.searching_device));
            // Touching outside does not close the dialog, but the back key cancels it and reaches
            // the cancel listener below.
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i(TAG, "progress dialog back pressed canceled");
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (mLock) {
                                Log.i(TAG, "progress dialog cancel button canceled");
                                if (mEsptouchTask != null) {
                                    mEsptouchTask.interrupt();
                                }
                            }
                        }
                    });
            mProgressDialog.show();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            MainActivity activity = mActivity.get();
            int taskResultCount;
            // Creating the task under the lock means the dialog handlers see either no task or a
            // fully built one when they interrupt.
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                // A stored count such as "3" asks for three results; empty gives -1; text that is
                // not a number makes parseInt throw a NumberFormatException.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, null, activity.getApplicationContext());
            }
            // Runs on the background thread and waits here until results arrive or the task is
            // interrupted.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            MainActivity activity = mActivity.get();
            // Runs on the UI thread once the search ends, so the dialogs and the list can be
            // changed here.
            mProgressDialog.dismiss();
            mResultDialog = new AlertDialog.Builder(activity).setPositiveButton(R.string.determine,null).create();
            mResultDialog.setCanceledOnTouchOutside(false);
            // This path returns before mTask is cleared, so the next searchDevice cancels this
            // finished task, which dismisses the result dialog.
            if (result == null) {
                mResultDialog.setMessage(activity.getString(R.string.search_task_failed));
                mResultDialog.show();
                return;
            }
            // check whether the task is cancelled and no results received
            IEsptouchResult firstResult = result.get(0);
            // A cancelled first result and an unsuccessful one both show the no-device toast; only
            // a successful first result leads to every result in the list being merged.
            if (!firstResult.isCancelled()) {
                if (firstResult.isSuc()) {
                    // the task received some results including cancelled while
                    // executing before receiving enough results
                    for (IEsptouchResult resultInList : result) {
                        mActivity.get().onEsptouchResultAddedPerform(resultInList);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_device_found), Toast.LENGTH_LONG).show();

                }

            } else {
            Toast.makeText(activity, activity.getString(R.string.no_device_found), Toast.LENGTH_LONG).show();
            }
            // Clearing mTask means the next searchDevice has no earlier task to cancel.
            activity.mTask = null;
        }
    }
}
