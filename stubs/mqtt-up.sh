#!/usr/bin/env bash
# Starts the MQTT stand-ins in the background, from the repo root: mosquitto (stubs/mosquitto.conf)
# for AWS IoT on 127.0.0.2, and the charger stand-in (stubs/charger/ChargerStandIn.java) on its
# plain listener. Their pids are appended to target/stubs/pids, their output goes to
# target/stubs/mosquitto.log and target/stubs/charger.log. Does nothing when already up.
cd "$(dirname "$0")/.."
(exec 3<>/dev/tcp/127.0.0.2/1883) 2>/dev/null && exit 0
mkdir -p target/stubs
m2=$HOME/.m2/repository
cp=$m2/org/eclipse/paho/org.eclipse.paho.client.mqttv3/1.1.0/org.eclipse.paho.client.mqttv3-1.1.0.jar:$m2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
mosquitto -c stubs/mosquitto.conf > target/stubs/mosquitto.log 2>&1 &
echo $! >> target/stubs/pids
java -cp "$cp" stubs/charger/ChargerStandIn.java > target/stubs/charger.log 2>&1 &
echo $! >> target/stubs/pids
