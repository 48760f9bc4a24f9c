/*
 * Robolectric tests of DeviceManager that feed it a JSON device list and then MQTT topics and
 * payloads, and check the BatteryCharger objects it keeps. The first test checks which list
 * entries are kept, their order by name, the device type and the lower-cased mac. The second
 * registers a recording IDeviceDetailUpdate and checks which topics change which fields and which
 * ones refresh the screen.
 */
package com.dorrovo.batterycharger.model;

import com.dorrovo.batterycharger.IDeviceDetailUpdate;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How the device list and the devices' MQTT messages become the devices the screens show. */
@RunWith(RobolectricTestRunner.class)
public class BatteryChargerTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty
     * DeviceManager.
     */
    private final DeviceManager devices = new DeviceManager(RuntimeEnvironment.getApplication());

    @Test
    public void theDeviceListKeepsWellFormedEntriesSortedByName() throws Exception {
        // The third entry has no macAddress and is dropped, which is why only two devices remain.
        devices.parseReceivedDevicesFromJSON(new JSONArray("[" + entry("SC20A", "AABBCCDDEEFF", "Garage") + ","
                + entry("SC30B", "112233445566", "Boat") + ",{\"id\":\"x\",\"serialNumber\":\"SC21C\",\"attributes\":{\"name\":\"No mac\"}}]"));
        List<AbstractDevice> list = devices.getDevicesListForClass(BatteryCharger.class);
        assertEquals(2, list.size());
        // Sorted by name, so "Boat" (SC30B) comes before "Garage" (SC20A).
        BatteryCharger monitor = (BatteryCharger) list.get(0);
        BatteryCharger charger = (BatteryCharger) list.get(1);
        assertEquals("Boat", monitor.getmDeviceName());
        // SC30B is read as type 1 and SC20A as type 0.
        assertEquals(1, monitor.getDeviceType());
        assertEquals(0, charger.getDeviceType());
        // The mac was given as AABBCCDDEEFF and is kept lower-cased.
        assertEquals("aabbccddeeff", charger.getMacAddress());
        assertTrue(devices.haveWeRequestedDevicesAndReceivedASuccessfulResponse());

        // An empty array replaces the list rather than merging into it, so no device remains.
        devices.parseReceivedDevicesFromJSON(new JSONArray());
        assertTrue(devices.getDevicesListForClass(BatteryCharger.class).isEmpty());
    }

    @Test
    public void messagesAreRoutedByMacAndReadIntoTheDevice() throws Exception {
        devices.parseReceivedDevicesFromJSON(new JSONArray("[" + entry("SC20A", "aabbccddeeff", "Garage") + "]"));
        BatteryCharger charger = (BatteryCharger) devices.getDevicesListForClass(BatteryCharger.class).get(0);
        List<BatteryCharger> refreshed = new ArrayList<>();
        // Answers true for every charger, so each refresh it is asked about is recorded.
        devices.setDetailActivity(new IDeviceDetailUpdate() {
            public boolean isForThisCharger(BatteryCharger c) {
                refreshed.add(c);
                return true;
            }

            public void updateWhenMqttMessageArrives() {
            }
        });
        // A device counts as offline until its first status message arrives.
        assertFalse(charger.isOnline());

        // The upper-case mac in the topic still reaches the device stored under the lower-case
        // mac.
        devices.deliverMqttMessageToChargerObject("AABBCCDDEEFF/msg/status", "{\"chargerState\":7,\"chargerPercentage\":54,"
                + "\"chargerTime\":92,\"batteryVoltage\":\"13.8\",\"batteryVoltageType\":\"12\",\"chargerCurrent\":\"6.0\","
                + "\"chargeTemperature\":31,\"rssi\":-58,\"connectedToACPower\":true,\"connectedToBattery\":true,\"chargerStop\":false}");
        assertTrue(charger.isOnline());
        assertEquals(7, charger.getChargerState());
        assertEquals(54, charger.getmChargerPercentage());
        assertEquals(92, charger.getmChargerTime());
        assertEquals("13.8", charger.getmBatteryVoltage());
        assertEquals("12", charger.getmBatteryVoltageType());
        assertEquals("6.0", charger.getmChargerCurrent());
        assertEquals(31, charger.getmChargeTemperature());
        assertEquals(-58, charger.getmRssi());
        assertTrue(charger.isConnectedToACPower() && charger.isConnectedToBattery() && !charger.getmChargerStop());
        assertEquals(List.of(charger), refreshed);

        // A partial status changes only the fields it carries; the voltage stays 13.8.
        devices.deliverMqttMessageToChargerObject("aabbccddeeff/msg/status", "{\"chargerPercentage\":55}");
        assertEquals(55, charger.getmChargerPercentage());
        assertEquals("13.8", charger.getmBatteryVoltage());

        devices.deliverMqttMessageToChargerObject("aabbccddeeff/msg/alert", "{\"alert\":\"OverTemperature\",\"chargeTemperature\":85,\"chargerStop\":true}");
        assertEquals(85, charger.getmChargeTemperature());
        assertTrue(charger.getmChargerStop());
        // An ack carrying SetBatteryChargeState "1" clears the stop flag that the alert set.
        devices.deliverMqttMessageToChargerObject("aabbccddeeff/msg/updates/ackpids", "{\"SetBatteryChargeState\":\"1\"}");
        assertFalse(charger.getmChargerStop());
        // The two status messages refreshed the screen; the alert and the ack did not.
        assertEquals("only status messages refresh the screens", 2, refreshed.size());

        // An unknown mac, a topic without a message part and a payload that is not JSON are each
        // ignored without an exception, so the percentage stays 55.
        devices.deliverMqttMessageToChargerObject("001122334455/msg/status", "{\"chargerPercentage\":1}");
        devices.deliverMqttMessageToChargerObject("aabbccddeeff", "{\"chargerPercentage\":1}");
        devices.deliverMqttMessageToChargerObject("aabbccddeeff/msg/status", "not json");
        assertEquals(55, charger.getmChargerPercentage());
    }

    private static String entry(String serial, String mac, String name) {
        return "{\"id\":\"id-" + serial + "\",\"typeId\":\"charger\",\"serialNumber\":\"" + serial + "\",\"macAddress\":\"" + mac
                + "\",\"attributes\":{\"name\":\"" + name + "\"}}";
    }
}
