#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the AARs that Maven copied to target/aar-files,
# puts their classes in target/aar-classes, mends the few AAPT2-era resources that Debian's aapt
# (aapt1) rejects, and runs aapt once over the app's and every library's res, so that R of the app,
# of com.multilingual.translate and of each library share one set of ids. It also writes the
# test_config.properties through which Robolectric finds the manifest and the resource apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aars $t/aar-classes $t/generated-sources/r
mkdir -p $t/aars $t/aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=com.multilingual.translate
for aar in $t/aar-files/*.aar; do
    dir=$t/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $t/aar-classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
            -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$dir/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$packages" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.cysazo.done
PROPS
