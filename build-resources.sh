#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, joins their classes into target/classes, makes R and the resource package with
# Debian's aapt, and tells Robolectric where that package and the manifest are.
# Usage: build-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
T=$1
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads no <id name=".."/> in values files
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*")[^>]*/>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" "${res[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=jp.caldelix.improvedva\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
