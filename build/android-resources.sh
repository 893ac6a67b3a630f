#!/usr/bin/env bash
# Maven puts no AAR on a class path and AARs hold no R class. This unpacks the AARs that
# copy-dependencies put in target/aar/<scope>/, adds their classes to target/classes (test scope:
# target/aar-test-classes, which surefire adds to its class path, out of its scan for tests), and runs aapt over the app's res and theirs: R for the app and each library
# package, and the resource apk that Robolectric reads through test_config.properties.
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
res=()
packages=()
mkdir -p $t/classes $t/aar-test-classes $t/generated-sources/aapt
for aar in $t/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$t/classes
    [ "$scope" = test ] && out=$t/aar-test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip exits 11 when a jar holds nothing but META-INF.
        [ -f "$jar" ] && { unzip -qqo "$jar" -x 'META-INF/*' -d $out || [ $? = 11 ]; }
    done
    if [ "$scope" = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/aapt -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.norvenor.livewallpaper
PROPS
