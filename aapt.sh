#!/bin/bash
# Unpacks the AAR dependencies (copied to target/aar by the build), puts their classes into
# target/classes, and compiles the app's resources with theirs: R classes and target/resources.ap_.
# OUT (default target) and GEN (default target/generated-sources/r) may point elsewhere.
set -e
cd "$(dirname "$0")"
OUT=${OUT:-target}
GEN=${GEN:-target/generated-sources/r}
res=(-S src/main/res)
pkgs=
for a in target/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && [ "$OUT" = target ] && (mkdir -p target/classes && cd target/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs${pkgs:+:}$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
# Assets carried by jars (unpacked by the build to target/jar-assets) are the app's assets.
assets=()
[ -d target/jar-assets/assets ] && assets=(-A target/jar-assets/assets)
mkdir -p "$GEN" "$OUT"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$OUT/resources.ap_"
# The app's own Manifest.java (its custom permissions) is in src/main/java: keep aapt's copy out.
rm -f "$GEN/com/obbelor/wisdomeducation/Manifest.java"
