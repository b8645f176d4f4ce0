#!/bin/bash
# Builds the stand-in for XQilla (see xqilla beside this file) as a Debian package named xqilla,
# with Saxon-HE 10.9 from Maven Central, and installs it, so that dpkg lists it as installed.
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(mktemp -d)
mkdir -p "$root/DEBIAN" "$root/usr/bin" "$root/usr/share/xqilla"
"$here/../../mvnw" -B -q -f "$here/../../pom.xml" -N dependency:copy -Dartifact=net.sf.saxon:Saxon-HE:10.9 \
	-DoutputDirectory="$root/usr/share/xqilla" -Dmdep.stripVersion=true
cp "$here/xqilla" "$root/usr/bin/xqilla"
printf 'Package: xqilla\nVersion: 0.0-standin\nArchitecture: all\nMaintainer: Transformation Tools <tt@localhost>\nDescription: stand-in for the XQilla command line, running Saxon-HE\n' > "$root/DEBIAN/control"
dpkg-deb --build --root-owner-group "$root" "$root.deb" > /dev/null
dpkg -i "$root.deb" > /dev/null
rm -rf "$root" "$root.deb"
