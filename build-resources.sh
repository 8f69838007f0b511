#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path (target/classes), links the app's resources
# and theirs with Debian's aapt into one resource table, writes R for the app and every library
# package, and tells Robolectric where the manifest and the compiled resources are.
set -euo pipefail

target=$(realpath "$1")
framework=$2
root=$(pwd)

rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads no short <id name="x"/> in a values file
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --min-sdk-version 21 --target-sdk-version 30 \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" -A "$root/src/main/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=barc.birthremind.birthagecal
EOF
