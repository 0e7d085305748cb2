#!/bin/bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar, puts their classes
# on the class path, makes R with Debian's aapt and writes the config that Robolectric reads.
set -e
T=$PWD/target
rm -rf "$T/aar-x" && mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/r"
RES=() PKG=()
for a in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  case $d in */androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKG+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" \
  --extra-packages "$(IFS=:; echo "${PKG[*]}")" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" com.sollevik.dxmedication \
  > "$T/test-classes/com/android/tools/test_config.properties"
