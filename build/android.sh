#!/usr/bin/env bash
# Does for Maven what the Android build would: unpacks each AAR that the dependency plugin copied
# to TARGET/aars, puts its classes into TARGET/classes, compiles the app's resources with the AARs'
# through Debian's aapt (R.java for the app and for each library package that reads its own R, and
# the resources apk), and tells Robolectric where they are.
# Usage: android.sh TARGET JAVA_HOME RES_DIR... (the first RES_DIR that holds a resource wins)
set -euo pipefail
target=$1
jar=$2/bin/jar
shift 2
res=()
for dir in "$@"; do res+=(-S "$PWD/$dir"); done
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
    out=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$out"
    (cd "$out" && "$jar" xf "$aar")
    if [ -f "$out/classes.jar" ]; then (cd "$target/classes" && "$jar" xf "$out/classes.jar"); fi
    if [ -n "$(ls -A "$out/res" 2>/dev/null)" ]; then res+=(-S "$out/res"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$PWD/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:com.daimajia.slider.library \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" "${res[@]}"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru.talvirix.angela
CONFIG
