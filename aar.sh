#!/bin/sh
# Run by pom.xml (generate-sources) after Maven copied every resolved AAR to target/aar: unpacks each AAR's
# classes into target/classes, compiles the app's res with every AAR's res (aapt v1; -S order = precedence) into
# R.java (the app's package, com.just.agentweb and each AAR's package) and target/resources.ap_, and points
# Robolectric at the manifest and resource package through test_config.properties.
set -eu
cd "$(dirname "$0")"
T=$PWD/target RES="-S src/main/res" PKGS=com.just.agentweb
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir "$d" && x "$a" "$d"
    if [ -f "$d/classes.jar" ]; then x "$d/classes.jar" "$T/classes"; fi
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk $RES -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.wrestling.videos.news.pro.almosar\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
