/*
 * Keeps one shared registry of parsed charger devices and the MQTT link to AWS IoT that feeds
 * them. A JSON device list passed to parseReceivedDevicesFromJSON fills the registry.
 * connectToAwsAndSubscribeToTopicsForAllDevices then builds the MQTT manager and connects with
 * Cognito credentials, and once the status callback reports Connected it asks every charger to
 * subscribe. Each arriving message goes to the charger whose MAC address matches the prefix of its
 * topic, and status messages also go to whichever home or detail screen is registered. A timer
 * asks every charger for a status update every ten seconds, and logOut stops the timer,
 * unsubscribes, disconnects and clears the request flags.
 */
package com.dorrovo.batterycharger.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttLastWillAndTestament;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iot.AWSIotClient;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.IDeviceDetailUpdate;
import com.dorrovo.batterycharger.parser.DeviceTypes;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager implements DeviceTypes, BatteryChargerAttributes {

    final private String TAG = "DeviceManager";

    private Context mContext;

    // Customer specific IoT endpoint
    private static final String CUSTOMER_SPECIFIC_ENDPOINT = "iot-endpoint.example";
    // Cognito pool ID
    private static final String COGNITO_POOL_ID = "COGNITO_POOL_ID_PLACEHOLDER";
    // Region of AWS IoT
    private static final Regions MY_REGION = Regions.EU_WEST_1;
    // Filename of KeyStore file on the filesystem
    private static final String KEYSTORE_NAME = "iot_keystore";

    private static final String AWS_IOT_POLICY_NAME = "smr-mobile-policy";
    private static final String KEYSTORE_PASSWORD = "password";

    private static final String CERTIFICATE_ID = "default";

    /**
     * Milliseconds between runs of the periodic status request: 10000 ms is ten seconds, and the
     * first run comes after a separate 5000 ms delay set in startTimer.
     */
    final private long PERIODIC_TIME_DELAY = 10000;
    private Timer mTimer = null;

    /**
     * Devices grouped by concrete class. Only BatteryCharger.class is ever filled here, and its
     * key is absent rather than mapped to an empty list when no device parsed.
     */
    private HashMap<Class<? extends AbstractDevice>, List<AbstractDevice>> parsedDevices = new HashMap<Class<? extends AbstractDevice>, List<AbstractDevice>>();

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DeviceManager mDeviceManager;

    AWSIotClient mIotAndroidClient;
    /**
     * Built by initializeAWSConnection and null until then, so subscribe, publish and disconnect
     * only work after that call; each of them catches and logs any exception.
     */
    AWSIotMqttManager mqttManager;

    /**
     * A fresh random UUID on every initializeAWSConnection call, so each connection presents a new
     * MQTT client id.
     */
    String clientId;
    String keystorePath;
    String keystoreName;
    String keystorePassword;
    KeyStore clientKeyStore = null;
    CognitoCredentialsProvider credentialsProvider;

    String certificateId;

    /**
     * Created with no Looper argument, so it binds to the thread that creates this DeviceManager;
     * timer runs are posted through it so status requests run on that thread and not on the timer
     * thread.
     */
    final Handler handler = new Handler();
    Timer timer;
    TimerTask timerTask;
    private boolean isRequestMade;
    private boolean isDevicesFetched;
    /**
     * These two flags are both true only between a parsed device list and logOut;
     * parseReceivedDevicesFromJSON sets both and logOut clears both.
     */
    private boolean mDeviceListRequestHasbeenMade = false;
    private boolean mDeviceListResponseWasReceived = false;

    /**
     * True only when a request was marked and a response recorded;
     * setFailedToReceiveDeviceListResponse turns it false again without touching the request flag.
     */
    public boolean haveWeRequestedDevicesAndReceivedASuccessfulResponse(){
        return mDeviceListRequestHasbeenMade && mDeviceListResponseWasReceived;
    }

    public void setMadeRequestForDevices(){
        mDeviceListRequestHasbeenMade = true;
    }

    public void setReceivedSuccessfulDeviceListResponse(){
        mDeviceListResponseWasReceived = true;
    }

    /**
     * Clears only the response flag, so a later success call is enough to make the combined check
     * true again.
     */
    public void setFailedToReceiveDeviceListResponse(){
        mDeviceListResponseWasReceived = false;
    }

    public DeviceManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the shared instance; the context from the first call is the one kept, and
     * contexts passed on later calls are ignored.
     */
    public synchronized static DeviceManager getInstance(Context context) {
        if (mDeviceManager == null) {
            mDeviceManager = new DeviceManager(context);
        }
        return mDeviceManager;
    }

    // ------------------------------------------------------------- //
    // Amazon AWS Connection
    // ------------------------------------------------------------- //

    public void initializeAWSConnection() {
        // MQTT Client - Initialize the AWS Cognito credentials provider
        clientId = UUID.randomUUID().toString();
        // The Cognito credentials obtained here are kept and handed to mqttManager.connect in
        // connectToAWS.
        credentialsProvider = CognitoSyncClientManager.getCredentialsProvider();
        // MQTT Client
        // Set up as a mqttManager with the region
        Region region = Region.getRegion(MY_REGION);
        Log.d(TAG, "aws region ---- " + region);

        mqttManager = new AWSIotMqttManager(clientId, region, "data");
        // Set keepalive to 10 seconds. Will recognize disconnects more quickly but will also send
        // MQTT pings every 10 seconds.
        mqttManager.setKeepAlive(10);

        // Set Last Will and Testament for MQTT. On an unclean disconnect (loss of connection)
        // AWS IoT will publish this message to alert other clients.
        AWSIotMqttLastWillAndTestament lwt = new AWSIotMqttLastWillAndTestament("my/lwt/topic",
                "Android client lost connection", AWSIotMqttQos.QOS0);
        mqttManager.setMqttLastWillAndTestament(lwt);
    }


    /**
     * Connects asynchronously: subscription happens in the status callback when Connected arrives,
     * so topics are requested only once the link is up, and again each time the status returns to
     * Connected.
     */
    private void connectToAWS() {
        try {
            mqttManager.connect(credentialsProvider, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
                    Log.d(TAG, "+credentialsProvider1" + status);
                    Log.d(TAG, "+connectToAWS: Status = " + status);
                    Log.d(TAG, "+credentialsProvider2" + credentialsProvider);
                    if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting) {
                    } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                        // Subscribe to all device topics now that we're connected
                        subscribeToTopicsForAllDevices();
                    } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting) {
                        // Reconnecting and ConnectionLost only log the cause when one is given; no
                        // state in this class changes.
                        if (throwable != null) {
                            Log.e(TAG, "Connection error.", throwable);
                        }
                    } else if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost) {
                        if (throwable != null) {
                            Log.e(TAG, "Connection error.", throwable);
                        }

                    }
                }
            });
        } catch (final Exception e) {
            // Exceptions thrown by connect itself, including a missing mqttManager, are logged
            // here and not passed to the caller.
            Log.e(TAG, "Connection error.", e);
        }
    }

    /**
     * Subscribes at QoS 0, which in MQTT means at-most-once delivery; every message is decoded as
     * UTF-8 and handed with its full topic to deliverMqttMessageToChargerObject.
     */
    public void subscribeToMQTTTopic(final String topic) {
        Log.d(TAG, "topic = " + topic);
        try {
            mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0,
                    new AWSIotMqttNewMessageCallback() {
                        @Override
                        public void onMessageArrived(final String topic, final byte[] data) {
                            try {
                                String message = new String(data, "UTF-8");
                                Log.d(TAG, "Message arrived:");
                                Log.d(TAG, "   Topic: " + topic);
                                Log.d(TAG, " Message: " + message);
                                deliverMqttMessageToChargerObject(topic, message);
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "Message encoding error.", e);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "Subscription error.", e);
        }
    }

    public void unsubscribeFromMQTTTopic(final String topic) {
        Log.d(TAG, "unsub topic = " + topic);
        try {
            mqttManager.unsubscribeTopic(topic);
        } catch (Exception e) {
            Log.e(TAG, "Unsubscription error.", e);
        }
    }

    /**
     * The library call takes the message first and the topic second, the reverse of this method's
     * parameters.
     */
    public void publishMqtt(final String topic, final String message) {
        try {
            mqttManager.publishString(message, topic, AWSIotMqttQos.QOS0);

            Log.d(TAG, "PUBLISHING MQTT MESSAGE, TOPIC  : " + topic);
            Log.d(TAG, "PUBLISHING MQTT MESSAGE, MESSAGE: " + message);

        } catch (final Exception e) {
            Log.e(TAG, "Publish error.", e);
        }
    }

    /**
     * Unsubscribes every charger while the connection is still open, then disconnects; failures
     * are logged, not thrown.
     */
    public void disconnectFromAWS() {
        Log.i(TAG, "+disconnectFromAWS");
        unsubFromAllChargers();
        try {
            mqttManager.disconnect();
        } catch (final Exception e) {
            Log.e(TAG, "Disconnect error.", e);
        }
    }

    /**
     * With no parsed chargers the list is empty and nothing is unsubscribed.
     */
    private void unsubFromAllChargers() {
        List<AbstractDevice> deviceList;
        deviceList = getDevicesListForClass(BatteryCharger.class);
        int num_devices = deviceList.size();

        for (int i = 0; i < num_devices; i++) {
            ((BatteryCharger) deviceList.get(i)).unsubscribeFromMqttTopics(this);
        }
    }

    // ------------------------------------------------------------- //
    // END Amazon AWS Connection
    // ------------------------------------------------------------- //

    // ------------------------------------------------------------- //
    // MQTT Communication
    // ------------------------------------------------------------- //

    public void deliverMqttMessageToChargerObject(String topic, String message) {

        // Routes one message, for example topic "AB12/msg/status" gives MAC "ab12" and short topic
        // "msg/status". Any empty or unmatched piece ends the call silently.
        Log.i(TAG, "+deliverMqttMessageToChargerObject");

        String mac = null;
        if (topic == null || topic.length() == 0) {
            return;
        }

        if (message == null || message.length() == 0) {
            return;
        }

        // The extracted MAC is lowercased, and the match below uses equals, so a charger only
        // matches if its stored MAC is lowercase too.
        mac = extractMacAddressFromTopicString(topic);
        if (mac == null || mac.length() == 0) {
            return;
        }

        // No point in continuing if the parsedDevices HashMap is null or empty
        if (parsedDevices == null || parsedDevices.isEmpty()) {
            return;
        }

        //  Extract mac from mqtt topic and look through chargers in parsedDevices find one matching that mac and send the data
        List<AbstractDevice> deviceList;
        // This lookup also sorts the stored charger list by name as a side effect.
        deviceList = getDevicesListForClass(BatteryCharger.class);
        int num_devices = deviceList.size();
        BatteryCharger charger = null;
        // Linear scan; charger is reset to null after each miss so it is null when no charger
        // matches, and with duplicate MACs the first charger in name order wins.
        for (int i = 0; i < num_devices; i++) {
            charger = (BatteryCharger) deviceList.get(i);
            if (charger.getMacAddress().equals(mac)) {
                //If we've found the right charger, exit the loop
                break;
            }
            //If we have reached the end of the loop without finding a matching charger, then set the charger object to null.
            charger = null;
        }

        //No point continuing if we can't find the correct charger
        if (charger == null) {
            return;
        }


        //Get the part of the topic that follows the mac address
        String shortTopic = extractTopicStringWithoutMac(topic);
        if (shortTopic == null || shortTopic.length() == 0) {
            return;
        }

        // Any message for a known charger with a non-empty suffix refreshes its last-received
        // time, even when the suffix matches none of the three handled topics.
        charger.updateLastMessageReceivedTime();

        // Suffixes are compared exactly after lowercasing; anything else is dropped, and only
        // status messages refresh the screens.
        if (shortTopic.equals("msg/alert")) {
            charger.onAlertMessageReceived(message);
        } else if (shortTopic.equals("msg/status")) {
            charger.onStatusMessageReceived(message);
            updateListeningScreens(charger);
        } else if (shortTopic.equals("msg/updates/ackpids")) {
            charger.onAckPidsReceived(this,message);
        }
    }

    // Home screen to notify when a status message arrives for any charger.
    private HomeScreenActivity mHomeScreenActivity;

    // Detail screen to notify when a status message arrives for the charger it shows.
    private IDeviceDetailUpdate mDetailActivity;

    /**
     * Notifies the home screen for every status message, and the detail screen only when it
     * reports showing this charger.
     */
    public void updateListeningScreens(BatteryCharger charger) {
        //If we have an activity to update
        if (mHomeScreenActivity != null) {
            mHomeScreenActivity.updateWhenMqttMessageArrives();
        }
        if (mDetailActivity != null && mDetailActivity.isForThisCharger(charger)) {
            mDetailActivity.updateWhenMqttMessageArrives();
        }
    }

    /**
     * Takes the text before the first '/' and lowercases it, so "AB12/msg/status" gives "ab12"; a
     * topic starting with '/' gives an empty string, and one with no '/' gives null.
     */
    private String extractMacAddressFromTopicString(String topic) {
        if (topic == null || topic.length() == 0) {
            return null;
        }

        String mac = null;
        int parsedIndex = topic.indexOf('/');
        if (parsedIndex == -1) {
            return null;
        }
        mac = topic.substring(0, parsedIndex);

        if (mac != null) {
            mac = mac.toLowerCase();
        }
        return mac;
    }

    /**
     * Takes everything after the first '/' and lowercases it, so "AB12/Msg/Status" gives
     * "msg/status" and "AB12/" gives an empty string.
     */
    private String extractTopicStringWithoutMac(String topic) {
        if (topic == null || topic.length() == 0) {
            return null;
        }

        String shortTopic = null;
        int parsedIndex = topic.indexOf('/');
        if (parsedIndex == -1) {
            return null;
        }
        parsedIndex++;
        shortTopic = topic.substring(parsedIndex, topic.length());

        if (shortTopic != null) {
            shortTopic = shortTopic.toLowerCase();
        }
        return shortTopic;
    }

    // ------------------------------------------------------------- //
    // END MQTT Communication
    // ------------------------------------------------------------- //

    // ------------------------------------------------------------- //
    // Initial Discovery
    // ------------------------------------------------------------- //
    public void parseReceivedDevicesFromJSON(JSONArray devicesArray) {

        // Throw out the prior devices list and create new one
        if (!parsedDevices.isEmpty()) {
            // The map is replaced, not cleared, so lists handed out earlier by
            // getDevicesListForClass keep the old devices; this happens before the null check, so
            // a null array also empties the registry.
            parsedDevices = new HashMap<Class<? extends AbstractDevice>, List<AbstractDevice>>();
        }

        // A null array returns without setting the request and response flags.
        if (devicesArray == null) {
            return;
        }

        List<AbstractDevice> charger_devices_list = new ArrayList<AbstractDevice>();
        AbstractDevice charger = null;

        int length = devicesArray.length();
        JSONObject nextObject = null;
        // Each element becomes a BatteryCharger; an element that is not a JSON object makes
        // getJSONObject throw, and that element alone is skipped while the rest still parse.
        for (int i = 0; i < length; i++) {
            try {
                nextObject = devicesArray.getJSONObject(i);
                if (nextObject != null) {
                    charger = new BatteryCharger(nextObject);
                    charger_devices_list.add(charger);
                }
            } catch (JSONException e) {
                System.err.println("Error parsing JSON array from ThingLogix: " + e);
            }
        }

        if (!charger_devices_list.isEmpty()) {
            // Stored only when at least one charger parsed, so an all-failed array leaves the key
            // absent.
            parsedDevices.put(BatteryCharger.class, charger_devices_list);
        }

        //Set the field to indicate that we have completed requesting and receiving
        //a list of the available devices.
        mDeviceListRequestHasbeenMade = true;
        // Both flags are set even when no device parsed, as long as the array was not null.
        mDeviceListResponseWasReceived = true;
    }

    // ------------------------------------------------------------- //
    // END Initial Discovery
    // ------------------------------------------------------------- //

    // ------------------------------------------------------------- //
    // MQTT Topic Subs, Heartbeat Requests
    // ------------------------------------------------------------- //

    public void connectToAwsAndSubscribeToTopicsForAllDevices() {
        //  Initalize AWS connection and connect
        initializeAWSConnection();
        // Each call builds a new client id and manager before connecting; subscriptions follow
        // from the Connected callback, not from this method.
        connectToAWS();
    }

    // Given device manager, send it to all device objects so they can set up their subs to mqtt topics
    public void subscribeToTopicsForAllDevices() {
        // Each charger chooses and subscribes its own topics through this manager's
        // subscribeToMQTTTopic.
        List<AbstractDevice> deviceList;
        deviceList = getDevicesListForClass(BatteryCharger.class);
        int num_devices = deviceList.size();
        for (int i = 0; i < num_devices; i++) {
            ((BatteryCharger) deviceList.get(i)).subscribeToTopics(this);
        }
    }

    /**
     * Runs from the periodic timer through the handler and may also be called directly; each
     * charger gets this manager for its own request.
     */
    public void requestStatusUpdateNowForAllDevices() {
        Log.i(TAG, "+requestStatusUpdateNowForAllDevices");
        List<AbstractDevice> deviceList;
        deviceList = getDevicesListForClass(BatteryCharger.class);
        int num_devices = deviceList.size();
        for (int i = 0; i < num_devices; i++) {
            ((BatteryCharger) deviceList.get(i)).requestStatusUpdateNow(this);
        }
    }

    // ------------------------------------------------------------- //
    // END MQTT Topic Subs, Heartbeat Requests
    // ------------------------------------------------------------- //

    // ------------------------------------------------------------- //
    // Current Devices
    // ------------------------------------------------------------- //

    public List<AbstractDevice> getDevicesListForClass(Class<? extends AbstractDevice> deviceClass) {
        // Returns the stored list itself, not a copy, so callers share it and see later sorts; an
        // unknown class gives a new empty list that is not stored.
        final List<AbstractDevice> deviceList = parsedDevices.get(deviceClass);

        if (deviceList != null) {
            // Sorted in place on every call with String.compareTo, which is case-sensitive: "Zeta"
            // sorts before "alpha".
            Collections.sort(deviceList, new Comparator<AbstractDevice>() {
                                 public int compare(AbstractDevice o1,
                                                    AbstractDevice o2) {
                                     return o1.getmDeviceName().compareTo(o2.getmDeviceName());
                                 }
                             }
            );

            return deviceList;

        } else {
            return new ArrayList<AbstractDevice>();
        }
    }

    public void setHomeScreenActivity(HomeScreenActivity homeScreenActivity) {
        this.mHomeScreenActivity = homeScreenActivity;
    }

    /**
     * After this, status messages no longer notify any home screen.
     */
    public void clearHomeScreenActivity() {
        this.mHomeScreenActivity = null;
    }

    public void setDetailActivity(IDeviceDetailUpdate detailActivity) {
        this.mDetailActivity = detailActivity;
    }

    /**
     * After this, status messages no longer notify any detail screen.
     */
    public void clearDetailActivity() {
        this.mDetailActivity = null;
    }
    // ------------------------------------------------------------- //
    // END Current Devices
    // ------------------------------------------------------------- //

    // ------------------------------------------------------------- //
    // Periodic Timer
    // ------------------------------------------------------------- //

    public synchronized void startPeriodicUpdate() {
        // Calling again while a timer exists does nothing, because startTimer only acts when timer
        // is null.
        startTimer();
    }

    private void startTimer() {
        // A new Timer and TimerTask are made on every start, since a cancelled Timer cannot
        // schedule again.
        if (timer == null) {
            Log.i(TAG, "Starting new timer");
            //set a new Timer
            timer = new Timer("MQTT Status Update Now");

            //initialize the TimerTask's job
            initializeTimerTask();

            //schedule the timer, the first run will happen after 5 seconds and then the task will be repeated every 10 seconds
            timer.schedule(timerTask, 5000, PERIODIC_TIME_DELAY);
        }
    }

    public void stopPeriodicUpdate() {
        // After stopping, a run that the timer already posted to the handler can still execute.
        stoptimertask();
    }

    private void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            Log.i(TAG, "Stopping timer");
            // cancel stops future runs and purge drops cancelled tasks from the timer's queue.
            timer.cancel();
            timer.purge();
            // Reset to null so the next startTimer creates a fresh Timer instead of skipping.
            timer = null;
        }
    }

    private void initializeTimerTask() {
        // run executes on the timer's own thread and only posts to the handler, so the status
        // requests run on the handler's thread.
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        requestStatusUpdateNowForAllDevices();
                    }
                });
            }
        };
    }
    // ------------------------------------------------------------- //
    // END Periodic Timer
    // ------------------------------------------------------------- //

    // ------------------------------------------------------------- //
    // Logout Clean Up
    // ------------------------------------------------------------- //

    public void logOut() {
        // The timer stops before disconnecting so the periodic task posts no new status requests
        // while the connection is torn down.
        stopPeriodicUpdate();
        disconnectFromAWS();

        //Set the fields that allow the program to know whether a device list request
        //was made and received to false.
        mDeviceListRequestHasbeenMade = false;
        // Only the flags are reset; parsedDevices keeps the old devices until the next parse.
        mDeviceListResponseWasReceived = false;
    }
    // ------------------------------------------------------------- //
    // END Logout Clean Up
    // ------------------------------------------------------------- //
}
