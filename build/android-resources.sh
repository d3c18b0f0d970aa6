#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes beside the app's (the test ones beside the
# tests'), makes R for the app and every library package and the resource apk with Debian's aapt,
# and writes Robolectric's test_config.properties (absolute paths differ per clone).
# Usage: build/android-resources.sh <framework-res.apk>
set -e
t=target; mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(); pkgs=()
for f in $t/aar-files/*/*.aar; do
  a=$t/aars/$(basename $(dirname $f))/$(basename $f .aar); mkdir -p $a; unzip -qo $f -d $a
done
for a in $t/aars/main/*/; do
  [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d $t/classes
  if [ -d $a/res ]; then
    [ -f $a/res/values/values.xml ] && sed -i -E 's|<id name=("[^"]*")/>|<item type="id" name=\1/>|g' $a/res/values/values.xml
    res+=(-S $a/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1))
  fi
done
for a in $t/aars/test/*/; do
  [ -f $a/classes.jar ] && unzip -qo $a/classes.jar -d $t/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $extra
d=$(pwd)
printf 'android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=it.solvatia.rtextractor\n' $d/src/main/AndroidManifest.xml $d/src/main/res $d/src/main/assets $d/$t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
