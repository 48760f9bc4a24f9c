/*
 * Shows the live status of one monitor-type battery charger and lets the user start or stop
 * charging from a ring control. The charger arrives as an intent extra, and updateStatusFragment
 * copies its voltage, current, signal strength, clamp and AC state and charging progress into the
 * views. Fresh data comes in three ways: DeviceManager callbacks (isForThisCharger, then
 * updateWhenMqttMessageArrives), HomeFragment's onSelectedDeviceUpdated, and a background
 * device-list request. onResume registers with DeviceManager and starts periodic updates, and
 * onPause undoes this. Info icons open a positioned popup through a DisplayRectTouchListener,
 * which exists only after the first layout pass.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.listener.DisplayRectTouchListener;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.parser.DeviceTypes;
import com.dorrovo.batterycharger.rest.DeviceListRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.view.DetailChargerProgressBar;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.TempratureStat;
import com.galneren.smartcharger.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every icon and as the callback target for HomeFragment and
 * DeviceManager, so all state changes are funnelled into updateStatusFragment.
 */
public class MonitorDetailActivity extends BaseFragmentActivity implements View.OnClickListener, HomeFragment.ISelectedDeviceUpdate, BatteryChargerAttributes, DeviceTypes, IDeviceDetailUpdate {

	private final String							TAG						= "MonitorDetailActivity";

	/**
	 * Charger state codes checked by setBatterySwitchError: state 1 maps to CONNECT_CLAMPS and
	 * state 2 maps to REVERSE_CLAMP.
	 */
	private final int								CONNECT_CLAMP_VALUE		= 1;
	private final int								REVERSED_CLAMP_VALUE	= 2;
	/**
	 * A temperature at or above this shows as over-temperature in red; for example 79 is normal
	 * and green, while 80 is over and red.
	 */
	private final int								TEMPERATURE_THRESHOLD	= 80;
	private int										GRAY_OUT_GRAPH			= 13;

	private BatteryCharger							mBatteryCharger;

	/* status icons for monitor device */
	ImageView										ivOnline;
	TextView										tvBattery_volt, tvBattery_volt_value;
	TextView										tvCharger_amp_value;
	TextView										tvCharging_amps;
	TempratureStat									mVoltageStat;
	ImageView										ivCharging_i_icon;
	TextView										tvBattery_temp;
	TextView										tvBattery_temp_value;

	private ImageView								ivGraph_divider_monitoring, ivGraph_divider_desulfation,
			ivGraph_divider_soft_start, ivGraph_divider_absorption, ivGraph_divider_bulk_mode, ivGraph_divider_auto_voltage,
			ivGraph_divider_float_mode, ivGraph_divider_maintain;
	private TextView								tvMonitoring_textview, tvDesulfation_textview, tvSoft_start_textview,
			tvAbsorption_textview, tvBulk_mode_textview, tvAuto_voltage_textview, tvFloat_mode_textview, tvMaintain_textview;
	private ImageView								iv_charger_bolt;

	/* status icons for monitor device */

	ImageView										ivBattery_i_icon;

	/* detail view */
	DisplayRectTouchListener						mContainerTouchListener;
	RelativeLayout									mContainer;
	private TextView								mTextViewDialogHeading;
	private TextView								mTextViewDialogContent;

	ImageView										mFirmwareUpgrade;
	Context											mContext;
	/* detail view */

	private int										mPercentage;
	private String									mChargerTime;
	private int										mStatus;
	private ProgressView							mProgressDialog;
	private AlertDialog.Builder						mShowDialog;

	RelativeLayout									mDialogContainer;
	private Handler									mDownloadProgressHandler	= new Handler();
	private ProgressView							mFWProgressDialog;

	DetailChargerProgressBar						mDetailChargerProgressBar;
	/* first time the value should always be false until interacted by user */
	private boolean									isUserInteracts;
	private String									macAddress;
	private boolean									isOnline;
	private ImageView								mMonitorBatInfoImg;

	private Timer									mFirmwareUpdateTimer;
	private boolean									isRequestMade;
	private boolean									synchronizedControl;
	private boolean									stopUIUpdate;
	private DetailActivity.BATTERY_SWITCH_ERROR		mBatterySwitchError;

	RelativeLayout									mLegendPopup;
	private DeviceListRequesterTask					mDeviceListRequesterTask;
	/**
	 * Created only so onCreate can register this activity as its listener; its updates arrive in
	 * onSelectedDeviceUpdated.
	 */
	HomeFragment									fragment					= new HomeFragment();
	long											previousTime				= System.currentTimeMillis();

