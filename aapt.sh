#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (their classes go to target/classes), links
# src/main/res with the libraries' res through Debian's aapt against framework-res (API 29), writes
# R for the app and for each library package into target/gen, and the config Robolectric reads.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p $t/classes/com/android/tools $t/gen
S=() P=rallarel.wallpaper.bullet
for f in $t/aar/*.aar; do
  d=$t/aar/$(basename $f .aar)
  [ -d $d ] || { unzip -qo $f -d $d; [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes; }
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
# framework-res 29 lacks android:lStar (API 31), which androidx.core declares; it is left out.
# This aapt knows no <id> tag: such ids are written as items.
sed -i '/<attr name="android:lStar"\/>/d' $t/aar/core-*/res/values/values.xml
sed -i 's/<id name=/<item type="id" name=/' $t/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen --extra-packages ${P#*:} -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $PWD/src/main/AndroidManifest.xml $t/app.ap_ rallarel.wallpaper.bullet > $t/classes/com/android/tools/test_config.properties
