#!/bin/bash
# Starts the stand-in Profile host of stubs/ (see README) on a loopback port, unless it is already
# running, and writes its settings to .host/host.env. Needs the stubs built (mvn package).
# Settings: PROFILE_HOST_PORT (default 19200).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
HOST=$ROOT/.host
mkdir -p "$HOST"
PORT=${PROFILE_HOST_PORT:-19200}
cat > "$HOST/host.env" <<ENV
PROFILE_HOST_PORT=$PORT
PROFILE_HOST_IBS='SCA\$IBS'
PROFILE_HOST_USER=PSLDEV
PROFILE_HOST_PASSWORD=psldev
ENV
. "$HOST/host.env"
if [ -f "$HOST/host.pid" ] && kill -0 "$(cat "$HOST/host.pid")" 2>/dev/null; then
  exit 0
fi
CP=$(ls "$ROOT"/stubs/target/profile-host-stubs-*.jar):$ROOT/lib/h2.jar
nohup java -cp "$CP" sanchez.host.ProfileHost "$PORT" "$HOST/data" "$PROFILE_HOST_IBS" \
  "$PROFILE_HOST_USER" "$PROFILE_HOST_PASSWORD" > "$HOST/host.log" 2>&1 &
echo $! > "$HOST/host.pid"
for i in $(seq 50); do
  grep -q "listening" "$HOST/host.log" && exit 0
  kill -0 "$(cat "$HOST/host.pid")" 2>/dev/null || break
  sleep 0.2
done
cat "$HOST/host.log"; exit 1
