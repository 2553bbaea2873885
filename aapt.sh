#!/bin/sh
# Run by Maven at generate-sources: unpacks the AARs that the dependency plugin copied, puts their classes on the
# class path, runs Debian's aapt over the app's and the libraries' resources (R and target/app.ap_), and writes
# Robolectric's test_config.properties (the resources and the manifest, whose receivers it registers).
set -e
T=target
rm -rf $T/aar-x
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=""
pkgs=""
for scope in compile test; do
  for a in $T/aar/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar-x/$scope/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
    if [ $scope = compile ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res="$res -S $d/res"
      pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/app.ap_
echo "android_resource_apk=$(pwd)/$T/app.ap_" > $T/test-classes/com/android/tools/test_config.properties
echo "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml" >> $T/test-classes/com/android/tools/test_config.properties
