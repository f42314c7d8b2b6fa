#!/bin/bash
# Starts Eclipse (Debian's 4.26 bundles) with the Profile IDE plug-in, under Xvfb when there is no
# display, and the stand-in Profile host of stubs/ on this machine. Usage: start-eclipse.sh [workspace]
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
WS=${1:-$ROOT/.eclipse/workspace}
RUN=$ROOT/.eclipse/run
[ -d "$ROOT/.eclipse/plugins" ] || "$ROOT/scripts/prepare-eclipse.sh"
(cd "$ROOT" && mvn -q -f releng/pom.xml -pl ../stubs,.. -am package -DskipTests)
"$ROOT/scripts/start-host.sh"

# the plug-in, unpacked as a folder that keeps the libraries PSLLibGen writes under its config/
PLUGIN=$RUN/plugins/com.lanledor.profile.ide
# a fresh configuration: -clean keeps the extension registry of a plug-in given as a folder
rm -rf "$RUN/configuration"
mkdir -p "$PLUGIN" "$RUN/configuration"
(cd "$PLUGIN" && unzip -oq "$ROOT"/target/com.lanledor.profile.ide-*.jar)

BUNDLES=""
for jar in "$ROOT"/.eclipse/plugins/*.jar; do
  name=$(basename "$jar")
  case $name in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) ;;
    org.apache.felix.scr*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) BUNDLES="$BUNDLES,reference:file:$jar@2:start" ;;
    org.eclipse.core.runtime_*) BUNDLES="$BUNDLES,reference:file:$jar@start" ;;
    *) BUNDLES="$BUNDLES,reference:file:$jar" ;;
  esac
done
. "$ROOT/.host/host.env"
cat > "$RUN/customization.ini" <<INI
org.eclipse.urischeme/skipAutoRegistration=true
com.lanledor.profile.ide/com.lanledor.profile.environment.preference=LOCAL|localhost|$PROFILE_HOST_PORT|$PROFILE_HOST_IBS|$PROFILE_HOST_USER|$PROFILE_HOST_PASSWORD;
INI
cat > "$RUN/configuration/config.ini" <<INI
osgi.bundles=reference:file:$PLUGIN${BUNDLES}
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$(ls "$ROOT"/.eclipse/plugins/org.eclipse.osgi_*.jar)
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.pluginCustomization=$RUN/customization.ini
INI

RUNNER=""
[ -n "$DISPLAY" ] || RUNNER="xvfb-run -a -s \"-screen 0 1400x900x24\""
eval $RUNNER java -jar "$(ls "$ROOT"/.eclipse/plugins/org.eclipse.equinox.launcher_*.jar)" \
  -configuration "$RUN/configuration" -data "$WS" -application org.eclipse.ui.ide.workbench \
  -perspective org.eclipse.jdt.ui.JavaPerspective -consoleLog -clean
