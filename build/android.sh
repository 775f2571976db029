#!/bin/bash
# Unpacks the support-library AARs and runs Debian's aapt: R.java for the app and
# each library package, and the resource table Robolectric reads (target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
T="$(realpath -m "${1:-target}")"
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
unpack() { # dir-of-aars classes-dir
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")"); fi
    if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
  done
}
unpack $T/aar $T/classes
unpack $T/test-aar $T/test-classes
rm -rf $T/classes/META-INF $T/test-classes/META-INF
RES=""; PKGS=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
