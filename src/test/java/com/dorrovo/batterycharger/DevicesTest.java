/*
 * Runs the app's charger and monitor features end to end under Robolectric with native graphics.
 * Devices are registered through RegisterChargerRequester or the add screens, HomeScreenActivity
 * opens from the signed-in intent, and the tests drive its list, swipes, dialogs, detail screens
 * and charge switch. Network calls, MQTT messages and worker threads run for real, so most checks
 * poll with waitUntil, which advances the main looper and sleeps between tries for up to thirty
 * seconds. Evidence comes from views, DeviceManager's device list, the dialog and toast shadows,
 * the request log at TestAccounts.LOG, the charger log file, and an MQTT bench client. The fields
 * homeIntent, home and detail pass state between helpers, so signIn must come before openHome, and
 * openHome before any helper that reads home.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.cognitoauth.devauth.CognitoSyncClientManager;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.dorrovo.FoundryCustomerSideVStageClient;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.rest.RegisterChargerRequester;
import com.dorrovo.batterycharger.view.ChargerProgressBar;
import com.dorrovo.batterycharger.view.DetailChargerProgressBar;
import com.galneren.smartcharger.R;
import com.valvaro.smartcharger.BatteryChargerApplication;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chargers and monitors end to end (jobs 10-16) against the Foundry, MQTT and charger stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {

    /**
     * Used both for each new account and for its login.
     */
    private static final String PASSWORD = "Secret12";
    private final BatteryChargerApplication app = (BatteryChargerApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by signIn and read by openHome, which fails if signIn has not run.
     */
    private Intent homeIntent;
    private ActivityController<HomeScreenActivity> home;
    /**
     * Set by openDetail, so a test can pause and destroy the detail screen before going back to
     * Home.
     */
    private ActivityController<? extends Activity> detail;
    /**
     * Opened only by bench() and closed in tearDown; tests that never call bench() leave it null.
     */
    private MqttClient bench;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        if (bench != null) {
            bench.disconnect();
            bench.close();
        }
    }

    @Test
    public void homeListsTheDevicesByNameOrSaysThereAreNone() throws Exception {
        signIn();
        openHome();
        // A new account has no devices, so the list shows its empty text.
        waitUntil("the no-device text", () -> shown(R.id.no_device_text));
        register("SC20", "Garage");
        register("SC30", "Boat");
        // Pausing and resuming makes Home fetch the list again, which picks up the two devices
        // registered after it opened.
        home.pause().resume();
        // Boat is expected first although it was registered second. The expected orders in this
        // class always put the names in alphabetical order.
        waitUntil("both devices by name", () -> names().equals(List.of("Boat", "Garage")));
        assertFalse(shown(R.id.no_device_text));
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeListingElseTheUserIsLoggedOut() throws Exception {
        signIn();
        // Only log text after this offset is counted, so requests from the sign-in above are
        // ignored.
        int logStart = standInLog().length();
        // A token received in the year 2000 is long expired, so the next list fetch must refresh
        // it first.
        app.getUserDetails().setTimeWhenThingLogixAccessTokenExpiresInReceived("2000-01-01T00:00:00+0000");
        openHome();
        // Home asks twice (on attach and on resume): both refreshes, sign-ins and fetches end first.
        waitUntil("the list after the refreshes", () -> {
            String log = standInLog().substring(logStart);
            int refreshes = occurrences(log, "/refreshauthenticationtoken -> 200");
            // Every refresh must be followed by its own token sign-in, and at least as many list
            // fetches must have happened. For example, two refreshes need exactly two sign-ins and
            // two or more fetches.
            return refreshes > 0 && occurrences(log, "/tokensignin?") == refreshes
                    && occurrences(log, "/foundry/devices?") >= refreshes && shown(R.id.no_device_text);
        });
        assertFalse(app.getUserDetails().isThingLogixAccessTokenExpired());

        app.getUserDetails().setTimeWhenThingLogixAccessTokenExpiresInReceived("2000-01-01T00:00:00+0000");
        // With the refresh token cleared, the expired token cannot be renewed, so resuming Home
        // must log the user out.
        app.getUserDetails().setSearsSSORefreshToken("");
        home.pause().resume();
        assertEquals(LoginActivity.class.getName(), AppTestSupport.following(home.get()).getComponent().getClassName());
        // Logging out clears the user details held on the application.
        assertNull(app.getUserDetails());
    }

    @Test
    public void statusRequestsGoOutOnTheTimerAndStatusAndAlertsReachHomeAndTheCharger() throws Exception {
        signIn();
        String serial = register("SC20", "Garage");
        openHome();
        // The row's status text turns to the charging string only after a live status arrives for
        // the device.
        waitUntil("live status on the row", () -> rowStatus(0).equals(app.getString(R.string.charging_progress_circle)));
        String mac = device(serial).getMacAddress();
        // The charger log marks each message the charger received with "<- ". Finding the status
        // command shows that the request went out over MQTT.
        assertTrue(chargerLog().contains("<- " + mac + "/cmd/status"));
        waitUntil("the ring redrawn at the status' percentage", () -> {
            ChargerProgressBar ring = row(0).findViewById(R.id.device_progress);
            // The ring must show the percentage from the device model and must have been
            // invalidated, so it is redrawn with that value.
            return ring.getPercentage() == device(serial).getmChargerPercentage() && shadowOf(ring).wasInvalidated();
        });

        // Publishing a temperature of 85 on the device's sim topic changes the charger itself. The
        // app should then see the alert through its own MQTT traffic.
        bench().publish(mac + "/sim", "{\"chargeTemperature\":85}".getBytes(StandardCharsets.UTF_8), 0, false);
        // Both the temperature and the stop flag must reach the model before the row is checked.
        waitUntil("the alert", () -> device(serial).getmChargeTemperature() == 85 && device(serial).getmChargerStop());
        // The stopped text on the row appears only with the status that follows the alert.
        waitUntil("the next status", () -> rowStatus(0).equals(app.getString(R.string.stopped_charging_progress_circle)));
    }

    @Test
    public void theDetailScreensShowWhatTheLastStatusSaid() throws Exception {
        signIn();
        String charger = register("SC21", "Garage");
        String monitor = register("SC30", "Boat");
        // The map is keyed by the MAC address, the part of the topic before its first slash. It is
        // concurrent because the MQTT callback thread writes it while the test thread reads it.
        Map<String, JSONObject> last = new ConcurrentHashMap<>();
        // The subscription is made before Home opens, so the statuses that Home's requests trigger
        // are caught.
        bench().subscribe("+/msg/status", (topic, message) ->
                last.put(topic.substring(0, topic.indexOf('/')), new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8))));
        openHome();
        waitUntil("both online", () -> online(0) && online(1));
        // Rows follow the names, so row 1 is the Garage charger and row 0 the Boat monitor.
        Activity chargerDetail = openDetail(1);
        assertTrue(chargerDetail instanceof DetailActivity);
        waitUntil("the charger's last status", () -> showsStatus(chargerDetail, last.get(device(charger).getMacAddress())));

        // Home is resumed by hand after the detail screen is destroyed, just as returning from it
        // would resume Home.
        detail.pause().stop().destroy();
        home.resume();
        waitUntil("both online again", () -> online(0) && online(1));
        Activity monitorDetail = openDetail(0);
        assertTrue(monitorDetail instanceof MonitorDetailActivity);
        waitUntil("the monitor's last status", () -> showsStatus(monitorDetail, last.get(device(monitor).getMacAddress())));
    }

    @Test
    public void chargingIsSwitchedOffAndOnFromTheDetailScreen() throws Exception {
        signIn();
        String serial = register("SC20", "Garage");
        openHome();
        waitUntil("live status", () -> rowStatus(0).equals(app.getString(R.string.charging_progress_circle)));
        String mac = device(serial).getMacAddress();
        DetailChargerProgressBar bar = openDetail(0).findViewById(R.id.custom);
        // The status requests counted so far; the detail screen must send one more of its own.
        int asked = count("<- " + mac + "/cmd/status");
        waitUntil("the detail screen's own status request", () -> count("<- " + mac + "/cmd/status") > asked);

        tapSwitch(bar);
        // The switch shows a progress dialog, which must close once the charger confirms the new
        // state.
        ProgressDialog stopping = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil("charging stopped", () -> !stopping.isShowing() && bar.getStatus().equals(app.getString(R.string.stopped_charging_progress_circle)));
        assertTrue(device(serial).getmChargerStop());
        // The log shows the exact command and payload that the switch sent to the charger.
        assertTrue(chargerLog().contains("<- " + mac + "/cmd/updates/pids {\"SetBatteryChargeState\":\"0\"}"));

        tapSwitch(bar);
        ProgressDialog starting = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil("charging again", () -> !starting.isShowing() && bar.getStatus().equals(app.getString(R.string.charging_progress_circle)));
        assertFalse(device(serial).getmChargerStop());
    }

    @Test
    public void aChargerAndAMonitorAreAddedFromTheMenu() throws Exception {
        signIn();
        openHome();
        // Menu entries 1 and 2 open the charger and monitor add screens. Each add must end with a
        // success alert.
        String charger = add(1, "SC21", "Garage");
        String monitor = add(2, "SC30", "Boat");
        waitUntil("both on Home", () -> names().equals(List.of("Boat", "Garage")));
        // Each row also shows the serial it was registered with, which ties the Boat row to the
        // monitor.
        assertEquals(monitor, ((TextView) row(0).findViewById(R.id.device_serial)).getText().toString());
        assertEquals(charger, ((TextView) row(1).findViewById(R.id.device_serial)).getText().toString());
    }

    @Test
    public void anEmptyBadOrTakenSerialIsNotRegistered() throws Exception {
        signIn();
        String taken = register("SC20", "Garage");
        openHome();
        // The password is filled in but the serial is left empty, so the app refuses with a toast
        // before any request.
        tapMenu(1);
        type(R.id.chargerpassword, "1234");
        click(R.id.add_charger);
        assertEquals(app.getString(R.string.empty_charger_id), ShadowToast.getTextOfLatestToast());
        // A serial with this prefix instead of SC is expected to be refused with the invalid ID or
        // password reason.
        type(R.id.chargerid, "XY20" + System.nanoTime());
        click(R.id.add_charger);
        AlertDialog bad = alertAfter(null);
        assertEquals("Cannot register device\nInvalid device ID or password", dialogText(bad));
        bad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(R.id.chargerid, taken);
        click(R.id.add_charger);
        // The taken serial gets the same heading with an empty reason after the newline.
        assertEquals("Cannot register device\n", dialogText(alertAfter(bad)));
    }

    /** Each of two quick taps gets its own answer; on a dense screen the alert text is the size its dimension gives. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aSecondTapWhileAMonitorRegistersGetsItsOwnRefusal() throws Exception {
        signIn();
        openHome();
        fill(2, "SC30", "Boat");
        View add = home.get().findViewById(R.id.add_charger);
        // Both taps happen before any answer arrives. The first registers the serial and the
        // second finds it taken, so two alerts are expected in that order.
        add.performClick();
        add.performClick();
        waitUntil("both answers", () -> alertTexts().equals(List.of("Success!", "Cannot register device\n")));
        // The message's text size in pixels must equal the dimension resolved for xhdpi, within
        // 0.01.
        TextView message = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(app.getResources().getDimension(R.dimen.dialog_message_text_size), message.getTextSize(), 0.01f);
    }

    @Test
    public void turningThePhoneWhileAChargerRegistersLeavesTheAnswerToNoGoneScreen() throws Exception {
        signIn();
        openHome();
        fill(1, "SC20", "Garage");
        // The log position before the tap lets awaitAnswer wait for this registration's answer
        // only.
        int from = TestAccounts.logLength();
        home.get().findViewById(R.id.add_charger).performClick();
        home.recreate();
        TestAccounts.awaitAnswer(from, "/foundry/device");
        // No alert of any kind may appear, not even on the recreated Home screen.
        assertEquals(List.of(), alertTexts());
    }

    @Test
    public void aSwipedRowIsRenamedAndAnEmptyNameFallsBackToTheDefault() throws Exception {
        signIn();
        register("SC20", "Garage");
        register("SC30", "Boat");
        openHome();
        waitUntil("the list", () -> names().equals(List.of("Boat", "Garage")));
        // Row 1 is the Garage charger; renamed Workshop, it stays after Boat.
        rename(1, "Workshop");
        waitUntil("the new name", () -> names().equals(List.of("Boat", "Workshop")));
        // An empty name falls back to the device type's default, so the monitor shows as Battery
        // monitor.
        rename(0, "");
        waitUntil("the monitor's default name", () -> names().equals(List.of("Battery monitor", "Workshop")));
        rename(1, "");
        // Once renamed Battery charger, the charger moves ahead of the monitor, in line with the
        // alphabetical order.
        waitUntil("the charger's default name", () -> names().equals(List.of("Battery charger", "Battery monitor")));
    }

    @Test
    public void aSwipedRowIsDeletedFromTheServerAndTheList() throws Exception {
        signIn();
        String serial = register("SC20", "Garage");
        openHome();
        waitUntil("the list", () -> names().equals(List.of("Garage")));
        // The swipe uncovers the row's delete and edit buttons.
        swipeOpen(0).findViewById(R.id.delete).performClick();
        AlertDialog keep = alertAfter(null);
        // The question ends with the row's serial and a question mark.
        assertEquals(app.getString(R.string.dialog_message) + " " + serial + "?", dialogText(keep));
        // The negative answer keeps the device, and the row must slide closed again.
        keep.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("the row closed again", () -> row(0).findViewById(R.id.firstLayer).getTranslationX() == 0);
        assertEquals(List.of("Garage"), names());

        swipeOpen(0).findViewById(R.id.delete).performClick();
        // alertAfter(keep) waits for the new question rather than reusing the one already
        // answered.
        alertAfter(keep).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the no-device text", () -> shown(R.id.no_device_text));
        // Asks the device API directly, with the app's Cognito credentials, for the account's
        // devices. The answer must be an empty list.
        assertTrue(new ApiClientFactory().credentialsProvider(CognitoSyncClientManager.getCredentialsProvider())
                .build(FoundryCustomerSideVStageClient.class).foundryDevicesGet(app.getUserDetails().getFoundryAccountId()).isEmpty());
    }

    /** Charger states 4-11 light their stage, 1 and 2 and a loose battery refuse the switch, 80 degrees is over-temperature, offline greys out. */
    @Test
    public void theChargerDetailScreenShowsEachChargerState() throws Exception {
        // No sign-in here. The device is parsed from JSON, and statuses are delivered straight to
        // DeviceManager, so no network is involved.
        DeviceManager devices = DeviceManager.getInstance(app);
        devices.parseReceivedDevicesFromJSON(new JSONArray("[{\"id\":\"d1\",\"serialNumber\":\"SC20A1\",\"macAddress\":\"a1b2c3d4e5f6\",\"attributes\":{\"name\":\"Garage\"}}]"));
        BatteryCharger charger = (BatteryCharger) devices.getDevicesListForClass(BatteryCharger.class).get(0);
        Intent intent = new Intent(app, DetailActivity.class).putExtra(HomeFragment.SELECTED_OBJECT, charger)
                .putExtra(HomeFragment.DEVICE_ONLINE, true).putExtra("macAddress", charger.getMacAddress());
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        DetailChargerProgressBar bar = screen.findViewById(R.id.custom);
        int[] stages = {R.id.desulfation_textview, R.id.auto_voltage_textview, R.id.soft_start_textview, R.id.bulk_mode_textview,
                R.id.absorption_textview, R.id.monitoring_textview, R.id.float_mode_textview, R.id.mainitain_textview};
        // States 4 to 11 each light one stage, at index state minus 4. For example, state 7 lights
        // bulk_mode_textview, index 3. A time of 135 minutes shows as 02:15 (135 / 60 = 2, 135 %
        // 60 = 15), and 79 degrees still reads as normal.
        for (int state = 4; state <= 11; state++) {
            status(devices, "{\"chargerState\":" + state + ",\"chargerTime\":135,\"chargeTemperature\":79,\"connectedToBattery\":true}");
            assertEquals(app.getString(R.string.charging_progress_circle), bar.getStatus());
            assertEquals("02:15", bar.getTime());
            assertEquals(app.getString(R.string.normal_temperature), ((TextView) screen.findViewById(R.id.battery_temp_value)).getText().toString());
            for (int i = 0; i < stages.length; i++) {
                // Only the stage at index state minus 4 may be visible; all the others must be
                // hidden.
                assertEquals(i == state - 4, screen.findViewById(stages[i]).getVisibility() == View.VISIBLE);
            }
        }
        // In state 1 the switch refuses with the connect-clamps toast, and in state 2 with the
        // reversed-clamps toast.
        status(devices, "{\"chargerState\":1}");
        tapSwitch(bar);
        assertEquals(app.getString(R.string.connect_clamps), ShadowToast.getTextOfLatestToast());
        status(devices, "{\"chargerState\":2}");
        tapSwitch(bar);
        assertEquals(app.getString(R.string.reversed_clamps), ShadowToast.getTextOfLatestToast());
        status(devices, "{\"chargerState\":0,\"connectedToBattery\":false}");
        // Clearing the toasts first ensures the check below sees a toast from this tap, not the
        // one left by state 1.
        ShadowToast.reset();
        tapSwitch(bar);
        assertEquals(app.getString(R.string.connect_clamps), ShadowToast.getTextOfLatestToast());
        // A stopped charger shows the stopped text and a zero time.
        assertEquals(app.getString(R.string.stopped_charging_progress_circle), bar.getStatus());
        assertEquals("00:00", bar.getTime());
        // One degree above the 79 used earlier, this reading must show over-temperature.
        status(devices, "{\"chargeTemperature\":80}");
        assertEquals(app.getString(R.string.over_temperature), ((TextView) screen.findViewById(R.id.battery_temp_value)).getText().toString());

        // The same intent with the online flag false gives the offline status and hides the
        // voltage and every stage.
        DetailActivity offline = Robolectric.buildActivity(DetailActivity.class, intent.putExtra(HomeFragment.DEVICE_ONLINE, false)).setup().get();
        assertEquals(app.getString(R.string.offline), ((DetailChargerProgressBar) offline.findViewById(R.id.custom)).getStatus());
        assertTrue(offline.findViewById(R.id.battery_volt_value).getVisibility() != View.VISIBLE);
        for (int stage : stages) {
            assertTrue(offline.findViewById(stage).getVisibility() != View.VISIBLE);
        }
    }

    // ---- the user's steps ----

    private void signIn() throws Exception {
        homeIntent = TestAccounts.logIn(TestAccounts.newActiveAccount(PASSWORD), PASSWORD);
    }

    /** Registers a device on the signed-in account through the app's own request; returns its serial. */
    private String register(String prefix, String name) throws Exception {
        // The nanoTime suffix makes each serial new; every device uses the same device password.
        String serial = prefix + System.nanoTime();
        assertEquals(0, new RegisterChargerRequester(app).requestRegisterCharger(serial, "1234", name));
        return serial;
    }

    /** Home as it opens after login (a new account lands on its profile), then HOME from the menu. */
    private void openHome() throws Exception {
        home = Robolectric.buildActivity(HomeScreenActivity.class, homeIntent).setup();
        // Idling lets the new account's landing on its profile happen before HOME is chosen from
        // the menu.
        idle();
        tapMenu(0);
    }

    private void tapMenu(int entry) {
        ListView menu = home.get().findViewById(R.id.menu_drawer_listview);
        // Passing the child view as well as the position triggers the list's item click handler as
        // a tap on that row would.
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        idle();
    }

    /** Opens the add screen at this menu entry and fills in a new serial with this prefix, the password and the name; returns the serial. */
    private String fill(int menuEntry, String prefix, String name) {
        tapMenu(menuEntry);
        String serial = prefix + System.nanoTime();
        type(R.id.chargerid, serial);
        type(R.id.chargerpassword, "1234");
        type(R.id.charger_name, name);
        return serial;
    }

    private String add(int menuEntry, String prefix, String name) throws Exception {
        String serial = fill(menuEntry, prefix, name);
        // The alert shown before the click is noted so that alertAfter waits for a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.add_charger);
        AlertDialog done = alertAfter(before);
        assertEquals("Success!", dialogText(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return serial;
    }

    private void rename(int position, String name) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        swipeOpen(position).findViewById(R.id.edit).performClick();
        idle();
        type(R.id.charger_name, name);
        click(R.id.add_charger);
        AlertDialog done = alertAfter(before);
        assertTrue(dialogText(done).startsWith("Successfully edited"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A quick leftward fling across the row, as a finger makes it, until the row slides open: a
     * refresh that lands while the row slides redraws it closed (the list drops a sliding row), and
     * a user then swipes again.
     */
    private View swipeOpen(int position) throws InterruptedException {
        // The fling is retried until the row stays open, because a list refresh can redraw a
        // sliding row closed.
        waitUntil("the row swiped open", () -> {
            ListView list = home.get().findViewById(R.id.device_list_view);
            View row = list.getChildAt(position);
            int[] at = new int[2];
            list.getLocationOnScreen(at);
            // The touch starts 20 px inside the row's right edge at its vertical middle, offset by
            // the list's position on screen.
            float x = at[0] + row.getWidth() - 20, y = at[1] + row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // Down, a 150 px move after 20 ms and the release 300 px left after 40 ms together
            // form a fast leftward fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 150, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 300, y, 0));
            // Half a second of looper time lets the slide animation finish before the offset is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // A negative offset on the first layer means the row has slid open.
            return row(position).findViewById(R.id.firstLayer).getTranslationX() < 0;
        });
        return row(position);
    }

    /** Taps a row and opens the detail screen it starts, Home pausing as it does for a detail screen. */
    private Activity openDetail(int position) throws Exception {
        ListView list = home.get().findViewById(R.id.device_list_view);
        list.performItemClick(list.getChildAt(position), position, position);
        // The row tap only queues the intent; the detail activity is then built from it by hand.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Pausing Home before building the detail screen matches the order a real screen change
        // follows.
        home.pause();
        detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return detail.get();
    }

    /** Taps the middle of the switch where the bar draws it (its track's place is known only once drawn). */
    private static void tapSwitch(DetailChargerProgressBar bar) throws Exception {
        // Drawing once into a bitmap makes the bar compute where it draws the switch, which these
        // private fields then hold.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF track = (RectF) field(bar, "switchBounds");
        // The tap point is the track's centre moved right by half the image width. It is also
        // moved down by the status and percentage spacing plus half the image height.
        float x = track.centerX() + (int) field(bar, "bmpWidth") / 2f;
        float y = track.centerY() + (float) field(bar, "statusSpacing") + (float) field(bar, "percentageSpacing") + (int) field(bar, "bmpHeight") / 2f;
        // A down and an up at the same point make a tap rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void type(int id, String text) {
        ((EditText) home.get().findViewById(id)).setText(text);
    }

    private void click(int id) {
        home.get().findViewById(id).performClick();
        idle();
    }

    // ---- what the screens show ----

    private boolean shown(int id) {
        View view = home.get().findViewById(id);
        // An id missing from the current layout counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private View row(int position) {
        return ((ListView) home.get().findViewById(R.id.device_list_view)).getChildAt(position);
    }

    private String rowStatus(int position) {
        // When the list is hidden, its rows may be stale, so an empty status is returned.
        View row = shown(R.id.device_list_view) ? row(position) : null;
        return row == null ? "" : ((TextView) row.findViewById(R.id.device_status)).getText().toString();
    }

    private boolean online(int position) {
        String status = rowStatus(position);
        // A row counts as online only when it has a status and that status is not the offline
        // text.
        return !status.isEmpty() && !status.equals(app.getString(R.string.offline));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = home.get().findViewById(R.id.device_list_view);
        // Each step checks again that the list is shown, so a hidden list yields no names.
        for (int i = 0; shown(R.id.device_list_view) && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        }
        return names;
    }

    /** The next alert (not a spinner) shown after the given one. */
    private static AlertDialog alertAfter(AlertDialog previous) throws InterruptedException {
        waitUntil("a dialog", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is a subclass of AlertDialog, so spinners are excluded. The dialog
            // must also be a new one and still showing.
            return latest != previous && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text of every alert shown so far, in order. */
    private static List<String> alertTexts() {
        List<String> texts = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Kept in the order shown, so two quick answers can be compared as a list.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                texts.add(dialogText((AlertDialog) dialog));
            }
        }
        return texts;
    }

    private static String dialogText(AlertDialog dialog) {
        // The shadow's view is the message TextView, which the caller reads as plain text.
        return ((TextView) shadowOf(dialog).getView()).getText().toString();
    }

    private boolean showsStatus(Activity screen, JSONObject status) {
        // No status has been heard for this device yet, so the polling tries again.
        if (status == null) {
            return false;
        }
        DetailChargerProgressBar bar = screen.findViewById(R.id.custom);
        int minutes = status.optInt("chargerTime");
        // Compares percentage, voltage with " V" and current with " A", and signal ending in the
        // absolute RSSI and " dBm", so -67 gives " 67 dBm". A monitor skips the time, status and
        // temperature checks, which apply to chargers only.
        return bar.getPercentage() == status.optInt("chargerPercentage")
                && text(screen, R.id.battery_volt_value).equals(status.optString("batteryVoltage") + " V")
                && text(screen, R.id.charger_amp_value).equals(status.optString("chargerCurrent") + " A")
                && text(screen, R.id.signal_strength_textView).endsWith(" " + Math.abs(status.optInt("rssi")) + " dBm")
                && (screen instanceof MonitorDetailActivity
                    || bar.getTime().equals(String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60))
                    && bar.getStatus().equals(app.getString(R.string.charging_progress_circle))
                    && text(screen, R.id.battery_temp_value).equals(app.getString(R.string.normal_temperature)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---- the stand-ins ----

    private BatteryCharger device(String serial) {
        for (AbstractDevice device : DeviceManager.getInstance(app).getDevicesListForClass(BatteryCharger.class)) {
            // Monitors are also found through this BatteryCharger list, as the monitor test shows.
            // An unknown serial fails the test.
            if (((BatteryCharger) device).getSerialNumber().equals(serial)) {
                return (BatteryCharger) device;
            }
        }
        throw new AssertionError("no device " + serial);
    }

    /** A status message from the charger, as the MQTT connection hands it over. */
    private static void status(DeviceManager devices, String json) {
        // The topic carries the MAC address of the device parsed in the state test.
        devices.deliverMqttMessageToChargerObject("a1b2c3d4e5f6/msg/status", json);
        idle();
    }

    /** A bench client on the charger stand-in's broker, to change a charger by hand or listen to it. */
    private MqttClient bench() throws Exception {
        // A nanoTime client ID keeps bench clients apart, and memory persistence keeps nothing on
        // disk.
        bench = new MqttClient("tcp://127.0.0.2:1883", "bench" + System.nanoTime(), new MemoryPersistence());
        bench.connect();
        return bench;
    }

    private static String chargerLog() throws Exception {
        // The whole log is read again on each call, so counts reflect every line written so far.
        return new String(Files.readAllBytes(Paths.get("target/stubs/charger.log")), StandardCharsets.UTF_8);
    }

    private static int count(String line) {
        try {
            // Checked exceptions are wrapped so that the helper can be used inside waitUntil's
            // lambdas.
            return occurrences(chargerLog(), line);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String standInLog() {
        try {
            return new String(Files.readAllBytes(TestAccounts.LOG), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int occurrences(String text, String part) {
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one is the number of
        // matches. For example, "a?b?" split on a quoted "?" gives 3 parts, or 2 matches. Quoting
        // makes "?" literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the object's own class are found, not those of a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void idle() {
        // Runs only tasks already due; delayed ones need the clock advanced, as waitUntil does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the looper, worker threads and stand-ins run until done, for up to 30 s. */
    private static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // Each try advances the looper clock by 100 ms, checks the condition, then sleeps 100 ms
        // of real time for worker threads. The deadline is 30 seconds of wall time.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
