#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the androidx AARs that Maven copied to
# target/aars, puts their classes in target/classes, and runs Debian's aapt over src/main/res and
# every AAR's res to make R.java and the resource APK that Robolectric loads.
set -eu
cd "$(dirname "$0")"
t=target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aars/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # Spellings this aapt rejects: <id name=…/> and a format on the framework's own attributes
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' {} +
        res+=(-S "$d/res")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$fw" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
