#!/usr/bin/env bash
# Maven 构建的 Android 部分（由 pom.xml 在 generate-sources 阶段调用）：
# 解包 AAR 的 classes.jar 到类目录，用 aapt 生成 R 和 Robolectric 读取的资源包。
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x

unpack() { # $1 aar 文件, $2 类目录
    local dir=$T/aar/x/$(basename "$1" .aar)
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do
    [ -f $T/aar/main/$(basename "$aar") ] || unpack "$aar" $T/test-classes
done

res=(-S src/main/res)
packages=()
for aar in $T/aar/main/*.aar; do
    dir=$T/aar/x/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F $T/simple_space.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/simple_space.ap_
android_custom_package=com.lorvalio.simple_space
PROPS
