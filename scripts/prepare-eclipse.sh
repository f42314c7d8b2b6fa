#!/bin/bash
# Prepares the Eclipse 4.26 bundle folder from Debian's packages (see README): used by the build's
# target platform, by the tests and by scripts/start-eclipse.sh. Usage: prepare-eclipse.sh [folder]
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=${1:-$ROOT/.eclipse/plugins}
J=/usr/share/java
mkdir -p "$OUT"
for jar in /usr/lib/eclipse/plugins/*.jar; do
  case $(basename "$jar") in
    org.eclipse.osgi.services_*|org.eclipse.equinox.console_*) ;;
    *) ln -sf "$jar" "$OUT/" ;;
  esac
done
for name in icu4j jna jna-platform atinject-jsr330-api geronimo-annotation-1.3-spec servlet-api \
    batik-css batik-i18n batik-util batik-gui-util commons-jxpath org.apache.felix.scr xz xml-apis-ext; do
  ln -sf "$J/$name.jar" "$OUT/$name.jar"
done
# Bundles made as copies with a new or fixed manifest: name, version, source jar, packages (prefix)
python3 - "$OUT" <<'PY'
import sys, zipfile
out = sys.argv[1]
J = '/usr/share/java/'
def bundle(name, version, src, prefixes, extra=''):
    zin = zipfile.ZipFile(src)
    entries = [e for e in zin.namelist() if any(e.startswith(p) for p in prefixes)
               and not e.startswith('META-INF/')]
    pkgs = sorted({e.rsplit('/', 1)[0].replace('/', '.') for e in entries if e.endswith('.class')})
    mf = ('Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\n'
          'Bundle-Version: %s\nExport-Package: %s\n%s' % (name, version,
          ','.join('%s;version="%s"' % (p, version) for p in pkgs), extra))
    # manifest lines are limited to 72 bytes: fold them
    folded = ''
    for line in mf.splitlines():
        folded += line[:70] + '\n' + ''.join(' ' + line[i:i + 69] + '\n' for i in range(70, len(line), 69))
    with zipfile.ZipFile('%s/%s_%s.jar' % (out, name, version), 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr('META-INF/MANIFEST.MF', folded)
        for e in entries:
            z.writestr(e, zin.read(e))
bundle('org.eclipse.swt', '3.122.0', J + 'swt4.jar', [''],
       'DynamicImport-Package: org.eclipse.swt.accessibility2\n')
bundle('org.osgi.service.prefs', '1.1.1', J + 'osgi.cmpn.jar', ['org/osgi/service/prefs/'])
bundle('org.osgi.service.event', '1.4.0', J + 'osgi.cmpn.jar', ['org/osgi/service/event/'],
       'Import-Package: org.osgi.framework\n')
bundle('org.osgi.util.promise', '1.1.0', J + 'osgi.cmpn.jar', ['org/osgi/util/promise/', 'org/osgi/util/function/'])
bundle('bcprov', '1.72', J + 'bcprov.jar', ['org/'])
bundle('bcpg', '1.72', J + 'bcpg.jar', ['org/'], 'Require-Bundle: bcprov\n')
PY
echo "Eclipse bundles ready in $OUT"