	/**
	 * Upper bounds in dBm, tested in order by getSignalStrengthIndicatorDrawable: -90 gives level
	 * 0, -70 gives level 1, -55 gives level 2 and -40 gives level 3.
	 */
	private static int								RSSI_THRESHOLD_LEVEL_0		= -85;
	private static int								RSSI_THRESHOLD_LEVEL_1		= -65;
	private static int								RSSI_THRESHOLD_LEVEL_2		= -50;
	private static int								RSSI_THRESHOLD_LEVEL_3		= -50;

	/**
	 * View id of the last click, used by onClick to choose which popup setDialogStatus opens.
	 */
	private int										mDialogType					= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The view lookups in customDialog and initComponent need this layout inflated first, and
		// updateStatusFragment writes into those views.
		setContentView(R.layout.fragment_monitor_status);
		customDialog();
		initComponent();

		// The launching intent must carry this extra, because updateStatusFragment dereferences
		// the charger straight away.
		mBatteryCharger = (BatteryCharger) getIntent().getSerializableExtra(HomeFragment.SELECTED_OBJECT);
		isOnline = getIntent().getBooleanExtra(HomeFragment.DEVICE_ONLINE, false);
		macAddress = getIntent().getStringExtra("macAddress");
		// Runs after isOnline is read, because the firmware icon chosen in settingActionBar
		// depends on it.
		settingActionBar();
		fragment.setListener(this);

		updateStatusFragment(mBatteryCharger);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checking Whether FW update is going on for this charger or not
		mBatteryCharger.isUpgradeGoingOn();

		DeviceManager aws = DeviceManager.getInstance(this.getApplicationContext());

