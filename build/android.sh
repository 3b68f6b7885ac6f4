#!/usr/bin/env bash
# Android part of the build: unpacks each AAR (classes onto the class path, res/ to aapt), then
# runs Debian's aapt over the app's res and the AARs' res to make the R classes and the resource
# APK that Robolectric loads, and tells Robolectric where they are.
set -euo pipefail
B="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$B"/aars/*.aar; do
    d="$B/aar/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$B/classes"
        for jar in "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$B/classes"
        done
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" \
    --extra-packages "$extra" -J "$B/generated-sources/r" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jalvotec.jypt
PROPS
