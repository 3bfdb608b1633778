#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that Maven copied to <target>/aars, puts their
# classes into the class output, and has Debian's aapt write R.java (the app's and each AAR's
# package) and the resource apk that Robolectric loads (test_config.properties points at it).
set -euo pipefail
base=$1
target=$2
exploded=$target/aar
generated=$target/generated-sources/r
mkdir -p "$exploded" "$target/classes" "$generated" "$target/test-classes/com/android/tools"

resources=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$exploded/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${resources[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$generated" \
    --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=it.peltavia.macbeth
PROPERTIES
