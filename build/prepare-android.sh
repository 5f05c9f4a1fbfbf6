#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes into target/classes, makes R (final ids) and target/resources.ap_
# with Debian's aapt, and writes Robolectric's test_config.properties.
set -e
base=$(pwd)
classes="$base/target/classes"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" target/generated-sources/r target/test-classes/com/android/tools
res="" pkgs=""
cd target/aar
for a in *.aar; do
  d=${a%.aar}
  [ -d "$d" ] || { mkdir "$d"; unzip -qo "$a" -d "$d"; }
  # an empty classes.jar (support-v4) makes unzip exit 11
  [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; }
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res="$res -S $base/target/aar/$d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
cd "$base"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework" -S src/main/res $res --extra-packages "${pkgs#:}" -A src/main/assets \
  -J target/generated-sources/r -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.galbevio.icity\n' \
  "$base/src/main/AndroidManifest.xml" "$base/src/main/assets" "$base/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties
