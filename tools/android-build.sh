#!/usr/bin/env bash
# 构建的安卓部分（由 pom.xml 在 generate-sources 阶段调用）：
# 解开 target/aar 下的 AAR，把其 classes.jar 放到类路径上，再用 Debian 的 aapt 生成 R 和 target/resources.ap_
# （含 src/main/assets 与编辑页所用的 npm 库）。
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
rm -rf "$T/aar-x" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/assets/xlsx" "$T/generated-sources/r" "$T/classes" "$T/test-aar-classes"
res_args=()
packages="com.telririx.xlsxlib"
for scope in compile runtime test; do
    [ -d "$T/aar/$scope" ] || continue
    for aar in "$T"/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        dir="$T/aar-x/$name"
        unzip -q -o "$aar" -d "$dir"
        dest="$T/classes"
        [ "$scope" = test ] && dest="$T/test-aar-classes"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
        if [ "$scope" != test ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_args+=(-S "$dir/res")
            fi
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages="$packages:$pkg"
        fi
    done
done
# 编辑页所用的库（luckysheet、exceljs、luckyexcel）来自 npm，不入库
if [ -f package.json ]; then
    [ -d node_modules ] || npm ci --no-audit --no-fund
    node tools/copy-assets.js "$T/assets/xlsx"
fi
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A "$T/assets" \
    --extra-packages "$packages" \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_" \
    -I /usr/share/android-framework-res/framework-res.apk
