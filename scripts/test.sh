#!/bin/bash
# Builds the plug-in and runs its tests inside an Eclipse workbench (under Xvfb), against the
# stand-in Profile host of stubs/, on a clean checkout: installs what it needs first.
# Set SKIP_INSTALL=1 to skip the apt-get step.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
[ -n "$SKIP_INSTALL" ] || scripts/install-deps.sh
scripts/prepare-eclipse.sh
mvn -q -f releng/pom.xml -pl ../stubs,.. -am package -DskipTests
scripts/start-host.sh
. .host/host.env
trap 'kill $(cat .host/host.pid) 2>/dev/null; rm -f .host/host.pid' EXIT
xvfb-run -a -s "-screen 0 1400x900x24" mvn -f releng/pom.xml verify -Dprofile.host.port="$PROFILE_HOST_PORT"
