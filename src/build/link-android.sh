#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs that the build copied to aars/, puts the
# classes of each on the class path (main: classes/, test scope: test-classes/) and links the app's
# resources with the libraries' ones with Debian's aapt: R for com.soldatia and for every library
# package with a non-empty R.txt, and the resource APK that Robolectric loads through
# com/android/tools/test_config.properties. React Native's resources stay out: only its bridge
# classes are used.
# Arguments: the JDK's jar tool, Debian's framework-res.apk.
set -euo pipefail
jar=$1
framework=$2
manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
resources=(-S ../src/main/res)
packages=()
for scope in main test; do
    out=classes
    [ "$scope" = test ] && out=test-classes
    mkdir -p "$out"
    for aar in aars/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && "$jar" xf "../$(basename "$aar")")
        [ -f "$dir/classes.jar" ] && (cd "$out" && "$jar" xf "../$dir/classes.jar")
        case "$dir" in */react-android-*) continue ;; esac
        [ -d "$dir/res" ] && resources+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
done
rm -rf generated-sources/r && mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$manifest" "${resources[@]}" -I "$framework" \
    -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.soldatia\n' \
    "$manifest" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
