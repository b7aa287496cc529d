#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars, runs aapt over the app's and
# the libraries' resources (R for every package, the resources apk Robolectric loads) and
# puts every library's classes into target/classes.  Called by the pom (generate-sources).
set -euo pipefail
base=$1; target=$2
cd "$target"
mkdir -p aar classes generated-sources/r framework
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  # aapt v1 does not know the <id> tag
  [ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes -x 'META-INF/*'; done
done
[ -f framework/android.apk ] || (cd framework && zip -q -0 android.apk resources.arsc AndroidManifest.xml)
res=(); pkgs=com.ms.asmi.framework
for d in aar/*; do
  # the old support library is there for Glide 3's class checks only: its resources are not linked
  case $d in aar/com.android.support.*|aar/android.arch.*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I framework/android.apk \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -J generated-sources/r -F resources.ap_ --extra-packages "$pkgs"
