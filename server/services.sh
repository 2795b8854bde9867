#!/bin/bash
# Local services for Chat for Facebook Pro: prosody, the handshake stub and the vendor component stub.
# Usage: services.sh start|stop|reset   (runtime files in $CFFP_RUN, default /tmp/cffp-run; reset: fresh test accounts)
export CFFP_RUN=${CFFP_RUN:-/tmp/cffp-run}
RUN=$CFFP_RUN ROOT=$(cd "$(dirname "$0")/.." && pwd)
CFG=$ROOT/server/prosody.cfg.lua HPORT=${CFFP_HANDSHAKE_PORT:-8088}

running() { local st; read -r _ _ st _ 2>/dev/null <"/proc/$1/stat" && [ "$st" != Z ]; } # zombies count as gone
alive() { [ -f "$RUN/$1.pid" ] && running "$(cat "$RUN/$1.pid")"; }
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
fail() { echo "services.sh: $1 failed; logs in $RUN" >&2; exit 1; }
waitfor() { # waitfor WHAT COMMAND...
  local what=$1; shift
  for _ in $(seq 100); do "$@" && return; sleep 0.1; done
  fail "$what"
}

start() {
  mkdir -p "$RUN/data" || fail "mkdir $RUN"
  [ -f "$RUN/localhost.crt" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost -keyout "$RUN/localhost.key" -out "$RUN/localhost.crt" >>"$RUN/setup.log" 2>&1 \
    || fail "openssl"
  # the handshake stand-in's certificate; vendor.p12 is the JVM's trust store (password changeit)
  [ -f "$RUN/vendor.p12" ] || { openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=apps.vendor.example \
    -addext subjectAltName=DNS:apps.vendor.example -keyout "$RUN/vendor.key" -out "$RUN/vendor.crt" && openssl pkcs12 \
    -export -in "$RUN/vendor.crt" -inkey "$RUN/vendor.key" -name vendor -passout pass:changeit -out "$RUN/vendor.p12"; } \
    >>"$RUN/setup.log" 2>&1 || fail "openssl (vendor)"
  if ! alive prosody; then prosody --config "$CFG" -F </dev/null >>"$RUN/prosody.out" 2>&1 & fi
  for p in 5222 5223 5347; do waitfor "prosody port $p" listening $p; done
  for u in alice bob; do prosodyctl --config "$CFG" register $u localhost ${u}pw >>"$RUN/setup.log" 2>&1 || fail "register $u"; done
  if ! alive handshake; then
    python3 "$ROOT/stubs/handshake_server.py" --port "$HPORT" </dev/null >>"$RUN/handshake.log" 2>&1 &
    echo $! >"$RUN/handshake.pid"
  fi
  if ! alive vendor; then
    : >"$RUN/vendor.log"
    python3 -u "$ROOT/stubs/vendor_component.py" </dev/null >>"$RUN/vendor.log" 2>&1 &
    echo $! >"$RUN/vendor.pid"
  fi
  waitfor "handshake stub on $HPORT" listening "$HPORT"
  waitfor "vendor component" grep -q connected "$RUN/vendor.log"
}

reset() {
  for u in alice bob; do prosodyctl --config "$CFG" deluser $u@localhost >>"$RUN/setup.log" 2>&1; done
  start
}

stop() {
  for s in vendor handshake prosody; do
    alive $s || continue
    pid=$(cat "$RUN/$s.pid"); kill "$pid"
    for _ in $(seq 50); do running "$pid" || break; sleep 0.1; done
    rm -f "$RUN/$s.pid"
  done
}

case $1 in start|stop|reset) $1 ;; *) echo "usage: $0 start|stop|reset" >&2; exit 2 ;; esac
