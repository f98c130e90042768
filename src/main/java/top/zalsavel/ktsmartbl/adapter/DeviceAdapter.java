/*
 * Builds the list rows for a list of DeviceInfo. Each row shows the alias, or the BSSID when the
 * alias is empty, together with an on/off image and a delete image. Clicks pass the row position
 * to DeviceCallBack, and the caller acts on it. The adapter keeps the caller's list reference, so
 * rows reflect whatever that list holds when they are next bound.
 */
package top.zalsavel.ktsmartbl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import top.zalsavel.ktsmartbl.R;
import top.zalsavel.ktsmartbl.bean.DeviceInfo;

public class DeviceAdapter extends BaseAdapter {

    private Context context;

    private List<DeviceInfo> devices;

    /**
     * May be null, in which case row clicks do nothing.
     */
    private DeviceCallBack deviceCallBack = null;

    public DeviceAdapter(Context context, List<DeviceInfo> devices, DeviceCallBack deviceCallBack) {
        this.context = context;
        this.devices = devices;
        this.deviceCallBack = deviceCallBack;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        if (devices != null) {
            return devices.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no recycled view is given; its looked-up children are
        // kept in the tag so reused rows skip findViewById.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_item_layout, parent, false);
            viewHolder.device_name_tv = convertView.findViewById(R.id.device_name_tv);
            viewHolder.device_action_bt = convertView.findViewById(R.id.device_action_bt);
            viewHolder.device_delete_bt = convertView.findViewById(R.id.device_delete_bt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DeviceInfo deviceInfo = devices.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, and either one falls back to the
        // BSSID.
        if (!TextUtils.isEmpty(deviceInfo.getAlias())) {
            viewHolder.device_name_tv.setText(deviceInfo.getAlias());
        } else {
            viewHolder.device_name_tv.setText(deviceInfo.getBssid());
        }

        // The image shows the action a click will take, so a device that is on gets the off image.
        if (deviceInfo.isTurnOn()) {
            viewHolder.device_action_bt.setImageDrawable(context.getResources().getDrawable(R.mipmap.off));
        } else {
            viewHolder.device_action_bt.setImageDrawable(context.getResources().getDrawable(R.mipmap.on));
        }

        // The listener is set again on every bind, so a recycled row reports its current position.
        // isTurnOn is read at click time, which chooses turnOff or turnOn from the device state at
        // that moment.
        viewHolder.device_action_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceCallBack != null) {
                    if (deviceInfo.isTurnOn()) {
                        deviceCallBack.turnOff(position);
                    } else {
                        deviceCallBack.turnOn(position);
                    }
                }
            }
        });
        viewHolder.device_delete_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceCallBack != null) {
                    deviceCallBack.delete(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views in its tag.
     */
    static class ViewHolder {
        TextView device_name_tv;
        ImageView device_action_bt;
        ImageView device_delete_bt;
    }


    /**
     * Implemented by the list's owner, which receives row positions and acts on the device at that
     * index.
     */
    public interface DeviceCallBack {
        void modifyName(int position);

        void turnOn(int position);

        void turnOff(int position);

        void delete(int position);
    }
}
