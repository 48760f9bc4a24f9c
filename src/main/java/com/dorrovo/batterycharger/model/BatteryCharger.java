package com.dorrovo.batterycharger.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A charger or battery monitor of the account: its registration from the device list, plus the
 * live values its MQTT messages report. The device publishes on <mac>/msg/status,
 * <mac>/msg/alert and <mac>/msg/updates/ackpids; the app asks for a status on <mac>/cmd/status
 * and sets device values (pids) on <mac>/cmd/updates/pids.
 */
public class BatteryCharger extends AbstractDevice {

    private static final String TAG = "BatteryCharger";

    // No message for three status request periods means the device is offline.
    private static final long ONLINE_TIMEOUT = 30000;

    private static final String SET_BATTERY_CHARGE_STATE = "SetBatteryChargeState";

    private String mTLDeviceId;
    private String mTypeId;
    private String mSerialNumber;
    private String mMacAddress;

    /**
     * The live values stay zero, false or null until the first status or alert message arrives.
     */
    private int mChargerState;
    private int mChargerPercentage;
    private int mChargerTime;
    private String mBatteryVoltage;
    private String mBatteryVoltageType;
    private String mChargerCurrent;
    private int mChargeTemperature;
    private int mRssi;
    private boolean connectedToACPower;
    private boolean connectedToBattery;
    private boolean mChargerStop;
    private boolean upgradeAvailable;
    private boolean upgradeGoingOn;
    /**
     * Zero until the first message, so a newly built device reads as offline.
     */
    private long mLastMessageReceivedTime;

    /**
     * Leaves every field unset; getDeviceType throws on such a device because the serial number is
     * null.
     */
    public BatteryCharger() {
    }

    /**
     * Reads one entry of the device list; an entry without id, serial number, mac address or
     * name throws.
     */
    public BatteryCharger(JSONObject device) throws JSONException {
        mTLDeviceId = device.getString("id");
        // Optional: becomes an empty string when missing.
        mTypeId = device.optString("typeId");
        mSerialNumber = device.getString("serialNumber");
        // Lower-cased, so every topic built from it uses lower case.
        mMacAddress = device.getString("macAddress").toLowerCase();
        mDeviceName = device.getJSONObject("attributes").getString("name");
    }

    // ------------------------------------------------------------- //
    // MQTT
    // ------------------------------------------------------------- //

    public void subscribeToTopics(DeviceManager deviceManager) {
        deviceManager.subscribeToMQTTTopic(mMacAddress + "/msg/status");
        deviceManager.subscribeToMQTTTopic(mMacAddress + "/msg/alert");
        deviceManager.subscribeToMQTTTopic(mMacAddress + "/msg/updates/ackpids");
    }

    public void unsubscribeFromMqttTopics(DeviceManager deviceManager) {
        // Must build the same topic names as subscribeToTopics, or the subscriptions stay active.
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/status");
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/alert");
        deviceManager.unsubscribeFromMQTTTopic(mMacAddress + "/msg/updates/ackpids");
    }

    public void requestStatusUpdateNow(DeviceManager deviceManager) {
        deviceManager.publishMqtt(mMacAddress + "/cmd/status", "{}");
    }

    public void turnChargingOnOff(DeviceManager deviceManager, boolean turnOn) {
        JSONObject pids = new JSONObject();
        try {
            // Sent as the text "1" or "0", the same form onAckPidsReceived reads back.
            pids.put(SET_BATTERY_CHARGE_STATE, turnOn ? "1" : "0");
        } catch (JSONException e) {
            Log.e(TAG, "Charge command error.", e);
            return;
        }
        deviceManager.publishMqtt(mMacAddress + "/cmd/updates/pids", pids.toString());
    }

    public void updateLastMessageReceivedTime() {
        // None of the message handlers here set this time. The receiver of each message must call
        // it, or isOnline turns false after ONLINE_TIMEOUT.
        mLastMessageReceivedTime = System.currentTimeMillis();
    }

    public void onStatusMessageReceived(String message) {
        try {
            // Invalid JSON is logged and leaves every value unchanged.
            readValues(new JSONObject(message));
        } catch (JSONException e) {
            Log.e(TAG, "Status message error: " + message, e);
        }
    }

