#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the androidx AARs that Maven copied to target/aar,
# compiles the app's and the libraries' resources with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; work=$t/aar/work; gen=$t/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" $t/classes $t/test-classes/com/android/tools
res=(); pkgs=()
for aar in $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar); dest=$t/test-classes
  [ -f "$t/aar/main/$name.aar" ] && dest=$t/classes
  d=$work/$name; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt v1 knows neither the <id name=".."/> shorthand nor attributes past API 29, nor -v30+ folders.
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; s# android:lStar="[^"]*"##g; /<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The hand-written R.java stays the app's R.
rm -f "$gen"/com/zenvalio/android/R.java
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zenvalio.android
EOF
