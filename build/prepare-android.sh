#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks
# each AAR that copy-dependencies left in target/aars, puts its classes on the class path
# (test-only AARs on the test class path), and has aapt make R and the resource package that
# Robolectric loads.
#   $1  framework-res.apk to link against
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
target=target
unpacked=$target/aar-unpacked
rm -rf "$unpacked" "$target/generated-sources/r" "$target/merged-assets"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" \
         "$target/generated-sources/r" "$target/merged-assets"

res_args=()
packages=()
for aar in $(find "$target/aars/all" -name '*.aar' | sort); do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$target/aars/main/${aar#$target/aars/all/}" ]; then
        classes=$target/classes
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/merged-assets/"
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    else
        classes=$target/test-classes
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A "$target/merged-assets" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$target/merged-assets
android_custom_package=com.apps.phonebookireland
PROPS
