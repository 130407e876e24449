#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by the pom) where javac and surefire see them,
# and runs Debian's aapt once over the app's res/ and each AAR's res/: R for the app, its two library
# packages and the support libraries, the resource table Robolectric loads (with the boost stand-in in
# stubs/assets as the app's assets), and its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
RES=()
PKGS=com.elneren.lib.applock:com.elneren.lib.generallistview
for aar in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x "META-INF/*" || [ $? = 11 ]; fi
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -A stubs/assets -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/stubs/assets
android_custom_package=com.elmeza.max.cleaner
PROPS
