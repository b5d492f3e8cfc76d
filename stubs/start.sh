#!/usr/bin/env bash
# Starts the replacement servers of the teacher app on 127.0.0.1 (stops earlier ones first):
#   - the school interface server + weather API stand-in (stubs/server/k12server.py), port K12_PORT (18080)
#   - prosody (XMPP) with stubs/prosody/prosody.cfg.lua, port 15222, VirtualHost im.example,
#     one account per seed teacher (password = md5 hex of the login password) and parent (password 123456)
# State (pid files, logs, uploads): stubs/.run/ and K12_PROSODY_DIR (/tmp/k12ter-prosody).
set -euo pipefail
cd "$(dirname "$0")"
bash ./stop.sh >/dev/null 2>&1 || true

RUN="$PWD/.run"
export K12_PORT="${K12_PORT:-18080}"
export K12_PROSODY_DIR="${K12_PROSODY_DIR:-/tmp/k12ter-prosody}"
export K12_UPLOAD_DIR="$RUN/upload"
CFG="$PWD/prosody/prosody.cfg.lua"
rm -rf "$RUN" "$K12_PROSODY_DIR"
mkdir -p "$RUN" "$K12_UPLOAD_DIR" "$K12_PROSODY_DIR"

# interface server
setsid python3 server/k12server.py >"$RUN/server.log" 2>&1 </dev/null &
echo $! >"$RUN/server.pid"

# XMPP accounts from the seed: "user password" lines
python3 - seed.json >"$RUN/accounts" <<'PY'
import hashlib, json, sys
seed = json.load(open(sys.argv[1], encoding="utf-8"))
for t in seed["teachers"]:
    print(t["id"], hashlib.md5(t["password"].encode()).hexdigest())
for s in seed["students"]:
    if s["memberId"]:
        print(s["memberId"], "123456")
PY
while read -r user pass; do
    prosodyctl --config "$CFG" register "$user" im.example "$pass" >>"$RUN/prosodyctl.log" 2>&1
done <"$RUN/accounts"
prosody --config "$CFG" -D >>"$RUN/prosodyctl.log" 2>&1

# wait (bounded) until both ports accept connections
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for _ in $(seq 1 60); do
    if port_open "$K12_PORT" && port_open 15222; then
        echo "started: interface server http://127.0.0.1:$K12_PORT/ , prosody 127.0.0.1:15222 (im.example)"
        exit 0
    fi
    sleep 0.5
done
echo "servers did not come up; see $RUN/server.log and $K12_PROSODY_DIR/prosody.err" >&2
exit 1
