#!/usr/bin/env bash
# Unpacks the support library AARs (classes onto the class path, res/ to aapt) and runs Debian's aapt:
# R for the app, for com.obvanor.hi7.foundation and for each AAR's package, and the resource package
# that Robolectric loads (named in com/android/tools/test_config.properties on the test class path).
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=com.obvanor.hi7.foundation:com.bravobex.studio.client
for scope in main test; do
    [ -d "$target/aar/$scope" ] || continue
    if [ "$scope" = main ]; then out=$target/classes; else out=$target/test-classes; fi
    for aar in "$target/aar/$scope"/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
            done
            touch "$dir/.done"
        elif [ ! -f "$out/.aar-$(basename "$aar")" ]; then
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
            done
        fi
        touch "$out/.aar-$(basename "$aar")"
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages=$packages:$pkg
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.obvanor.hi7.hi7client
PROPS
