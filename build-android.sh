#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AAR dependencies on the class paths,
# makes R.java and the resource package with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
gen=$target/generated-sources/r
work=$target/aar/unpacked
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack_classes() { # aar, folder of classes
    local dir=$work/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

res=(-S src/main/res)
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack_classes "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        # aapt 1 reads neither aapt 2's short id items, nor formats on android: attributes, nor
        # references to ids that the layout does not create.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ak.andro.easyhtml
PROPS
