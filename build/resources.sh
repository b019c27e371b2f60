#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aars, puts their classes on the class path,
# and runs aapt once over the app's and the AARs' resources (R sources and target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
out=${1:-target}
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r $out/aar
resargs=""
pkgs=""
for aar in $out/aars/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    dest=$out/classes
    case "$name" in monitor-*|core-1.[0-9]*-test*) dest=$out/test-classes;; esac
    [ -f "$dir/classes.jar" ] && (cd $dest && unzip -qo "$(cd $dir && pwd)/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs="$resargs -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs \
    ${pkgs:+--extra-packages $pkgs} $assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_
{
    echo "android_resource_apk=$(cd $out && pwd)/resources.ap_"
    echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
    echo "android_custom_package=com.cysania.collection"
    if [ -d src/main/assets ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > $out/test-classes/com/android/tools/test_config.properties
