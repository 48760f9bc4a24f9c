#!/usr/bin/env bash
# Brings the stand-ins up: makes the certificate for every name in stubs/hosts (once), compiles and
# starts the HTTPS stand-in on 127.0.0.1:443, runs stubs/mqtt-up.sh when present, then waits until
# all of them accept connections. Process ids go to target/stubs/pids (stubs/down.sh stops them).
cd "$(dirname "$0")/.."
D=target/stubs
if [ -s $D/pids ] && xargs kill -0 < $D/pids 2>/dev/null; then
    echo "stand-ins already up"
    exit 0
fi
bash stubs/down.sh
mkdir -p $D
set -e
if [ ! -f $D/truststore.p12 ]; then
    rm -f $D/keystore.p12
    SAN=$(awk '!/^#/ {for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
        -ext "SAN=$SAN,ip:127.0.0.1,ip:127.0.0.2" -keystore $D/keystore.p12 -storetype PKCS12 \
        -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias standin -keystore $D/keystore.p12 -storepass changeit -file $D/cert.pem
    openssl pkcs12 -in $D/keystore.p12 -passin pass:changeit -nodes -nocerts -out $D/key.pem
    keytool -importcert -noprompt -alias standin -file $D/cert.pem -keystore $D/truststore.p12 \
        -storetype PKCS12 -storepass changeit
fi
rm -rf $D/server-classes
javac -nowarn -d $D/server-classes stubs/server/*.java
nohup java -cp $D/server-classes StandIn $D/keystore.p12 > $D/standin.log 2>&1 &
echo $! >> $D/pids
ports="127.0.0.1/443"
if [ -f stubs/mqtt-up.sh ]; then
    bash stubs/mqtt-up.sh
    ports="$ports 127.0.0.2/443 127.0.0.2/1883"
fi
for port in $ports; do
    for i in $(seq 80); do
        (exec 3<>/dev/tcp/$port) 2>/dev/null && break
        [ $i = 80 ] && { echo "no stand-in on $port" >&2; exit 1; }
        sleep 0.25
    done
done
echo "stand-ins up"
