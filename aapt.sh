#!/usr/bin/env bash
# Called by pom.xml in generate-sources with the resolved AARs as arguments: unpacks each AAR,
# puts its classes on the classpath (target/classes) and makes R with Debian's aapt into target/r.
set -e
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res=() pkgs=()
for a in "$@"; do
  d=target/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  # aapt v1 does not read aapt2's <id name="x"/> shorthand
  if [ -d "$d/res" ]; then
    sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d target/classes
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J target/r -F target/app.ap_
