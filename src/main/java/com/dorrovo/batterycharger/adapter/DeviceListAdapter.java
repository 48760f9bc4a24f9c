/*
 * Feeds the home screen's device list from a list that is treated as holding only BatteryCharger
 * objects. Each row's status text and charge ring come from the charger's online flag and reported
 * state. Deleting a device is asynchronous: a progress dialog is shown and the server delete runs
 * in the background. Only on success are the device's MQTT topics dropped, the device removed from
 * the list and the list handed back to the home fragment. Which row shows its swipe buttons is
 * kept in one static position shared by every adapter instance.
 */
package com.dorrovo.batterycharger.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.rest.DeleteChargerRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.util.BatteryChargerUtility;
import com.dorrovo.batterycharger.view.ChargerProgressBar;
import com.dorrovo.batterycharger.view.ProgressView;
import com.galneren.smartcharger.R;

import java.util.List;

/**
 * Rows of the home device list: name, serial number, charge ring and state of each device, over
 * the Edit and Delete buttons that a left swipe uncovers.
 */
public class DeviceListAdapter extends BaseAdapter {

	private final String TAG = DeviceListAdapter.class.getSimpleName();

	/**
	 * Position of the row whose buttons are uncovered, -1 for none. A recycled row shown at any
	 * other position is drawn closed.
	 */
	private static int mEditModePosition = -1;

	private Activity mActivity;
	private List<AbstractDevice> mDevices;
	private HomeFragment mHomeFragment;
	/**
	 * Held in a field so that the delete task can close the dialog that removeItem opened.
	 */
	private ProgressView mProgressDialog;

	public DeviceListAdapter(Activity activity, List<AbstractDevice> devices, HomeFragment homeFragment) {
		mActivity = activity;
		mDevices = devices;
		mHomeFragment = homeFragment;
	}

	/**
	 * Static, so a position set here applies to whichever adapter draws the list next; -1 closes
	 * every row.
	 */
	public static void setInEditMode(int position) {
		mEditModePosition = position;
	}

	public void notifyDataSet(List<AbstractDevice> devices) {
		mDevices = devices;
		notifyDataSetChanged();
	}

	public AbstractDevice getDeviceById(int position) {
		return mDevices.get(position);
	}

	/**
	 * Deletes the device on the server off the UI thread; only once the server has deleted it is
	 * the row dropped, and with it the device's status requests and topics.
	 */
	public void removeItem(int position) {
		mProgressDialog = new ProgressView(mActivity, mActivity.getString(R.string.please_wait_dialog_message));
		mProgressDialog.show();
		// Removal is keyed by the charger object taken now, not by position, so the task still
		// refers to the same device when it finishes.
		new DeleteDeviceTask((BatteryCharger) getDeviceById(position)).execute((Void) null);
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when a device is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item, parent, false);
		}
		// A recycled row may still be slid open from its last position; every row except the open
		// one is pulled back to 0.
		if (position != mEditModePosition) {
			row.findViewById(R.id.firstLayer).setTranslationX(0);
		}

		BatteryCharger charger = (BatteryCharger) mDevices.get(position);
		boolean online = charger.isOnline();
		((TextView) row.findViewById(R.id.device_name)).setText(charger.getmDeviceName());
		((TextView) row.findViewById(R.id.device_serial)).setText(charger.getSerialNumber());

		int state = charger.getChargerState();
		String status;
		// Offline wins over any reported state. Online states 4 to 11 inclusive show the charging
		// text; for example, state 3 or 12 shows the stopped text.
		if (!online) {
			status = mActivity.getString(R.string.offline);
		} else if (state >= 4 && state <= 11) {
			status = mActivity.getString(R.string.charging_progress_circle);
		} else {
			status = mActivity.getString(R.string.stopped_charging_progress_circle);
		}
		((TextView) row.findViewById(R.id.device_status)).setText(status);

		ChargerProgressBar progressBar = row.findViewById(R.id.device_progress);
		// An offline charger draws an empty ring whatever percentage it last reported.
		progressBar.setPercentage(online ? charger.getmChargerPercentage() : 0);
		progressBar.setOnline(online);
		progressBar.invalidate();
		return row;
	}

	private class DeleteDeviceTask extends AsyncTask<Void, Void, Boolean> {

		private BatteryCharger mCharger;

		DeleteDeviceTask(BatteryCharger charger) {
			mCharger = charger;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DeleteChargerRequester requester = new DeleteChargerRequester(mActivity.getApplicationContext());
			try {
				// Only a result of 0 from the requester counts as deleted.
				return requester.requestDeviceDeletion(mCharger.getTLDeviceId()) == 0;
			} catch (InvalidAuthCredentialsException e) {
				// Rejected credentials are treated like any other failed delete and end in the
				// toast.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			mProgressDialog.closeDialog();
			if (success) {
				Log.d(TAG, "Device deleted: " + mCharger.getSerialNumber());
				// Topics are dropped before the device leaves the list, while its mac address is
				// still at hand from the charger object.
				mCharger.unsubscribeFromMqttTopics(DeviceManager.getInstance(mActivity.getApplicationContext()));
				// Removes by object, so the device goes even if its position changed while the
				// delete ran.
				mDevices.remove(mCharger);
				mHomeFragment.populateDeviceList(mDevices);
			} else {
				BatteryChargerUtility.showToast(mActivity, "Could not delete " + mCharger.getSerialNumber());
			}
		}
	}
}
