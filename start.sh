#!/bin/bash
# Starts an Eclipse workbench window with the three plug-ins installed, from the bundles that the
# test run resolved (run the README's test command once first). Needs DISPLAY, e.g. under Xvfb.
set -e
here=$(cd "$(dirname "$0")" && pwd)
config=$(mktemp -d)
cp "$here/elvanor.tests/target/work/configuration/config.ini" "$config/"
exec java -jar ~/.m2/repository/org/eclipse/platform/org.eclipse.equinox.launcher/1.7.0/org.eclipse.equinox.launcher-1.7.0.jar \
	-configuration "$config" -application org.eclipse.ui.ide.workbench -data "${1:-$HOME/tt-workspace}"
