#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aar, runs aapt over the app's and the AARs' resources
# (R.java for the app and its libraries, and the resource APK), and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-$PWD/target}
aar=$out/aar
res_args=()
for f in "$aar"/*.aar; do
  name=$(basename "$f" .aar)
  [ -d "$aar/$name" ] || unzip -qo "$f" -d "$aar/$name"
  [ -d "$aar/$name/res" ] && [ "$name" != photoview ] && res_args+=(-S "$aar/$name/res")
done
mkdir -p "$out/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" \
  --extra-packages com.pelrotor.eventyalibrary:com.actionbarsherlock:com.facebook.android:com.roomorama.caldroid:com.caldroid:com.viewpagerindicator \
  -F "$out/resources.ap_"
conf=$out/test-classes/com/android/tools
mkdir -p "$conf"
cat > "$conf/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.wellenix
CONF
