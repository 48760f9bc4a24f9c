#!/usr/bin/env bash
# Runs the given command with every stand-in up, then stops them (by process id) and passes on
# the command's exit code.
cd "$(dirname "$0")/.."
bash stubs/up.sh || { bash stubs/down.sh; exit 1; }
"$@"
rc=$?
bash stubs/down.sh
exit $rc
