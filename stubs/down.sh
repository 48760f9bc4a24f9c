#!/usr/bin/env bash
# Stops every stand-in process listed in target/stubs/pids (by id) and removes the list.
cd "$(dirname "$0")/.."
P=target/stubs/pids
[ -f $P ] || exit 0
for pid in $(cat $P); do
    kill "$pid" 2>/dev/null
done
for pid in $(cat $P); do
    for i in $(seq 50); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.1
    done
done
rm -f $P