		// Registers this screen for per-device callbacks, connects and subscribes, then starts
		// periodic polling; onPause reverses these steps.
		if (aws != null) {
			aws.setDetailActivity(this);
			aws.connectToAwsAndSubscribeToTopicsForAllDevices();
			aws.startPeriodicUpdate();

		}
		// A device list request runs on each resume; its success handler re-renders through
		// updateWhenMqttMessageArrives.
		if (DeviceManager.getInstance(getApplicationContext()) != null)
			fetchUserDevices();
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Unregisters the screen, stops polling and disconnects, which mirrors onResume.
		DeviceManager aws = DeviceManager.getInstance(this.getApplicationContext());
		if (aws != null) {
			aws.clearDetailActivity();
			aws.stopPeriodicUpdate();
			aws.disconnectFromAWS();
		}
	};

	private void fetchUserDevices() {
		Log.w(TAG, "fetchUserDevices");
		// The task reference is cleared again in onPostExecute or onCancelled.
		mDeviceListRequesterTask = new DeviceListRequesterTask(this);
		mDeviceListRequesterTask.execute((Void) null);
	}

	@Override
	public boolean isForThisCharger(BatteryCharger charger) {
		if (mBatteryCharger != null && charger != null) {
			String incomingMac = charger.getMacAddress();
			String currentMac = mBatteryCharger.getMacAddress();
			if (incomingMac != null && currentMac != null) {
				if (incomingMac.equalsIgnoreCase(currentMac)) {
					mBatteryCharger = charger;
					return true;
				}
			}

		}
		return false;
	}

	private void customDialog() {
		mContainer = findViewById(R.id.mcontainer);
		mDialogContainer = findViewById(R.id.dialog_container);
		// Defers creation of the touch listener until the container's first layout; until then
		// mContainerTouchListener is null, which setDialogText checks for.
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	private void initComponent() {
		ivBattery_i_icon = findViewById(R.id.battery_i_icon);
		ivCharging_i_icon = findViewById(R.id.charging_i_icon);

		// Hides the clamp and connection icons and the plug and clamp rows, then routes the info
		// and online icons through onClick.
		ImageView clamp = findViewById(R.id.clamp_status);
		clamp.setVisibility(View.INVISIBLE);

		ImageView connection_status = findViewById(R.id.connection_status);
		connection_status.setVisibility(View.INVISIBLE);

		ImageView topDevider = findViewById(R.id.top_devider);
		topDevider.setVisibility(View.GONE);

		ImageView mPopOverRSSIBG = findViewById(R.id.popover_legend_rssi_bg_view);
		mPopOverRSSIBG.setImageDrawable(getResources().getDrawable(R.drawable.popover_legend_one_row_bg));

		ivOnline = findViewById(R.id.online_status);
		ivOnline.setOnClickListener(this);
		LinearLayout plugLayout = findViewById(R.id.plug_live_view);
		plugLayout.setVisibility(View.GONE);
		LinearLayout clampLayout = findViewById(R.id.clamps_live_view);
		clampLayout.setVisibility(View.GONE);

		tvBattery_volt_value = findViewById(R.id.battery_volt_value);
		tvCharger_amp_value = findViewById(R.id.charger_amp_value);
		tvBattery_temp_value = findViewById(R.id.battery_temp_value);
		mVoltageStat = findViewById(R.id.battery_status);

		iv_charger_bolt = findViewById(R.id.charger_bolt);
		mDetailChargerProgressBar = findViewById(R.id.custom);
		mDetailChargerProgressBar.setCheckChangeListener(new DetailChargerProgressBar.ICheckChangeListener() {

			@Override
			public void onCheckChange(boolean ischecked, boolean changedByUser) {
				// Once set, isUserInteracts stays true, so onSelectedDeviceUpdated ignores every
				// later fragment update and the screen refreshes only through
				// updateWhenMqttMessageArrives.
				synchronizedControl = true;
				isUserInteracts = true;
				controlDevice(ischecked);
			}

			@Override
			public void onErrorCheck(DetailActivity.BATTERY_SWITCH_ERROR error) {
				// CONNECT_CLAMPS and BATTERY_NOT_CONNECTED share one message, and ONLINE has no
				// case, so it shows no toast.
				switch (error) {
				case OFFLINE:
					showToast(getString(R.string.devcie_offline));
					break;
				case CONNECT_CLAMPS:
				case BATTERY_NOT_CONNECTED:
					showToast(getString(R.string.connect_clamps));
					break;
				case REVERSE_CLAMP:
					showToast(getString(R.string.reversed_clamps));
					break;
				}
			}
		});
		mDetailChargerProgressBar.isMonitorDevice = true;
		ivBattery_i_icon.setOnClickListener(this);
		ivCharging_i_icon.setOnClickListener(this);
		mLegendPopup = findViewById(R.id.popup_legend_container);
		setDialog();

	}

	public Typeface getTypeFace() {
		// Builds a new Typeface from the asset on every call.
		return Typeface.createFromAsset(getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
	}

	private void setDialog() {
		// Looks up the shared popup views that each branch of setDialogStatus rewrites.
		mTextViewDialogHeading = findViewById(R.id.dialog_heading);
		mTextViewDialogContent = findViewById(R.id.dialog_content);
		mMonitorBatInfoImg = findViewById(R.id.monitor_bat_v_info);
		mDialogStat = findViewById(R.id.dialog_status);
	}

	@Override
	public void updateWhenMqttMessageArrives() {
		// The update is posted to the UI thread because views may only be touched there. Closing
		// the start/stop progress dialog first means any fresh state ends a pending charging
		// request.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("UI thread", "I am the UI thread");

				if (mProgressDialog != null)
					mProgressDialog.closeDialog();

				updateStatusFragment(mBatteryCharger);
			}
		});
	}

	private void updateStatusFragment(BatteryCharger charger) {

		mPercentage = charger.getmChargerPercentage();
		mChargerTime = String.valueOf(charger.getmChargerTime());
		mStatus = charger.getChargerState();
		setCurrentStatus(charger.getmChargerCurrent());
		setVoltageStatus(charger.getmBatteryVoltageType(), charger.getmBatteryVoltage());

		setIsOnline(isOnline);
		setBatteryConnected(charger.isConnectedToBattery());
		setACConnected(charger.isConnectedToACPower());

		setFirmwareUpgrade(charger.isUpgradeAvailable());

		// With charger state 0 the remaining time is forced to zero; for example state 0 and time
		// 3600 show "00:00".
		if (mChargerTime == null || mStatus == 0)
			mChargerTime = "0";
		if (isOnline) {
			// Online chargers in a charging state (4 to 11) show the switch on with a charging
			// label; offline chargers show it off with the offline label.
			if (isChargingMode(charger.getChargerState())) {
				mDetailChargerProgressBar.setSwitchStatus(true);
				mDetailChargerProgressBar.setStatus(getString(R.string.charging_progress_circle));
			} else {
				mDetailChargerProgressBar.setSwitchStatus(false);
				mDetailChargerProgressBar.setStatus("");
			}
		} else {
			mDetailChargerProgressBar.setSwitchStatus(false);
			mDetailChargerProgressBar.setStatus(getString(R.string.offline));
		}
		mDetailChargerProgressBar.setPercentage(mPercentage);
		mDetailChargerProgressBar.setTime(getTimeRemaining(mChargerTime));
		mDetailChargerProgressBar.setOnline(isOnline);

		// The error is computed from the same charger values, and redraw then applies every
		// setting made above in one pass.
		setBatterySwitchError(isOnline, charger.getChargerState(), charger.isConnectedToBattery());
		mDetailChargerProgressBar.setError(mBatterySwitchError);

		mDetailChargerProgressBar.redraw();

		// Refreshes the popup if it is open, so its text follows the new data.
		setDialogText(charger);

	}

	private void setBatterySwitchError(boolean isOnline, int chargerState, boolean isBatteryConnected) {
		// Checks run in priority order. For example, an online charger in state 2 with no battery
		// reports REVERSE_CLAMP, because the state checks come before the battery check.
		if (!isOnline) {
			mBatterySwitchError = DetailActivity.BATTERY_SWITCH_ERROR.OFFLINE;
		} else if (chargerState == CONNECT_CLAMP_VALUE) {
			mBatterySwitchError = DetailActivity.BATTERY_SWITCH_ERROR.CONNECT_CLAMPS;
		} else if (chargerState == REVERSED_CLAMP_VALUE) {
			mBatterySwitchError = DetailActivity.BATTERY_SWITCH_ERROR.REVERSE_CLAMP;
		} else if (!isBatteryConnected) {
			mBatterySwitchError = DetailActivity.BATTERY_SWITCH_ERROR.BATTERY_NOT_CONNECTED;
		} else {
			mBatterySwitchError = DetailActivity.BATTERY_SWITCH_ERROR.ONLINE;
		}
	}

	private void setCurrentStatus(String value) {
		// When offline, the current value and bolt are hidden and the text is left as it was.
		if (isOnline) {
			VisibleView(tvCharger_amp_value);
			VisibleView(iv_charger_bolt);
			tvCharger_amp_value.setText(getString(R.string.battery_current_value, value));
		} else {
			inVisibleView(tvCharger_amp_value);
			inVisibleView(iv_charger_bolt);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		DeviceManager.getInstance(getApplicationContext());
	}

	private void setDialogText(BatteryCharger charger) {
		if (mContainerTouchListener != null) {

			if (mContainerTouchListener.isShowing()) {

				mContainerTouchListener.showDialog();
			}
		}
	}

	private void setVoltageStatus(String mBatteryVoltageType, String value) {

		// A null or unparsable value stays 0, which colors red when online, while the raw string
		// is still shown; for example "12.6" shows green.
		float fValue = 0;
		try {
			if (value != null) {
				fValue = Float.parseFloat(value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (isOnline) {
			VisibleView(tvBattery_volt_value);
			VisibleView(mVoltageStat);
			tvBattery_volt_value.setText(getString(R.string.battery_volt_value, value));
			mVoltageStat.setColor(getVoltageStatusColor(mBatteryVoltageType, fValue));
			mVoltageStat.invalidate();
		} else {
			inVisibleView(tvBattery_volt_value);
			inVisibleView(mVoltageStat);
		}

	}

	private String getTemperatureString(int value) {
		// Returns the over-temperature text at the threshold or above and the normal text
		// otherwise.
		if (value >= TEMPERATURE_THRESHOLD) {
			return getString(R.string.over_temperature);
		}

		return getString(R.string.normal_temperature);

	}

	private int getTemperatureStatus(int temp) {
		// Offline always gives grey, whatever the temperature.
		if (isOnline) {
			if (temp >= TEMPERATURE_THRESHOLD) {
				return getResources().getColor(R.color.red);
			} else {
				return getResources().getColor(R.color.green);
			}
		} else {
			return getResources().getColor(R.color.grey);
		}

	}

	private boolean isChargingMode(int state) {

		for (int i = 0; i < status.length; i++) {

			if (state == status[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Declared after its use, but as an instance field it is filled at construction, before any
	 * method runs.
	 */
	int[]	status	= new int[] { 5, 4, 6, 7, 8, 9, 10,
			11							};

	private String getTimeRemaining(String timeRemaining) {
		// Converts seconds to minutes and seconds. For example "125" gives 2 and 5, shown as
		// "02:05". Minutes are not capped, so "6000" gives "100:00", and non-numeric text throws
		// NumberFormatException. Locale.ENGLISH keeps the digits ASCII.
		int seconds = Integer.parseInt(timeRemaining);
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
	}

	public void setIsOnline(boolean value) {
		// The two legend views are optional and null-checked. The text shows the absolute RSSI, so
		// -67 appears as "67 dBm".
		if (value) {

			ivOnline.setImageDrawable(getSignalStrengthIndicatorDrawable());
			ImageView signal_strength_live_image = findViewById(R.id.signal_strength_live_image);
			if (signal_strength_live_image != null)
				signal_strength_live_image.setImageDrawable(getSignalStrengthIndicatorDrawable());

			TextView signal_strength_textView = findViewById(R.id.signal_strength_textView);
			if (signal_strength_textView != null)
				signal_strength_textView
						.setText("Signal Strength" + " - " + String.valueOf(Math.abs(mBatteryCharger.getmRssi())) + " dBm");
		} else {
			Drawable doff = getResources().getDrawable(R.drawable.device_online_off);
			ivOnline.setImageDrawable(doff);
			ImageView signal_strength_live_image = findViewById(R.id.signal_strength_live_image);
			if (signal_strength_live_image != null)
				signal_strength_live_image.setImageDrawable(doff);

			TextView signal_strength_textView = findViewById(R.id.signal_strength_textView);
			if (signal_strength_textView != null)
				signal_strength_textView.setText("Signal Strength - 0 dBm");
		}
	}

	private Drawable getSignalStrengthIndicatorDrawable() {
		// Tests the thresholds from weakest upward, so the first bound the RSSI does not exceed
		// picks the drawable.
		Drawable d = getResources().getDrawable(R.drawable.device_online_off);
		int rssi = mBatteryCharger.getmRssi();
		if (rssi <= RSSI_THRESHOLD_LEVEL_0) {
			d = getResources().getDrawable(R.drawable.rssi_level_0);

		} else if (rssi <= RSSI_THRESHOLD_LEVEL_1) {
			d = getResources().getDrawable(R.drawable.rssi_level_1);

		} else if (rssi <= RSSI_THRESHOLD_LEVEL_2) {
			d = getResources().getDrawable(R.drawable.rssi_level_2);

		} else if (rssi <= RSSI_THRESHOLD_LEVEL_3) {
			d = getResources().getDrawable(R.drawable.rssi_level_3);

		} else {
			d = getResources().getDrawable(R.drawable.rssi_level_3);

		}

		return d;

	}

	private void setBatteryConnected(boolean value) {
		Drawable d = null;
		// The "on" clamp image appears only when the charger is online and connected; every other
		// case uses the "off" image.
		if (isOnline) {
			if (value) {
				d = getResources().getDrawable(R.drawable.clamp_reverse_on);
			} else {
				d = getResources().getDrawable(R.drawable.clamp_reverse_off);
			}
		} else {
			d = getResources().getDrawable(R.drawable.clamp_reverse_off);
		}

		ImageView clamps_live_image = findViewById(R.id.clamps_live_image);
		if (clamps_live_image != null) {
			clamps_live_image.setImageDrawable(d);
		}

	}

	private void setACConnected(boolean value) {
		Drawable d = null;
		// Same rule as setBatteryConnected, applied to AC power and the plug image.
		if (isOnline) {
			if (value) {
				d = getResources().getDrawable(R.drawable.connected_ac_on);
			} else {
				d = getResources().getDrawable(R.drawable.connected_ac_off);
			}
		} else {
			d = getResources().getDrawable(R.drawable.connected_ac_off);
		}

		ImageView clamps_live_image = findViewById(R.id.plug_live_image);
		if (clamps_live_image != null) {
			clamps_live_image.setImageDrawable(d);
		}

	}

	private int getVoltageStatusColor(String type, float value) {
		// Above 12.4 is green, 12.0 up to 12.4 is orange, and below 12.0 is red; for example 12.4
		// is orange, 12.41 is green and 11.9 is red.
		if (isOnline) {
			if (value > 12.4) {
				return getResources().getColor(R.color.green);
			} else if (value >= 12.0) {
				return getResources().getColor(R.color.Orange);
			} else {
				return getResources().getColor(R.color.red);
			}
		} else {
			return getResources().getColor(R.color.grey);
		}
	}

	/**
	 * Colored status dot inside the info popup, reused by the voltage and temperature popups.
	 */
	private TempratureStat					mDialogStat;

	/**
	 * synchronized keeps one start or stop request running at a time on this activity.
	 */
	private synchronized void controlDevice(final boolean startCharging) {
		if (startCharging) {
			startDevice();
		} else {
			stopDevice();
		}
	}

	private void stopDevice() {
		// The progress dialog stays up until updateWhenMqttMessageArrives or
		// closeDownloadProgressBar closes it.
		mProgressDialog = new ProgressView(this, getString(R.string.stop_charging_text));
		mProgressDialog.show();
		Map<String, String> top = new HashMap<String, String>();
		top.put("SetBatteryChargeState", String.valueOf(0));
		mBatteryCharger.turnChargingOnOff(DeviceManager.getInstance(mContext), false);
	}

	private void startDevice() {
		mProgressDialog = new ProgressView(this, getString(R.string.start_charging_text));
		mProgressDialog.show();
		Map<String, String> top = new HashMap<String, String>();
		top.put("SetBatteryChargeState", String.valueOf(1));
		mBatteryCharger.turnChargingOnOff(DeviceManager.getInstance(mContext), true);
	}

	@Override
	public void onClick(View v) {
		// A click while the popup or the legend is open only closes it. A new popup opens only
		// when neither is showing.
		mDialogType = v.getId();
		if (mContainerTouchListener.isShowing()) {
			mContainerTouchListener.dismissDialog();
			mLegendPopup.setVisibility(View.INVISIBLE);
		} else {
			if (mLegendPopup.getVisibility() == View.VISIBLE) {
				mLegendPopup.setVisibility(View.INVISIBLE);
				mContainer.setOnClickListener(null);
			} else {
				setDialogStatus(mDialogType);
			}
		}

	}

	private void setDialogStatus(int id) {
		// Home finishes with a fade. Settings asks for download confirmation only while online and
		// otherwise shows an offline toast.
		if (id == R.id.imageViewHome) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (id == R.id.imageViewSetting) {
			if (isOnline) {
				BatteryChargerErrorCallback.createErrorCallback(this).setDialogVisible(false);
				confirmationForDownload();
			} else {
				showToast(getString(R.string.devcie_offline));
			}
		} else if (id == R.id.battery_i_icon) {
			String mVoltageStr = "";
			int[] locationVoltage = new int[2];
			ivBattery_i_icon.getLocationOnScreen(locationVoltage);

			// The popup is placed from the icon's on-screen position converted to dp. X is pushed
			// right by half, so 200 becomes 300, and Y is raised by Y divided by a dimension
			// resource.
			float dialogX = convertPixelsToDp(locationVoltage[0]);
			float dialogY = convertPixelsToDp(locationVoltage[1]);
			mMonitorBatInfoImg.setVisibility(View.VISIBLE);
			if (isOnline) {
				// Offline leaves the voltage text empty and the dot hidden.
				mVoltageStr = mBatteryCharger.getmBatteryVoltage();
				mDialogStat.setVisibility(View.VISIBLE);
			}
			mTextViewDialogHeading.setText(getString(R.string.dialog_heading_voltage, mVoltageStr));
			mTextViewDialogContent.setText("For a battery not being charged");
			try {
				// If the voltage can't be parsed, the dot keeps its previous color.
				mDialogStat.setColor(getVoltageStatusColor(mBatteryCharger.getmBatteryVoltageType(), Float.parseFloat(mBatteryCharger.getmBatteryVoltage())));
			} catch (Exception ex) {

			}
			mDialogStat.invalidate();
			mContainerTouchListener.positionDialog(dialogX + (dialogX / 2), dialogY - (dialogY / GetValuefromResources(R.dimen.dialog_y_posisition)));

		} else if (id == R.id.charging_i_icon) {
			// The current popup hides both the battery image and the status dot.
			String mCurrentStr = "";

			int[] locationCurrent = new int[2];
			ivCharging_i_icon.getLocationOnScreen(locationCurrent);

			float dialogX = convertPixelsToDp(locationCurrent[0]);
			float dialogY = convertPixelsToDp(locationCurrent[1]);
			mMonitorBatInfoImg.setVisibility(View.GONE);
			if (isOnline) {
				mCurrentStr = mBatteryCharger.getmChargerCurrent();
			}

			mTextViewDialogHeading.setText(getString(R.string.dialog_heading_current, mCurrentStr));
			mTextViewDialogContent.setText(getString(R.string.dialog_content_current));
			mDialogStat.setVisibility(View.GONE);
			mContainerTouchListener.positionDialog(dialogX, dialogY - (dialogY / GetValuefromResources(R.dimen.dialog_y_posisition)));

		} else if (id == R.id.temp_i_icon) {
			String mTemperature = "";

			int[] locationTemperature = new int[2];

			float dialogX = convertPixelsToDp(locationTemperature[0]);
			float dialogY = convertPixelsToDp(locationTemperature[1]);
			// Offline leaves the heading empty, and getTemperatureStatus colors the dot grey.
			if (isOnline) {
				mTemperature = getTemperatureString(mBatteryCharger.getmChargeTemperature());
				mDialogStat.setVisibility(View.VISIBLE);
			}

			mTextViewDialogHeading.setText(getString(R.string.dialog_heading_temp, mTemperature));
			mTextViewDialogContent.setText(getString(R.string.dialog_content_temp));
			mDialogStat.setColor(getTemperatureStatus(mBatteryCharger.getmChargeTemperature()));
			mDialogStat.invalidate();
			mContainerTouchListener.positionDialog(dialogX, dialogY - (dialogY / GetValuefromResources(R.dimen.dialog_y_posisition)));

		} else if (id == R.id.online_status || id == R.id.clamp_status || id == R.id.connection_status) {
			// Before showing the legend, its clamp, AC and signal icons are refreshed from the
			// current charger.
			if (mLegendPopup.getVisibility() == View.INVISIBLE) {
				mDialogStat.setVisibility(View.INVISIBLE);

				mLegendPopup.setVisibility(View.VISIBLE);
				if (mBatteryCharger != null) {
					setBatteryConnected(mBatteryCharger.isConnectedToBattery());
					setACConnected(mBatteryCharger.isConnectedToACPower());
				}

				setIsOnline(isOnline);
				mLegendPopup.bringToFront();
			} else {

				mLegendPopup.setVisibility(View.INVISIBLE);

			}
		}
	}

	ViewTreeObserver.OnGlobalLayoutListener	globalLayoutListener	= new ViewTreeObserver.OnGlobalLayoutListener() {

																@Override
																public void onGlobalLayout() {
																	// The listener removes itself first, so it runs on
																	// the first layout only. It then hands the dialog
																	// container and battery icon to the touch listener.
																	mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
																	mContainerTouchListener = new DisplayRectTouchListener(mContext,
																			mDialogContainer, ivBattery_i_icon);
																	mContainer.setOnTouchListener(mContainerTouchListener);
																}
															};

	@Override
	public void onSelectedDeviceUpdated(BatteryCharger mSelectBatteryCharger) {
		// A null charger closes the screen.
		if (mSelectBatteryCharger == null) {
			finish();
			return;
		}
		Log.i(TAG, "Battery Temp : " + mSelectBatteryCharger.getmChargerStop() + " " + macAddress + " "
				+ mSelectBatteryCharger.getMacAddress());
		Log.d(TAG, mSelectBatteryCharger.isUpgradeAvailable() + " " + mSelectBatteryCharger.isUpgradeGoingOn());

		// Set on every update, before the interaction check.
		mDetailChargerProgressBar.setCheckPeriodicUpdate(true);
		if (!isUserInteracts) {
			// An update for a different MAC address closes the screen. A matching one sets
			// isOnline before rendering, as updateStatusFragment requires.
			if (macAddress.equalsIgnoreCase(mSelectBatteryCharger.getMacAddress())) {

				mBatteryCharger = mSelectBatteryCharger;
				isOnline = mSelectBatteryCharger.isOnline();
				updateStatusFragment(mSelectBatteryCharger);

				// no firmware upgrade is going on for this charger
				if (!mBatteryCharger.isUpgradeGoingOn()) {
					closeDownloadProgressBar();
					if (mFWProgressDialog != null) {
						mFWProgressDialog.cancel();
						mFWProgressDialog = null;
					}
				}

			} else {
				finish();
			}
		}
	}

	private void closeDownloadProgressBar() {
		// This is the same dialog used for start/stop and for upgrade confirmation.
		if (mProgressDialog != null) {
			mProgressDialog.closeDialog();
		}
	}

	private void confirmationForDownload() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the buttons close it. The positive button stores its progress
		// view in mProgressDialog, where later updates close it.
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.confrimation_download_meassage));
		builder.setPositiveButton(getString(R.string.download_positive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mProgressDialog = new ProgressView(mContext, getString(R.string.init_firmware_upgrade));
				mProgressDialog.show();
				
			}
		});
		builder.setNegativeButton(getString(R.string.download_neagtive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
		
	}

	private void showFWUpgradeProgressDialog() {
		// Created lazily and reused across calls.
		if (mFWProgressDialog == null) {
			mFWProgressDialog = new ProgressView(mContext, getString(R.string.download));
		}
		mFWProgressDialog.show();

	}

	private void stopFWUpgradeProgressDialog() {
		if (mFWProgressDialog != null) {
			// Both dismiss and closeDialog are called on the same view.
			mFWProgressDialog.dismiss();
			mFWProgressDialog.closeDialog();
			
		}
	}

	private void getFWUpdateStatusPeriodically(final int updateID) {
		if (mFirmwareUpdateTimer == null)
			mFirmwareUpdateTimer = new Timer();
		// Runs immediately and then every 1000 ms on the Timer's own thread, not the UI thread.
		mFirmwareUpdateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.d(TAG, updateID + " " + isRequestMade());
			}
		}, 0, 1000);
	}

	public void stopFWUpdateStatus() {
		if (mFirmwareUpdateTimer != null) {
			// A cancelled Timer can't be rescheduled, so the field is set to null and
			// getFWUpdateStatusPeriodically creates a new one.
			mFirmwareUpdateTimer.cancel();
			mFirmwareUpdateTimer.purge();
			mFirmwareUpdateTimer = null;
		}
	}

	private void showDialog(String message) {
		TextView tv = new TextView(this);
		tv.setText(message);
		int padding = (int) getResources().getDimension(R.dimen.padding_text);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// The builder is kept and its view swapped on each call; each show builds a new dialog
		// from it.
		if (mShowDialog == null) {
			mShowDialog = new AlertDialog.Builder(this);
			mShowDialog.setCancelable(false);
			mShowDialog.setView(tv);
			mShowDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							stopFWUpdateStatus();
							dialog.dismiss();
							dialog.cancel();
						}
					});
			mShowDialog.show();

		} else {
			mShowDialog.setView(tv);
			mShowDialog.show();
		}
	}

	public boolean isRequestMade() {
		return isRequestMade;
	}

	public boolean isStopUIUpdate() {
		return stopUIUpdate;
	}

	private void settingActionBar() {
		// Replaces the action bar with a custom title whose home and settings clicks go to
		// onClick. The upgrade button starts hidden.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setHomeButtonEnabled(false);
		Drawable gradient_drawable = getResources().getDrawable(R.drawable.title_background_modified);

		getActionBar().setBackgroundDrawable(gradient_drawable);

		View view = View.inflate(mContext, R.layout.activity_detail_title, null);
		ImageView mImageViewHome = view.findViewById(R.id.imageViewHome);
		mFirmwareUpgrade = view.findViewById(R.id.imageViewSetting);
		mFirmwareUpgrade.setImageDrawable(getResources().getDrawable(setFWUpgradeIcon()));
		mImageViewHome.setOnClickListener(MonitorDetailActivity.this);
		mFirmwareUpgrade.setOnClickListener(MonitorDetailActivity.this);
		getActionBar().setCustomView(view);

		mFirmwareUpgrade.setVisibility(View.INVISIBLE);
	}

	private int setFWUpgradeIcon() {
		// Picks the active icon when online and the normal icon when offline.
		if (isOnline) {
			return R.drawable.ic_fw_upgrade;
		} else {
			return R.drawable.ic_fw_upgrade_normal;
		}
	}

	private void enableUpgradeOption() {
		// Refreshes the icon for the current online state and shows the button.
		if (mFirmwareUpgrade != null)
			mFirmwareUpgrade.setImageDrawable(getResources().getDrawable(setFWUpgradeIcon()));
		mFirmwareUpgrade.setVisibility(View.VISIBLE);
	}

	private void disableUpgradeOption() {
		mFirmwareUpgrade.setVisibility(View.INVISIBLE);
	}

	/**
	 * Inner class, so it can clear the activity's task field and call
	 * updateWhenMqttMessageArrives.
	 */
	public class DeviceListRequesterTask extends AsyncTask<Void, Void, Boolean> {

		private MonitorDetailActivity mHomeScreenActivity;

		DeviceListRequesterTask(MonitorDetailActivity homeScreenActivity) {
			mHomeScreenActivity = homeScreenActivity;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DeviceListRequester devicelist = new DeviceListRequester(getApplicationContext());
			// Only a result of 0 counts as success. A result of 1, any other code, or an auth
			// exception (ret stays -1) returns false.
			int ret = -1;
			try {
				ret = devicelist.requestDeviceList();
			} catch (InvalidAuthCredentialsException e) {

			}

			if (ret == 0) {
				return true;
			} else if (ret == 1) {
				return false;
			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clears the reference first. Only success triggers a re-render; failure leaves the
			// screen unchanged.
			mDeviceListRequesterTask = null;
			DeviceManager.getInstance(getApplicationContext());
			if (success) {
				updateWhenMqttMessageArrives();
				return;
			}

		}

		@Override
		protected void onCancelled() {
			mDeviceListRequesterTask = null;

		}
	}

	private void setFirmwareUpgrade(boolean isFW) {
	}

}
