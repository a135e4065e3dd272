/*
 * A dialog shown at the top of the screen that lists devices as text labels, with two extra rows
 * for adding a 4G or a Wi-Fi device. filterData turns the device list into labels that an
 * ArrayAdapter shows. Each tap reports through the listener with the given requestCode and then
 * dismisses the dialog. A list tap passes the position and the label; an add row passes 9999 (4G)
 * or 9998 (Wi-Fi) with a null item.
 */
package com.teltenex.gardepro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.model.Device;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.ToolUtil;

/**
 * 设备选择对话框
 */
public class DeviceChooserDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context context;

	private ListView lvDevice;
	/**
	 * Parallel to deviceList: the label at index i belongs to device i, so a clicked position maps
	 * back to the same index in deviceList.
	 */
	private List<String> items;
	private List<Device> deviceList;
	private ArrayAdapter<String> adapter;
	private OnDialogItemClickListener listener;
	private int requestCode;

	private LinearLayout llNewDevice4G;

	private LinearLayout llNewDeviceWIFI;

	/**
	 * Only stores its arguments; labels are built in onCreate, when the dialog is first created.
	 */
	public DeviceChooserDialog(Context context, List<Device> deviceList, int requestCode, OnDialogItemClickListener listener) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.deviceList = deviceList;
		this.requestCode = requestCode;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.device_chooser_dialog);

		setCanceledOnTouchOutside(true); // 外部点击取消
		// TOP anchors the dialog window to the top edge instead of the default centre.
		getWindow().setGravity(Gravity.TOP);

		lvDevice = findViewById(R.id.lv_device);
		llNewDevice4G = findViewById(R.id.ll_new_device_4g);
		llNewDeviceWIFI = findViewById(R.id.ll_new_device_wifi);
		// Must exist before filterData appends to it and before the adapter wraps it.
		items = new ArrayList<>();
		filterData();
		// The adapter wraps the same list that filterData filled, so no copy is made.
		adapter = new ArrayAdapter<>(context, R.layout.item_dialog_item, items);
		lvDevice.setAdapter(adapter);

		lvDevice.setOnItemClickListener(this);
		llNewDevice4G.setOnClickListener(this);
		llNewDeviceWIFI.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ToolUtil.avoidRepeatClick(view)){
			return;
		}
		// A null listener is allowed here; the tap still dismisses the dialog.
		if (listener != null) {
			// The item passed is the shown label, status suffix included, not the device's own
			// name.
			listener.onDialogItemClick(requestCode, position, adapter == null ? null : adapter.getItem(position));
		}
		dismiss();
	}


	@Override
	public void onClick(View v) {
		// 9999: 新增4G设备, 9998: 新增WiFi设备
		if (v.getId() == R.id.ll_new_device_4g) {
			// There is no null check on this path, so the add rows need a non-null listener; the
			// positions 9999 and 9998 sit outside normal list indices.
			listener.onDialogItemClick(requestCode, 9999, null);
			dismiss();
		} else if (v.getId() == R.id.ll_new_device_wifi) {
			listener.onDialogItemClick(requestCode, 9998, null);
			dismiss();
		}
	}

	/**
	 * Fills items in place; onCreate ignores the returned list, which is the same object. A
	 * non-blank name is used, otherwise a default name for the model, and non-Wi-Fi devices get a
	 * status suffix.
	 */
	private List<String> filterData() {
		for (int i = 0; i < deviceList.size(); i++) {
			Device device = deviceList.get(i);
			String name = "";
			// A name of only spaces trims to empty and falls back to the default; for example, "
			// " becomes the 4G or Wi-Fi default name.
			if (device.getName() != null && !device.getName().trim().equals("")) {
				name = device.getName();
			} else {
				// getModel() must not be null; any model other than "DEVICE_MODEL_WIFI" gets the
				// 4G default name.
				if (device.getModel().equals("DEVICE_MODEL_WIFI")) {
					name = context.getString(R.string.device_name_wifitc_g5a6r7p8r9o);
				} else {
					name = context.getString(R.string.device_name_4gtc_g5a6r7p8r9o);
				}
			}
			// Wi-Fi devices get no suffix; for example, a 4G device with status 1 and onlineStatus
			// 0 shows as "name(offline)".
			if (!device.getModel().equals("DEVICE_MODEL_WIFI")) {
				// If status is not 1, the device shows as inactive whatever its onlineStatus is.
				if (device.getStatus() == 1) {
					if (device.getOnlineStatus() == 1) {
						name = name + "(" + context.getString(R.string.online_g5a6r7p8r9o) + ")";
					} else {
						name = name + "(" + context.getString(R.string.offline_g5a6r7p8r9o) + ")";
					}
				} else {
					name = name + "(" + context.getString(R.string.inactive_g5a6r7p8r9o) + ")";
				}
			}
			items.add(name);
		}
		return items;
	}


	/**
	 * Callback for every choice in the dialog; position is a list index, or 9999 or 9998 for the
	 * add rows.
	 */
	public interface OnDialogItemClickListener {
		void onDialogItemClick(int requestCode, int position, String item);
	}
}
