#!/bin/sh
# Turns the .aar files copied by maven-dependency-plugin into something javac/Robolectric can use:
#  - classes.jar (+ libs/*.jar) of every AAR -> unzipped into target/classes (test AARs -> target/test-classes)
#  - app res + every AAR's res merged by aapt -> R.java for the app and every library package + resource apk
#  - com/android/tools/test_config.properties for Robolectric
# Usage: build-res.sh <basedir> <build dir> <app package>
set -eu
BASE=$1; OUT=$2; PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
X=$OUT/aar/unpacked
rm -rf "$X" "$OUT/generated-sources/r"
mkdir -p "$X" "$OUT/classes" "$OUT/test-classes/com/android/tools" "$OUT/generated-sources/r"
RES="-S $BASE/src/main/res"; PKGS=""
for scope in main test; do
  if [ $scope = main ]; then CP=$OUT/classes; else CP=$OUT/test-classes; fi
  for aar in "$OUT"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CP"; done
    [ $scope = main ] || continue
    [ -d "$d/res" ] && RES="$RES -S $d/res"
    # library R class needed only if the AAR's R.txt lists symbols (or if there is no R.txt)
    if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
# first -S wins: app res, then library res (overlays); ids are shared by all generated R classes
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" $RES \
  -I "$FW" --extra-packages "${PKGS#:}" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
P
