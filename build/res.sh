#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources rewritten
# for Debian's aapt v1), then lets aapt make the R classes and the resource apk that Robolectric reads.
set -eu
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
res="" pkgs=com.selvebex.meditate:com.cssq.sign_utils:com.cssq.tools:com.cssq.ad:com.qq.e
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -f "$d/classes.jar" ]; then
    unzip -q -o "$d/classes.jar" -d "$d/cls"
    if grep -rlq "${pkg//.//}/R\\$" "$d/cls"; then pkgs=$pkgs:$pkg; fi
    cp -r "$d/cls/." "$T/classes/"
  fi
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g' \
      -e 's/"@id\//"@+id\//g' \
      -e 's/<dimen (name="[^"]*")>([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" \1>\2<\/item>/g' {} +
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app-res.apk" \
  --extra-packages "$pkgs"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=www.cslxmmo.superlflashbright
EOF
