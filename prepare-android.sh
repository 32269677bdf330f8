#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to <build>/aar, puts their classes in
# <build>/classes, and links src/main/res with every AAR's res through Debian's aapt: that makes
# the R classes (<build>/generated-sources/r) and the resource table Robolectric loads (<build>/resources.ap_).
# Usage: sh prepare-android.sh <framework-res.apk> <jar tool> [build directory]
set -e
FRAMEWORK="$1"
JAR="$2"
OUT="${3:-target}"
AAR="$OUT/aar"
mkdir -p "$OUT/classes" "$OUT/generated-sources/r"

unpack() { # unpack <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$OLDPWD/$1"); fi
}

RES=""
PKGS=""
for aar in "$AAR"/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  rm -rf "$dir"
  unpack "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$OUT/classes"
  rm -f "$OUT/classes/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ]; then
    for v in "$dir"/res/values*/*.xml; do
      [ -e "$v" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$v"
    done
    RES="$RES -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ ! -f "src/main/java/$(echo "$pkg" | tr . /)/R.java" ]; then
    PKGS="$PKGS:$pkg"
  fi
  rm -f "$aar"
done

ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES $ASSETS \
  -I "$FRAMEWORK" \
  --extra-packages "${PKGS#:}" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
