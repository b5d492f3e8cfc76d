#!/usr/bin/env bash
# Stops what stubs/start.sh started: the interface server and our prosody (pid files only;
# a system prosody on 5222 is left alone).
cd "$(dirname "$0")"
PROSODY_DIR="${K12_PROSODY_DIR:-/tmp/k12ter-prosody}"

stop_pid() { # pidfile, word its command line must contain
    [ -f "$1" ] || return 0
    local pid; pid="$(cat "$1")"
    if [ -n "$pid" ] && grep -qa "$2" "/proc/$pid/cmdline" 2>/dev/null; then
        kill "$pid"
        for _ in $(seq 1 20); do [ -d "/proc/$pid" ] || break; sleep 0.25; done
        [ -d "/proc/$pid" ] && kill -9 "$pid"
    fi
    rm -f "$1"
}
stop_pid .run/server.pid k12server
stop_pid "$PROSODY_DIR/prosody.pid" prosody
echo "stopped"