    /**
     * An alert names its cause and carries the values that caused it, e.g. the temperature and
     * the stop of charging on over-temperature.
     */
    public void onAlertMessageReceived(String message) {
        try {
            JSONObject alert = new JSONObject(message);
            Log.w(TAG, "Alert from " + mMacAddress + ": " + alert.optString("alert"));
            // Alert values overwrite the same fields that a status message sets.
            readValues(alert);
        } catch (JSONException e) {
            Log.e(TAG, "Alert message error: " + message, e);
        }
    }

    /**
     * The device acknowledges the pids it applied with their values now in force; a fresh status
     * is asked for at once so the screens show the outcome.
     */
    public void onAckPidsReceived(DeviceManager deviceManager, String message) {
        try {
            JSONObject ack = new JSONObject(message);
            // Only the charge-state pid is read; acknowledgements of other pids change nothing
            // here.
            if (ack.has(SET_BATTERY_CHARGE_STATE)) {
                // Any value other than "1" means charging is stopped, e.g. "0".
                mChargerStop = !"1".equals(ack.getString(SET_BATTERY_CHARGE_STATE));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Ack message error: " + message, e);
            // A malformed acknowledgement triggers no status request.
            return;
        }
        requestStatusUpdateNow(deviceManager);
    }

    // Values missing from the message keep what the last message said.
    private void readValues(JSONObject values) {
        // Each value falls back to its current one, so a partial message updates only the fields
        // it names. optInt also parses numeric text, e.g. "85" gives 85.
        mChargerState = values.optInt("chargerState", mChargerState);
        mChargerPercentage = values.optInt("chargerPercentage", mChargerPercentage);
        mChargerTime = values.optInt("chargerTime", mChargerTime);
        mBatteryVoltage = values.optString("batteryVoltage", mBatteryVoltage);
        mBatteryVoltageType = values.optString("batteryVoltageType", mBatteryVoltageType);
        mChargerCurrent = values.optString("chargerCurrent", mChargerCurrent);
        mChargeTemperature = values.optInt("chargeTemperature", mChargeTemperature);
        mRssi = values.optInt("rssi", mRssi);
        connectedToACPower = values.optBoolean("connectedToACPower", connectedToACPower);
        connectedToBattery = values.optBoolean("connectedToBattery", connectedToBattery);
        // The acknowledgement of SetBatteryChargeState also sets this field.
        mChargerStop = values.optBoolean("chargerStop", mChargerStop);
        upgradeAvailable = values.optBoolean("upgradeAvailable", upgradeAvailable);
        upgradeGoingOn = values.optBoolean("upgradeGoingOn", upgradeGoingOn);
    }

    // ------------------------------------------------------------- //
    // Device data
    // ------------------------------------------------------------- //

    /**
     * 0 for a charger (SC20, SC21), 1 for a battery monitor (SC30).
     */
    public int getDeviceType() {
        // Any serial not starting with SC30 counts as a charger, including unknown models.
        return mSerialNumber.startsWith("SC30") ? 1 : 0;
    }

    public boolean isOnline() {
        // A message at t=0 keeps the device online until t=29999 ms; from t=30000 it is offline.
        return System.currentTimeMillis() - mLastMessageReceivedTime < ONLINE_TIMEOUT;
    }

    public String getTLDeviceId() {
        return mTLDeviceId;
    }

    public String getmTypeId() {
        return mTypeId;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * Returns the same value as getmDeviceName().
     */
    public String getmChargerName() {
        return mDeviceName;
    }

    public int getChargerState() {
        return mChargerState;
    }

    public int getmChargerPercentage() {
        return mChargerPercentage;
    }

    public int getmChargerTime() {
        return mChargerTime;
    }

    public String getmBatteryVoltage() {
        return mBatteryVoltage;
    }

    public String getmBatteryVoltageType() {
        return mBatteryVoltageType;
    }

    public String getmChargerCurrent() {
        return mChargerCurrent;
    }

    public int getmChargeTemperature() {
        return mChargeTemperature;
    }

    public int getmRssi() {
        return mRssi;
    }

    public boolean isConnectedToACPower() {
        return connectedToACPower;
    }

    public boolean isConnectedToBattery() {
        return connectedToBattery;
    }

    /**
     * True means charging is off, as reported by the last message or acknowledgement.
     */
    public boolean getmChargerStop() {
        return mChargerStop;
    }

    public boolean isUpgradeAvailable() {
        return upgradeAvailable;
    }

    public boolean isUpgradeGoingOn() {
        return upgradeGoingOn;
    }
}
