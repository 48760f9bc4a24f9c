/*
 * Shows the live status of one battery charger: voltage, current, temperature, signal strength,
 * clamp and AC icons, a charge-percentage ring with an on/off switch, and a graph that highlights
 * the current charging stage. The charger arrives in the launching intent, and updates arrive
 * either through the MQTT callbacks from DeviceManager or through the HomeFragment listener. Each
 * update replaces mBatteryCharger and goes through updateStatusFragment, which redraws every
 * widget from that object and the isOnline flag. Toggling the switch sends a start or stop command
 * and shows a progress dialog until the next update closes it. Taps on the info icons open a
 * positioned popup, and taps on the status icons open a legend.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.dorrovo.batterycharger.view.DetailChargerProgressBar;
import com.dorrovo.batterycharger.view.GraphProgress;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.TempratureStat;
import com.galneren.smartcharger.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for one charger, keyed by its MAC address. It also acts as the listener for
 * HomeFragment, DeviceManager and the progress bar's switch, so every incoming update ends up in
 * the same redraw path.
 */
@SuppressWarnings("deprecation")
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener, HomeFragment.ISelectedDeviceUpdate, BatteryChargerAttributes, DeviceTypes, IDeviceDetailUpdate {

	/**
	 * Info icons open the detail popup, and the clamp, connection and online icons open the
	 * legend. All of them are wired to onClick in initComponent.
	 */
	ImageView ivBattery_i_icon, ivTemp_i_icon, ivCharging_i_icon, ivClamp, ivConnection, ivOnline, mFirmwareUpgrade;
	TextView tvBattery_volt, tvCharging_amps, tvBattery_volt_value, tvBattery_temp, tvCharger_amp_value, tvBattery_temp_value, tvCharger_mode;
	private BatteryCharger mBatteryCharger;
	private final String TAG = DetailActivity.class.getSimpleName();
	/**
	 * Signal thresholds in dBm, checked from weakest to strongest in
	 * getSignalStrengthIndicatorDrawable. LEVEL_2 and LEVEL_3 share the same value.
	 */
	private static int RSSI_THRESHOLD_LEVEL_0 = -85;
	private static int RSSI_THRESHOLD_LEVEL_1 = -65;
	private static int RSSI_THRESHOLD_LEVEL_2 = -50;
	private static int RSSI_THRESHOLD_LEVEL_3 = -50;
	private ProgressView mProgressDialog;
	/**
	 * Read from the intent at start, then replaced by the charger's own flag in
	 * onSelectedDeviceUpdated. Every visibility and colour choice on the screen depends on it.
	 */
	private boolean isOnline;
	private boolean synchronizedControl;
	/**
	 * Charger state codes that setBatterySwitchError maps to clamp errors before it looks at the
	 * battery-connected flag.
	 */
	private final int CONNECT_CLAMP_VALUE = 1;
	private final int REVERSED_CLAMP_VALUE = 2;
	/**
	 * At or above 80 the temperature shows red with the over-temperature text, and below that it
	 * shows green.
	 */
	private final int TEMPERATURE_THRESHOLD = 80;
	private String macAddress;
	/**
	 * Set once the user flips the charge switch. While it is true, onSelectedDeviceUpdated ignores
	 * incoming devices, and nothing in this class sets it back to false.
	 */
	private boolean isUserInteracts;
	private boolean isRequestMade;
	DetailChargerProgressBar mDetailChargerProgressBar;
	private RelativeLayout mGraphContainer;
	private int mPercentage, mStatus;
	private String mChargerTime;
	Context mContext;
	/**
	 * Computed on each redraw and passed to the progress bar, which reports it back through
	 * onErrorCheck.
	 */
	private BATTERY_SWITCH_ERROR mBatterySwitchError;
	private AlertDialog.Builder mShowDialog;
	private GraphProgress graphProgress;
	private ImageView iv_charger_bolt;
	DisplayRectTouchListener mContainerTouchListener;
	RelativeLayout mContainer, mDialogContainer, mLegendPopup;
	TempratureStat mTempStat, mVoltageStat;
	private TempratureStat mDialogStat;
	private TextView mTextViewDialogHeading, mTextViewDialogContent;
	/**
	 * State code that matches no entry in status, so setGraphView clears every highlight and
	 * resets progress to 0 when the charger is offline.
	 */
	private int GRAY_OUT_GRAPH = 13;
	/**
	 * Created lazily by getFWUpdateStatusPeriodically and discarded by stopFWUpdateStatus. A
	 * cancelled Timer cannot schedule again, so the field must be nulled afterwards.
	 */
	private Timer mFirmwareUpdateTimer;
	private boolean stopUIUpdate;
	private ProgressView mFWProgressDialog;
	private Handler mDownloadProgressHandler = new Handler();
	/**
	 * Fragment instance used only to register this activity as its selected-device listener in
	 * onCreate.
	 */
	HomeFragment fragment = new HomeFragment();
	private ImageView ivGraph_divider_absorption;
	private ImageView ivGraph_divider_auto_voltage;
	private ImageView ivGraph_divider_desulfation;
	private ImageView ivGraph_divider_soft_start;
	private ImageView ivGraph_divider_bulk_mode;
	private ImageView ivGraph_divider_float_mode;
	private ImageView ivGraph_divider_maintain;
	private ImageView ivGraph_divider_monitoring;
	private TextView tvAuto_voltage_textview, tvDesulfation_textview, tvSoft_start_textview, tvBulk_mode_textview,
	        tvAbsorption_textview, tvMonitoring_textview, tvFloat_mode_textview, tvMaintain_textview;
	long previousTime = System.currentTimeMillis();
	/**
	 * Id of the last clicked view, which picks the popup or legend branch in setDialogStatus.
	 */
	private int mDialogType = 0;
	/**
	 * The touch listener needs the container's laid-out bounds, so it is built on the first global
	 * layout pass and not in onCreate.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Removing itself first makes this run only once, even though global layout fires on
			// every layout change.
			mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			mContainerTouchListener = new DisplayRectTouchListener(mContext, mDialogContainer, ivBattery_i_icon);
			mContainer.setOnTouchListener(mContainerTouchListener);
		}
	};

	/**
	 * Switch error states with numeric ids. The progress bar receives these to decide whether a
	 * toggle is allowed.
	 */
	public enum BATTERY_SWITCH_ERROR {
		OFFLINE(0), CONNECT_CLAMPS(1), REVERSE_CLAMP(2), ONLINE(3), BATTERY_NOT_CONNECTED(4);
		int id;

		BATTERY_SWITCH_ERROR(int id) {
			this.id = id;
		}

		/**
		 * Linear search over values(). For example, fromId(2) returns REVERSE_CLAMP, and an id
		 * outside 0 to 4 throws IllegalArgumentException.
		 */
		public static BATTERY_SWITCH_ERROR fromId(int id) {
			for (BATTERY_SWITCH_ERROR type : values()) {
				if (type.id == id) {
					return type;
				}
			}
			throw new IllegalArgumentException();
		}

	}

	// Charger states counted as charging, in the order of the graph dividers
	int[] status = { 5, 4, 6, 7, 8, 9, 10, 11 };

	/**
	 * The order here matters. Views must exist before initComponent looks them up, and the intent
	 * extras must be read before settingActionBar, because setFWUpgradeIcon reads isOnline.
	 * Everything must be in place before the first updateStatusFragment draws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = DetailActivity.this;
		setContentView(R.layout.fragment_status_change_request);
		customDialog();
		initComponent();
		// The charger object comes serialized in the intent, so this is a separate instance from
		// the one held elsewhere. Later updates replace it.
		mBatteryCharger = (BatteryCharger) getIntent().getSerializableExtra(HomeFragment.SELECTED_OBJECT);
		this.isOnline = getIntent().getBooleanExtra(HomeFragment.DEVICE_ONLINE, false);
		macAddress = getIntent().getStringExtra("macAddress");
		settingActionBar();
		fragment.setListener(this);
		updateStatusFragment(mBatteryCharger);
	}

	/**
	 * Registers with the DeviceManager singleton so MQTT messages reach
	 * updateWhenMqttMessageArrives, then connects, subscribes and starts polling. onPause undoes
	 * each step in reverse.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mBatteryCharger.isUpgradeGoingOn();
		DeviceManager amazonMQTTManager = DeviceManager.getInstance(getApplicationContext());
		if (null != amazonMQTTManager) {
			amazonMQTTManager.setDetailActivity(this);
			amazonMQTTManager.connectToAwsAndSubscribeToTopicsForAllDevices();
			amazonMQTTManager.startPeriodicUpdate();
		}
	}

	/**
	 * Detaches first so no callback reaches a paused activity, then stops polling and disconnects.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		DeviceManager amazonMQTTManager = DeviceManager.getInstance(getApplicationContext());
		if (null != amazonMQTTManager) {
			amazonMQTTManager.clearDetailActivity();
			amazonMQTTManager.stopPeriodicUpdate();
			amazonMQTTManager.disconnectFromAWS();
		}
	}

	/**
	 * Matches two chargers by MAC address, ignoring case. On a match it swaps in the incoming
	 * object, so the next updateWhenMqttMessageArrives draws fresh data. A null charger or a null
	 * MAC on either side gives false.
	 */
	@Override
	public boolean isForThisCharger(BatteryCharger mBatteryCharger) {
		if (this.mBatteryCharger == null || mBatteryCharger == null) { return false; }
		String macAddress1 = mBatteryCharger.getMacAddress();
		String macAddress2 = this.mBatteryCharger.getMacAddress();
		if (macAddress1 == null || macAddress2 == null) { return false; }
		if (macAddress1.equalsIgnoreCase(macAddress2)) {
			this.mBatteryCharger = mBatteryCharger;
			return true;
		}
		return false;
	}

	/**
	 * Finds the main and popup containers and defers touch-listener setup to the first layout
	 * pass.
	 */
	private void customDialog() {
		mContainer = findViewById(R.id.mcontainer);
		mDialogContainer = findViewById(R.id.dialog_container);
		mContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	/**
	 * Looks up and wires every status widget. setDialog and setGraphView must run here, because
	 * updateStatusFragment later writes to the fields they fill.
	 */
	private void initComponent() {
		ivBattery_i_icon = findViewById(R.id.battery_i_icon);
		ivCharging_i_icon = findViewById(R.id.charging_i_icon);
		ivTemp_i_icon = findViewById(R.id.temp_i_icon);
		ivClamp = findViewById(R.id.clamp_status);
		ivConnection = findViewById(R.id.connection_status);
		ivOnline = findViewById(R.id.online_status);
		tvBattery_volt_value = findViewById(R.id.battery_volt_value);
		tvCharger_amp_value = findViewById(R.id.charger_amp_value);
		tvBattery_temp_value = findViewById(R.id.battery_temp_value);
		mVoltageStat = findViewById(R.id.battery_status);
		mTempStat = findViewById(R.id.battery_temp_stat);
		iv_charger_bolt = findViewById(R.id.charger_bolt);
		mGraphContainer = findViewById(R.id.graph_container);
		mDetailChargerProgressBar = findViewById(R.id.custom);
		// The switch reports user toggles and blocked toggles through checkChangeListener.
		mDetailChargerProgressBar.setCheckChangeListener(checkChangeListener);
		graphProgress = findViewById(R.id.graph_progress_bar);
		mGraphContainer.setOnClickListener(this);
		ivBattery_i_icon.setOnClickListener(this);
		ivCharging_i_icon.setOnClickListener(this);
		ivTemp_i_icon.setOnClickListener(this);
		ivClamp.setOnClickListener(this);
		ivConnection.setOnClickListener(this);
		ivOnline.setOnClickListener(this);
		mLegendPopup = findViewById(R.id.popup_legend_container);
		setDialog();
		setGraphView();
		tvCharger_mode = findViewById(R.id.charger_mode);
		tvCharger_mode.setTypeface(getTypeFace());
	}

	/**
	 * Builds a new Typeface from the bundled font file on each call.
	 */
	public Typeface getTypeFace() {
		return Typeface.createFromAsset(getApplicationContext().getAssets(), "SofiaSans-BoldItalic.ttf");
	}

	private void setDialog() {
		mTextViewDialogHeading = findViewById(R.id.dialog_heading);
		mTextViewDialogContent = findViewById(R.id.dialog_content);
		mDialogStat = findViewById(R.id.dialog_status);
	}

	/**
	 * Each of the eight divider layouts holds a label and a marker image. Both are looked up
	 * inside that layout, so ids only need to be unique within it.
	 */
	private void setGraphView() {
		LinearLayout graph_divider_auto_voltage, graph_divider_desulfation, graph_divider_soft_start, graph_divider_bulk_mode, graph_divider_absorption, graph_divider_monitoring, graph_divider_float_mode, graph_divider_maintain;
		graph_divider_auto_voltage = findViewById(R.id.avd_divider);
		graph_divider_desulfation = findViewById(R.id.desulfation_divider);
		graph_divider_soft_start = findViewById(R.id.soft_start_divider);
		graph_divider_bulk_mode = findViewById(R.id.bulk_divider);
		graph_divider_absorption = findViewById(R.id.absorption_divider);
		graph_divider_monitoring = findViewById(R.id.monitoring_divider);
		graph_divider_float_mode = findViewById(R.id.float_divider);
		graph_divider_maintain = findViewById(R.id.maintaining_divider);
		tvAuto_voltage_textview = graph_divider_auto_voltage.findViewById(R.id.auto_voltage_textview);
		tvDesulfation_textview = graph_divider_desulfation.findViewById(R.id.desulfation_textview);
		tvSoft_start_textview = graph_divider_soft_start.findViewById(R.id.soft_start_textview);
		tvBulk_mode_textview = graph_divider_bulk_mode.findViewById(R.id.bulk_mode_textview);
		tvAbsorption_textview = graph_divider_absorption.findViewById(R.id.absorption_textview);
		tvMonitoring_textview = graph_divider_monitoring.findViewById(R.id.monitoring_textview);
		tvFloat_mode_textview = graph_divider_float_mode.findViewById(R.id.float_mode_textview);
		tvMaintain_textview = graph_divider_maintain.findViewById(R.id.mainitain_textview);

		ivGraph_divider_desulfation = graph_divider_desulfation.findViewById(R.id.graph_divider_desulfation);
		ivGraph_divider_auto_voltage = graph_divider_auto_voltage.findViewById(R.id.graph_divider_auto_voltage);
		ivGraph_divider_soft_start = graph_divider_soft_start.findViewById(R.id.graph_divider_soft_start);
		ivGraph_divider_bulk_mode = graph_divider_bulk_mode.findViewById(R.id.graph_divider_bulk_mode);
		ivGraph_divider_absorption = graph_divider_absorption.findViewById(R.id.graph_divider_absorption);
		ivGraph_divider_monitoring = graph_divider_monitoring.findViewById(R.id.graph_divider_monitoring);
		ivGraph_divider_float_mode = graph_divider_float_mode.findViewById(R.id.graph_divider_float_mode);
		ivGraph_divider_maintain = graph_divider_maintain.findViewById(R.id.graph_divider_maintain);

	}

	/**
	 * MQTT messages may arrive off the main thread, so the redraw is posted to the UI thread. It
	 * also closes any pending start/stop progress dialog, because the message is the device's
	 * reply.
	 */
	@Override
	public void updateWhenMqttMessageArrives() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("UI thread", "I am the UI thread");
				if (null != mProgressDialog)
					mProgressDialog.closeDialog();
				updateStatusFragment(mBatteryCharger);
			}
		});

	}

	/**
	 * Central redraw. It copies percentage, time and state into fields, updates each widget using
	 * isOnline, sets the switch state and label, computes the switch error, refreshes an open
	 * popup, and highlights the graph stage.
	 */
	private void updateStatusFragment(BatteryCharger batteryCharger) {
		mPercentage = batteryCharger.getmChargerPercentage();
		mChargerTime = String.valueOf(batteryCharger.getmChargerTime());
		mStatus = batteryCharger.getChargerState();
		setCurrentStatus(batteryCharger.getmChargerCurrent());
		setVoltageStatus(batteryCharger.getmBatteryVoltageType(), batteryCharger.getmBatteryVoltage());
		setTemperatureStatus(batteryCharger.getmChargeTemperature());

		setIsOnline(isOnline);
		setBatteryConnected(batteryCharger.isConnectedToBattery());
		setACConnected(batteryCharger.isConnectedToACPower());
		setFirmwareUpgrade(batteryCharger.isUpgradeAvailable());

		// A state of 0 forces the time to "0", so the ring shows 00:00 whatever time the charger
		// reports.
		if (mChargerTime == null || mStatus == 0) {
			mChargerTime = "0";
		}

		// Online and in one of the charging states turns the switch on with the charging label.
		// Any other state turns it off, and being offline overrides both with the offline label.
		if (isOnline) {
			if (isChargingMode(batteryCharger.getChargerState())) {
				mDetailChargerProgressBar.setSwitchStatus(true);
				mDetailChargerProgressBar.setStatus(getString(R.string.charging_progress_circle));
			} else {
				mDetailChargerProgressBar.setSwitchStatus(false);
				mDetailChargerProgressBar.setStatus(getString(R.string.stopped_charging_progress_circle));
			}
		} else {
			mDetailChargerProgressBar.setSwitchStatus(false);
			mDetailChargerProgressBar.setStatus(getString(R.string.offline));
		}
		mDetailChargerProgressBar.setPercentage(mPercentage);
		mDetailChargerProgressBar.setTime(getTimeRemaining(mChargerTime));
		mDetailChargerProgressBar.setOnline(isOnline);
		// Must run before setError, because setError reads the field this call fills.
		setBatterySwitchError(isOnline, batteryCharger.getChargerState(), batteryCharger.isConnectedToBattery());
		mDetailChargerProgressBar.setError(mBatterySwitchError);
		mDetailChargerProgressBar.redraw();
		// Re-shows the popup only if it is already open, so its contents follow the new data.
		setDialogText(batteryCharger);
		if (isOnline) {
			setGraphView(batteryCharger.getChargerState());
		} else {
			setGraphView(GRAY_OUT_GRAPH);
		}
	}

	/**
	 * The checks run in priority order. For example, online with state 2 and the battery connected
	 * gives REVERSE_CLAMP. Online with state 3 and no battery gives BATTERY_NOT_CONNECTED. Offline
	 * always gives OFFLINE, whatever the state.
	 */
	private void setBatterySwitchError(boolean isOnline, int chargerState, boolean connectedToBattery) {
		if (!isOnline) {
			this.mBatterySwitchError = BATTERY_SWITCH_ERROR.OFFLINE;
		} else if (chargerState == CONNECT_CLAMP_VALUE) {
			this.mBatterySwitchError = BATTERY_SWITCH_ERROR.CONNECT_CLAMPS;
		} else if (chargerState == REVERSED_CLAMP_VALUE) {
			this.mBatterySwitchError = BATTERY_SWITCH_ERROR.REVERSE_CLAMP;
		} else if (!connectedToBattery) {
			this.mBatterySwitchError = BATTERY_SWITCH_ERROR.BATTERY_NOT_CONNECTED;
		} else {
			this.mBatterySwitchError = BATTERY_SWITCH_ERROR.ONLINE;
		}
	}

	/**
	 * Shows the current value and bolt only while online, and hides them otherwise without
	 * clearing the text.
	 */
	private void setCurrentStatus(String current) {
		if (this.isOnline) {
			VisibleView(tvCharger_amp_value);
			VisibleView(iv_charger_bolt);
			tvCharger_amp_value.setText(getString(R.string.battery_current_value, current));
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

	/**
	 * The argument is not read. The popup re-reads its data through the touch listener when it is
	 * shown again.
	 */
	private void setDialogText(BatteryCharger batteryCharger) {
		if (mContainerTouchListener != null) {
			if (mContainerTouchListener.isShowing()) {
				mContainerTouchListener.showDialog();
			}
		}
	}

	/**
	 * The label shows the raw voltage string, while the colour uses the parsed number. A null or
	 * unparsable string becomes 0 for the colour check.
	 */
	private void setVoltageStatus(String voltageType, String voltage) {

		float batteryVoltage = 0;
		try {
			batteryVoltage = voltage != null ? Float.parseFloat(voltage) : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.isOnline) {
			VisibleView(tvBattery_volt_value);
			VisibleView(mVoltageStat);
			tvBattery_volt_value.setText(getString(R.string.battery_volt_value, voltage));
			mVoltageStat.setColor(getVoltageStatusColor(voltageType, batteryVoltage));
			mVoltageStat.invalidate();
		} else {
			inVisibleView(tvBattery_volt_value);
			inVisibleView(mVoltageStat);
		}
	}

	/**
	 * Example: 85 shows red with the over-temperature text, and 79 shows green with the normal
	 * text. Offline hides both views.
	 */
	private void setTemperatureStatus(int temperature) {
		if (this.isOnline) {
			VisibleView(mTempStat);
			VisibleView(tvBattery_temp_value);
			if (temperature >= TEMPERATURE_THRESHOLD) {
				mTempStat.setColor(getResources().getColor(R.color.red));
				mTempStat.invalidate();
				tvBattery_temp_value.setText(getString(R.string.over_temperature));
			} else {
				mTempStat.setColor(getResources().getColor(R.color.green));
				mTempStat.invalidate();
				tvBattery_temp_value.setText(getString(R.string.normal_temperature));
			}
		} else {
			inVisibleView(mTempStat);
			inVisibleView(tvBattery_temp_value);
		}

	}

	/**
	 * Same threshold rule as setTemperatureStatus, returning only the label for the popup heading.
	 */
	private String getTemperatureString(int temperature) {
		if (temperature >= TEMPERATURE_THRESHOLD) {
			return getString(R.string.over_temperature);
		} else {
			return getString(R.string.normal_temperature);
		}
	}

	/**
	 * Colour for the popup's status dot. It adds a grey result when offline, which
	 * setTemperatureStatus covers by hiding the view instead.
	 */
	private int getTemperatureStatus(int temperature) {
		if (this.isOnline) {
			if (temperature >= TEMPERATURE_THRESHOLD) {
				return (getResources().getColor(R.color.red));
			} else {
				return (getResources().getColor(R.color.green));
			}
		} else {
			return (getResources().getColor(R.color.grey));
		}
	}

	/**
	 * True only for codes listed in status. For example, 6 returns true, while 1, 2 and 0 return
	 * false.
	 */
	private boolean isChargingMode(int chargerCurrentState) {
		for (int i : status) {
			if (chargerCurrentState == i) { return true; }
		}
		return false;
	}

	/**
	 * Resets all eight markers to the plain divider, then highlights the one whose position in
	 * status matches the mode. The graph_progress_value array is indexed by that same position.
	 */
	private void setGraphView(int batteryChargeMode) {
		ImageView[] graphList = { ivGraph_divider_auto_voltage, ivGraph_divider_desulfation, ivGraph_divider_soft_start, ivGraph_divider_bulk_mode,
		        ivGraph_divider_absorption, ivGraph_divider_monitoring, ivGraph_divider_float_mode, ivGraph_divider_maintain };
		TextView[] graphText = { tvAuto_voltage_textview, tvDesulfation_textview, tvSoft_start_textview, tvBulk_mode_textview, tvAbsorption_textview,
		        tvMonitoring_textview, tvFloat_mode_textview, tvMaintain_textview };
		for (int i = 0; i < status.length; i++) {
			graphList[i].setImageDrawable(getResources().getDrawable(R.drawable.graph_divider));
		}
		int graphProgressValue[] = getResources().getIntArray(R.array.graph_progress_value);
		int j = -1;
		for (int i = 0; i < status.length; i++) {
			if (status[i] == batteryChargeMode) {
				graphText[i].setShadowLayer(10, 0, 0, Color.WHITE);
				j = i;
				// Example: mode 7 is at index 3, so the bar takes graphProgressValue[3], and only
				// the bulk-mode label is visible and glowing.
				graphProgress.setProgress(graphProgressValue[j]);
				graphText[i].setVisibility(View.VISIBLE);
				graphList[i].setImageDrawable(getResources().getDrawable(R.drawable.graph_selector_black));
			} else {
				graphText[i].setVisibility(View.INVISIBLE);
			}
		}
		// No stage matched, for example the offline value 13 or a non-charging state, so the
		// progress bar empties and every label stays hidden.
		if (j == -1) {
			graphProgress.setProgress(0);
		}
	}

	/**
	 * Minutes are split into hours and minutes. For example, "135" gives 2 and 15 and is formatted
	 * as "02:15". Locale.ENGLISH keeps the digits ASCII on every device locale.
	 */
	private String getTimeRemaining(String chargerTime) {
		int time = Integer.parseInt(chargerTime);
		int remainingHours = time / 60;
		int remainingMins = time % 60;
		return String.format(Locale.ENGLISH, "%02d:%02d", remainingHours, remainingMins);
	}

	/**
	 * Sets the online icon, and the legend's mirror icon and signal text when the layout contains
	 * them. The text shows the RSSI without its sign, so -70 appears as "70 dBm".
	 */
	public void setIsOnline(boolean isOnline) {
		if (isOnline) {
			ivOnline.setImageDrawable(getSignalStrengthIndicatorDrawable());
			ImageView liveStatusDeviceImage = findViewById(R.id.signal_strength_live_image);
			if (null != liveStatusDeviceImage) {
				liveStatusDeviceImage.setImageDrawable(getSignalStrengthIndicatorDrawable());
			}

			TextView liveStatusSignalStrengthTextView = findViewById(R.id.signal_strength_textView);
			if (null != liveStatusSignalStrengthTextView) {
				liveStatusSignalStrengthTextView.setText("Signal Strength - " + Math.abs(mBatteryCharger.getmRssi()) + " dBm");
			}
		} else {
			Drawable d = getResources().getDrawable(R.drawable.device_online_off);
			ivOnline.setImageDrawable(d);
			ImageView liveStatusDeviceImage = findViewById(R.id.signal_strength_live_image);
			if (null != liveStatusDeviceImage) {
				liveStatusDeviceImage.setImageDrawable(d);
			}
			TextView liveStatusSignalStrengthTextView = findViewById(R.id.signal_strength_textView);
			if (null != liveStatusSignalStrengthTextView) {
				liveStatusSignalStrengthTextView.setText("Signal Strength");
			}
		}
	}

	/**
	 * The first threshold the RSSI does not exceed picks the icon. For example, -90 gives level 0,
	 * -70 gives level 1, -55 gives level 2, and -40 falls through to level 3.
	 */
	private Drawable getSignalStrengthIndicatorDrawable() {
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

	/**
	 * The clamp icon is on only when online and connected, and offline always shows off. The
	 * legend's copy, if present, gets the same drawable.
	 */
	private void setBatteryConnected(boolean isBatteryConnected) {
		Drawable dd = null;
		if (isOnline) {
			dd = isBatteryConnected ? getResources().getDrawable(R.drawable.clamp_reverse_on) : getResources().getDrawable(R.drawable.clamp_reverse_off);
		} else {
			dd = getResources().getDrawable(R.drawable.clamp_reverse_off);
		}

		ivClamp.setImageDrawable(dd);
		ImageView liveStatusDeviceImage = findViewById(R.id.clamps_live_image);
		if (null != liveStatusDeviceImage)
			liveStatusDeviceImage.setImageDrawable(dd);
	}

	/**
	 * Same rule as setBatteryConnected, applied to the AC-power icon and the legend's plug image.
	 */
	private void setACConnected(boolean isACConnected) {
		Drawable dd = null;
		if (isOnline) {
			dd = isACConnected ? getResources().getDrawable(R.drawable.connected_ac_on) : getResources().getDrawable(R.drawable.connected_ac_off);
		} else {
			dd = getResources().getDrawable(R.drawable.connected_ac_off);
		}

		ivConnection.setImageDrawable(dd);
		ImageView liveStatusDeviceImage = findViewById(R.id.plug_live_image);
		if (null != liveStatusDeviceImage)
			liveStatusDeviceImage.setImageDrawable(dd);
	}

	/**
	 * The voltage type is parsed as the minimum acceptable voltage. For example, type "12" with
	 * voltage 12.6 gives green, and with 11.8 gives red. A null type, or one containing UNKNOWN,
	 * gives grey.
	 */
	private int getVoltageStatusColor(String voltageType, float voltage) {
		if (voltageType == null || voltageType.contains("UNKNOWN")) { return getResources().getColor(R.color.grey); }
		float batteryVoltageType = 0;
		try {
			// A non-numeric type leaves the threshold at 0, so any non-negative voltage compares
			// as green.
			batteryVoltageType = Float.parseFloat(voltageType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isOnline)
			return voltage >= batteryVoltageType ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red);
		else
			return getResources().getColor(R.color.grey);
	}

	/**
	 * Synchronized so two toggles cannot interleave their dialog setup and command.
	 */
	private synchronized void controlDevice(boolean isUserSelectedOnOff) {
		if (isUserSelectedOnOff) {
			startDevice();
		} else {
			stopDevice();
		}
	}

	/**
	 * Shows a stop progress dialog, then asks the charger object to send the off command through
	 * DeviceManager. The dialog closes when the next update arrives.
	 */
	private void stopDevice() {
		mProgressDialog = new ProgressView(this, getString(R.string.stop_charging_text));
		mProgressDialog.show();
		HashMap<String, String> stringHashMap = new HashMap<String, String>();
		stringHashMap.put("SetBatteryChargeState", String.valueOf(0));
		mBatteryCharger.turnChargingOnOff(DeviceManager.getInstance(mContext), false);
	}

	/**
	 * Mirror of stopDevice, with the start text and the on command.
	 */
	private void startDevice() {
		mProgressDialog = new ProgressView(this, getString(R.string.start_charging_text));
		mProgressDialog.show();
		HashMap<String, String> stringHashMap = new HashMap<String, String>();
		stringHashMap.put("SetBatteryChargeState", String.valueOf(1));
		mBatteryCharger.turnChargingOnOff(DeviceManager.getInstance(mContext), true);
	}

	/**
	 * Replaces the action bar with a custom title that has home and firmware buttons. Both are
	 * routed to onClick through their view ids.
	 */
	private void settingActionBar() {
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setHomeButtonEnabled(false);
		Drawable drawable = getResources().getDrawable(R.drawable.title_background_modified);
		getActionBar().setBackgroundDrawable(drawable);

		View view = View.inflate(mContext, R.layout.activity_detail_title, null);

		ImageView mHome = view.findViewById(R.id.imageViewHome);
		mFirmwareUpgrade = view.findViewById(R.id.imageViewSetting);
		mFirmwareUpgrade.setImageDrawable(getResources().getDrawable(setFWUpgradeIcon()));
		mHome.setOnClickListener(this);
		mFirmwareUpgrade.setOnClickListener(this);
		getActionBar().setCustomView(view);
		// The icon is set above but kept hidden until enableUpgradeOption makes it visible.
		mFirmwareUpgrade.setVisibility(View.INVISIBLE);
	}

	/**
	 * Picks a drawable id, not a setting: the highlighted upgrade icon when online and the plain
	 * one when offline.
	 */
	private int setFWUpgradeIcon() {
		return isOnline ? R.drawable.ic_fw_upgrade : R.drawable.ic_fw_upgrade_normal;
	}

	/**
	 * Refreshes the icon for the current online state, then shows it. The visibility call expects
	 * settingActionBar to have run already.
	 */
	private void enableUpgradeOption() {
		if (null != mFirmwareUpgrade) {
			mFirmwareUpgrade.setImageDrawable(getResources().getDrawable(setFWUpgradeIcon()));
		}
		mFirmwareUpgrade.setVisibility(View.VISIBLE);
	}

	private void disableUpgradeOption() {
		mFirmwareUpgrade.setVisibility(View.INVISIBLE);
	}

	/**
	 * One handler for every clickable view. A click first closes an open popup, then an open
	 * legend, and only when neither is showing does it act on the clicked view.
	 */
	@Override
	public void onClick(View view) {
		// Stored before the early returns, so it always holds the last clicked id.
		mDialogType = view.getId();
		if (mContainerTouchListener.isShowing()) {
			mContainerTouchListener.dismissDialog();
			mLegendPopup.setVisibility(View.INVISIBLE);
			return;
		}
		if (mLegendPopup.getVisibility() == View.VISIBLE) {
			mLegendPopup.setVisibility(View.INVISIBLE);
			// Closing the legend also removes any click listener from the main container.
			mContainer.setOnClickListener(null);
		} else {
			setDialogStatus(mDialogType);
		}

	}

	/**
	 * Dispatches by view id. Home closes the activity, settings asks to confirm a firmware
	 * download when online, info icons fill and position the popup, and the status icons toggle
	 * the legend.
	 */
	private void setDialogStatus(int viewId) {
		if (viewId == R.id.imageViewHome) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else if (viewId == R.id.imageViewSetting) {
			if (isOnline) {
				// Hides error dialogs from the shared error callback while the download
				// confirmation is up.
				BatteryChargerErrorCallback.createErrorCallback(this).setDialogVisible(false);
				confirmationForDownload();
			} else {
				showToast(getString(R.string.devcie_offline));
			}
		} else if (viewId == R.id.battery_i_icon) {
			int[] location = new int[2];
			ivBattery_i_icon.getLocationOnScreen(location);
			// Screen coordinates are converted to dp before positioning. For the battery popup, x
			// is shifted by half again, so an icon at 100 dp places the popup at 150 dp.
			float x = convertPixelsToDp(location[0]);
			float y = convertPixelsToDp(location[1]);
			String voltage = isOnline ? mBatteryCharger.getmBatteryVoltage() : "";
			if (isOnline) {
				mDialogStat.setVisibility(View.VISIBLE);
			}
			mTextViewDialogHeading.setText(getString(R.string.dialog_heading_voltage, voltage));
			mTextViewDialogContent.setText(getString(R.string.dialog_content_voltage));
			// Parsing fails on a null or non-numeric voltage. The exception is swallowed and the
			// dot keeps its previous colour.
			try {
				mDialogStat.setColor(getVoltageStatusColor(mBatteryCharger.getmBatteryVoltageType(), Float.parseFloat(mBatteryCharger.getmBatteryVoltage())));
			} catch (Exception e) {

			}
			mDialogStat.invalidate();
			mContainerTouchListener.positionDialog(x + x / 2, y - y / GetValuefromResources(R.dimen.dialog_y_posisition));
		} else if (viewId == R.id.charging_i_icon) {
			int[] location = new int[2];
			ivCharging_i_icon.getLocationOnScreen(location);
			float x = convertPixelsToDp(location[0]);
			float y = convertPixelsToDp(location[1]);
			String current = isOnline ? mBatteryCharger.getmChargerCurrent() : "";
			mTextViewDialogHeading.setText(getString(R.string.dialog_heading_current, current));
			mTextViewDialogContent.setText(getString(R.string.dialog_content_current));
			mDialogStat.setVisibility(View.GONE);
			mContainerTouchListener.positionDialog(x, y - y / GetValuefromResources(R.dimen.dialog_y_posisition));
		} else if (viewId == R.id.temp_i_icon) {
			int[] location = new int[2];
			ivTemp_i_icon.getLocationOnScreen(location);
			float x = convertPixelsToDp(location[0]);
			float y = convertPixelsToDp(location[1]);
			String temp = isOnline ? getTemperatureString(mBatteryCharger.getmChargeTemperature()) : "";
			if (isOnline) {
				mDialogStat.setVisibility(View.VISIBLE);
			}
			mTextViewDialogHeading.setText(getString(R.string.dialog_heading_temp, temp));
			mTextViewDialogContent.setText(getString(R.string.dialog_content_temp));
			mDialogStat.setColor(getTemperatureStatus(mBatteryCharger.getmChargeTemperature()));
			mDialogStat.invalidate();
			mContainerTouchListener.positionDialog(x, y - y / GetValuefromResources(R.dimen.dialog_y_posisition));
		} else if (viewId == R.id.online_status || viewId == R.id.clamp_status || viewId == R.id.connection_status) {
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

	/**
	 * HomeFragment's update path. A null device means the selection is gone, so the screen closes.
	 * A device with a different MAC also closes it, unless the user has toggled the switch.
	 */
	@Override
	public void onSelectedDeviceUpdated(BatteryCharger selectedDevice) {
		if (selectedDevice == null) {
			finish();
			return;
		}
		Log.i(TAG, "Battery Temp : " + selectedDevice.getmChargerStop() + " " + macAddress + " " + selectedDevice.getMacAddress());
		closeDownloadProgressBar();
		Log.d(TAG, selectedDevice.isUpgradeAvailable() + " " + selectedDevice.isUpgradeGoingOn());
		// Tells the progress bar that the next state change comes from a periodic update, not from
		// the user.
		mDetailChargerProgressBar.setCheckPeriodicUpdate(true);

		if (!isUserInteracts) {
			if (macAddress.equalsIgnoreCase(selectedDevice.getMacAddress())) {
				this.mBatteryCharger = selectedDevice;
				this.isOnline = this.mBatteryCharger.isOnline();
				updateStatusFragment(this.mBatteryCharger);
				// Once no upgrade is in progress, the start/stop dialog and the firmware dialog
				// are closed. The firmware one is nulled so a later show builds a new instance.
				if (!this.mBatteryCharger.isUpgradeGoingOn()) {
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

	/**
	 * Closes the start/stop or firmware-initialisation progress dialog, whichever was last stored
	 * in mProgressDialog.
	 */
	private void closeDownloadProgressBar() {
		if (mProgressDialog != null) {
			mProgressDialog.closeDialog();
		}
	}

	/**
	 * Bridges the switch in DetailChargerProgressBar to the device. A real toggle sends a command,
	 * while a blocked toggle explains why with a toast.
	 */
	DetailChargerProgressBar.ICheckChangeListener checkChangeListener = new DetailChargerProgressBar.ICheckChangeListener() {
		@Override
		public void onCheckChange(boolean isTurnedOn, boolean isUserSelected) {
			// Marks the user interaction before sending, so onSelectedDeviceUpdated stops
			// replacing the device from that point on.
			synchronizedControl = true;
			isUserInteracts = true;
			controlDevice(isTurnedOn);
		}

		@Override
		public void onErrorCheck(BATTERY_SWITCH_ERROR mSwitchError) {
			switch (mSwitchError) {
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
	};

	/**
	 * Non-cancelable yes/no dialog. Yes only shows the initialisation progress dialog, and no
	 * dismisses the dialog.
	 */
	private void confirmationForDownload() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(getString(R.string.confrimation_download_meassage));
		alertDialogBuilder.setPositiveButton(getString(R.string.download_positive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog = new ProgressView(mContext, getString(R.string.init_firmware_upgrade));
				mProgressDialog.show();
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.download_neagtive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Reuses one dialog instance and creates it only when the field is null.
	 */
	private void showFWUpgradeProgressDialog() {

		if (mFWProgressDialog == null) {
			mFWProgressDialog = new ProgressView(mContext, getString(R.string.download));
		}
		mFWProgressDialog.show();

	}

	/**
	 * Hides the dialog but keeps the instance, so the next showFWUpgradeProgressDialog shows the
	 * same one.
	 */
	private void stopFWUpgradeProgressDialog() {
		if (mFWProgressDialog != null) {
			mFWProgressDialog.dismiss();
			mFWProgressDialog.closeDialog();
		}

	}

	/**
	 * Schedules a task on the Timer's background thread that starts at once and repeats every 1000
	 * ms, logging the update id and the request flag. Repeated calls add further tasks to the same
	 * timer.
	 */
	private void getFWUpdateStatusPeriodically(final int updateID) {
		if (mFirmwareUpdateTimer == null)
			mFirmwareUpdateTimer = new Timer();
		mFirmwareUpdateTimer.schedule(new TimerTask() {
			public void run() {
				Log.d(TAG, updateID + " " + isRequestMade());
			}
		}, 0, 1000);
	}

	/**
	 * Cancels every scheduled task, purges the queue and drops the timer, so the next poll creates
	 * a new one.
	 */
	public void stopFWUpdateStatus() {
		if (mFirmwareUpdateTimer != null) {
			mFirmwareUpdateTimer.cancel();
			mFirmwareUpdateTimer.purge();
			mFirmwareUpdateTimer = null;
		}
	}

	private void setFirmwareUpgrade(boolean isFirmwareUpgradeAvailable) {
	}

	private void showFirmwareUpdateFailureDialog() {
	}

	/**
	 * Shows a message in a centred, padded TextView inside a non-cancelable dialog. Its OK button
	 * also stops firmware status polling.
	 */
	private void showDialog(String message) {
		TextView textView = new TextView(this);
		textView.setText(message);
		int padding = (int) getResources().getDimension(R.dimen.padding_text);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
		// The builder is kept after the first call. Later calls swap in a new text view and show
		// again, and each show() builds a new dialog from the stored builder.
		if (mShowDialog == null) {
			mShowDialog = new AlertDialog.Builder(this);
			mShowDialog.setCancelable(false);
			mShowDialog.setView(textView);
			mShowDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					stopFWUpdateStatus();
					dialog.dismiss();
					dialog.cancel();
				}
			});

			mShowDialog.show();
		} else {
			mShowDialog.setView(textView);
			mShowDialog.show();
		}
	}

	/**
	 * Read by the firmware polling task from its timer thread. No field here is declared volatile
	 * or guarded by a lock.
	 */
	public boolean isRequestMade() {
		return isRequestMade;
	}

	public boolean isStopUIUpdate() {
		return stopUIUpdate;
	}
}
