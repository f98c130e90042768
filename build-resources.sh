#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unzips the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class paths, makes R and the compiled resources with
# Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/tmp $T/generated-sources/r
res=(-S src/main/res)
packages=()
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for aar in $T/aar/$kind/*.aar; do
        dir=$T/aar-x/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $out -x 'META-INF/*'
        done
        if [ $kind = main ]; then
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=top.zalsavel.ktsmartbl
PROPERTIES
