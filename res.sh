#!/usr/bin/env bash
# Unpacks the AARs, compiles all resources with aapt and writes R and Robolectric's config.
set -e
t=target
rm -rf $t/aar-x $t/generated-sources/r; mkdir -p $t/aar-x $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
S=(); P=()
for f in $t/aar/*.aar; do
  n=$(basename "$f" .aar); d=$t/aar-x/$n; mkdir -p $d; (cd $d && unzip -qo "$OLDPWD/$f")
  case "$n" in monitor-*) cls=$t/test-classes;; *) cls=$t/classes;; esac
  [ -f $d/classes.jar ] && (cd $cls && unzip -qo "$OLDPWD/$d/classes.jar" -x 'META-INF/*')
  if [ -d $d/res ]; then
    grep -rl '<id ' $d/res | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    S+=(-S $d/res)
  fi
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
pk=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pk"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lantevan.paipai
P
