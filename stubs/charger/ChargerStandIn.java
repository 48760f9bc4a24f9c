// Stands in for the chargers and battery monitors themselves, which talk to the app over AWS IoT
// MQTT (here mosquitto, see stubs/mosquitto.conf). Started by stubs/mqtt-up.sh:
//   java -cp <paho mqttv3 jar>:<gson jar> stubs/charger/ChargerStandIn.java [broker uri]
// It keeps one simulated device per mac address, made on the first message for that mac.
//
// Topics and payloads (JSON):
//   app -> device  <mac>/cmd/status          any payload, e.g. {}      asks for a status now
//   app -> device  <mac>/cmd/updates/pids    {"SetBatteryChargeState":"1"}   "1" charge, "0" stop
//   device -> app  <mac>/msg/updates/ackpids {"SetBatteryChargeState":"1"}   the value now in force
//   device -> app  <mac>/msg/status          {"chargerState":7, "chargerPercentage":54,
//       "chargerTime":92, "batteryVoltage":"13.8", "batteryVoltageType":"12",
//       "chargerCurrent":"6.0", "chargeTemperature":31, "rssi":-58, "connectedToACPower":true,
//       "connectedToBattery":true, "chargerStop":false}
//     chargerState: 0 idle, 1 connect clamps, 2 reversed clamps, 5 auto voltage, 4 desulfation,
//     6 soft start, 7 bulk, 8 absorption, 9 monitoring, 10 float, 11 maintain; chargerTime in
//     minutes to full; batteryVoltageType is the detected battery's nominal volts or "UNKNOWN";
//     chargeTemperature in degrees, 80 and above is over-temperature; rssi in dBm.
//   device -> app  <mac>/msg/alert           {"alert":"OverTemperature", "chargeTemperature":85,
//       "chargerStop":true}   charging is stopped when the temperature reaches 80
//   bench -> device <mac>/sim                any of {"connectedToBattery", "reversedClamps",
//       "connectedToACPower", "chargeTemperature", "chargerPercentage", "rssi"}: what a person
//       would change by hand at the bench (clamps, mains plug, heat, battery).
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChargerStandIn {

    static final int OVER_TEMPERATURE = 80;
    static final long TICK_SECONDS = 2;

    static final class Device {
        final String mac;
        boolean connectedToBattery = true;
        boolean reversedClamps;
        boolean connectedToACPower = true;
        boolean chargeOn = true;
        int percentage;
        int temperature = 25;
        int rssi = -58;
        int ticksCharging;

        Device(String mac) {
            this.mac = mac;
            percentage = 30 + Math.floorMod(mac.hashCode(), 50);
        }

        boolean charging() {
            return chargeOn && connectedToBattery && !reversedClamps && connectedToACPower
                    && temperature < OVER_TEMPERATURE;
        }

        int state() {
            if (!connectedToBattery) return 1;
            if (reversedClamps) return 2;
            if (!charging()) return 0;
            if (ticksCharging == 0) return 5;
            if (percentage < 10) return 4;
            if (percentage < 20) return 6;
            if (percentage < 80) return 7;
            if (percentage < 90) return 8;
            if (percentage < 95) return 9;
            if (percentage < 100) return 10;
            return 11;
        }

        String current() {
            switch (state()) {
                case 7: return "6.0";
                case 8: return "3.0";
                case 4: case 5: case 6: return "2.0";
                case 9: case 10: return "1.0";
                case 11: return "0.5";
                default: return "0.0";
            }
        }

        String voltage() {
            if (!connectedToBattery || reversedClamps) return "0.0";
            double volts = charging() ? 13.2 + percentage * 0.012 : 11.9 + percentage * 0.008;
            return String.format(Locale.ROOT, "%.1f", volts);
        }

        void tick() {
            if (charging()) {
                if (ticksCharging > 0 && percentage < 100) percentage++;
                ticksCharging++;
                if (temperature < 40) temperature++;
            } else {
                ticksCharging = 0;
                // An over-heated battery stays hot until the bench cools it.
                if (temperature > 25 && temperature < OVER_TEMPERATURE) temperature--;
            }
        }

        JsonObject status() {
            JsonObject s = new JsonObject();
            s.addProperty("chargerState", state());
            s.addProperty("chargerPercentage", percentage);
            s.addProperty("chargerTime", charging() ? (100 - percentage) * 2 : 0);
            s.addProperty("batteryVoltage", voltage());
            s.addProperty("batteryVoltageType", connectedToBattery && !reversedClamps ? "12" : "UNKNOWN");
            s.addProperty("chargerCurrent", current());
            s.addProperty("chargeTemperature", temperature);
            s.addProperty("rssi", rssi);
            s.addProperty("connectedToACPower", connectedToACPower);
            s.addProperty("connectedToBattery", connectedToBattery);
            s.addProperty("chargerStop", !chargeOn);
            return s;
        }
    }

    final Map<String, Device> devices = new HashMap<>();
    // Every message and every tick runs on this one thread, so the devices need no locking.
    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    MqttClient client;

    public static void main(String[] args) throws Exception {
        new ChargerStandIn().run(args.length > 0 ? args[0] : "tcp://127.0.0.2:1883");
    }

    void run(String broker) throws Exception {
        client = new MqttClient(broker, "charger-stand-in", new MemoryPersistence());
        client.setCallback(new MqttCallbackExtended() {
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    client.subscribe(new String[] {"+/cmd/status", "+/cmd/updates/pids", "+/sim"});
                    System.out.println("connected to " + serverURI);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

            public void connectionLost(Throwable cause) {
                System.out.println("connection lost: " + cause);
            }

            public void messageArrived(String topic, MqttMessage message) {
                String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                worker.execute(() -> handle(topic, payload));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        // The broker may still be starting: try for about 20 s.
        for (int attempt = 0; ; attempt++) {
            try {
                client.connect(options);
                break;
            } catch (MqttException e) {
                if (attempt == 40) throw e;
                Thread.sleep(500);
            }
        }
        worker.scheduleAtFixedRate(this::tick, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
    }

    void handle(String topic, String payload) {
        System.out.println("<- " + topic + " " + payload);
        int slash = topic.indexOf('/');
        String mac = topic.substring(0, slash).toLowerCase(Locale.ROOT);
        String command = topic.substring(slash + 1);
        Device device = devices.computeIfAbsent(mac, Device::new);
        try {
            if (command.equals("cmd/status")) {
                publish(mac + "/msg/status", device.status());
            } else if (command.equals("cmd/updates/pids")) {
                JsonObject pids = JsonParser.parseString(payload).getAsJsonObject();
                JsonObject ack = new JsonObject();
                if (pids.has("SetBatteryChargeState")) {
                    device.chargeOn = pids.get("SetBatteryChargeState").getAsString().equals("1");
                    ack.addProperty("SetBatteryChargeState", device.chargeOn ? "1" : "0");
                }
                publish(mac + "/msg/updates/ackpids", ack);
            } else if (command.equals("sim")) {
                simulate(device, JsonParser.parseString(payload).getAsJsonObject());
            }
        } catch (RuntimeException e) {
            System.out.println("bad message on " + topic + ": " + e);
        }
    }

    void simulate(Device device, JsonObject change) {
        if (change.has("connectedToBattery")) device.connectedToBattery = change.get("connectedToBattery").getAsBoolean();
        if (change.has("reversedClamps")) device.reversedClamps = change.get("reversedClamps").getAsBoolean();
        if (change.has("connectedToACPower")) device.connectedToACPower = change.get("connectedToACPower").getAsBoolean();
        if (change.has("chargerPercentage")) device.percentage = change.get("chargerPercentage").getAsInt();
        if (change.has("rssi")) device.rssi = change.get("rssi").getAsInt();
        if (change.has("chargeTemperature")) {
            device.temperature = change.get("chargeTemperature").getAsInt();
            if (device.temperature >= OVER_TEMPERATURE) {
                device.chargeOn = false;
                JsonObject alert = new JsonObject();
                alert.addProperty("alert", "OverTemperature");
                alert.addProperty("chargeTemperature", device.temperature);
                alert.addProperty("chargerStop", true);
                publish(device.mac + "/msg/alert", alert);
            }
        }
    }

    void tick() {
        for (Device device : devices.values()) {
            device.tick();
        }
    }

    void publish(String topic, JsonObject body) {
        try {
            client.publish(topic, body.toString().getBytes(StandardCharsets.UTF_8), 0, false);
            System.out.println("-> " + topic + " " + body);
        } catch (MqttException e) {
            System.out.println("publish failed on " + topic + ": " + e);
        }
    }
}
