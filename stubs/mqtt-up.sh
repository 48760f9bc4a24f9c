#!/usr/bin/env bash
# Starts the MQTT stand-ins in the background, from the repo root: mosquitto (stubs/mosquitto.conf)
# for AWS IoT on 127.0.0.2, and the charger stand-in (stubs/charger/ChargerStandIn.java) on its
# plain listener. Their pids are appended to target/stubs/pids, their output goes to
# target/stubs/mosquitto.log and target/stubs/charger.log.
cd "$(dirname "$0")/.."
mkdir -p target/stubs
# Paho and gson, as the project's own dependencies (Maven fetches them on a new machine).
mvn -B -q dependency:build-classpath -DincludeArtifactIds=org.eclipse.paho.client.mqttv3,gson \
    -Dmdep.outputFile=target/stubs/charger-classpath || exit 1
cp=$(cat target/stubs/charger-classpath)
mosquitto -c stubs/mosquitto.conf > target/stubs/mosquitto.log 2>&1 &
echo $! >> target/stubs/pids
java -cp "$cp" stubs/charger/ChargerStandIn.java > target/stubs/charger.log 2>&1 &
echo $! >> target/stubs/pids
for i in $(seq 120); do
    grep -q "connected to" target/stubs/charger.log 2>/dev/null && exit 0
    sleep 0.25
done
echo "the charger stand-in did not connect (target/stubs/charger.log)" >&2
exit 1
