#!/usr/bin/env bash
# 安装所需的 Debian 包与 npm 库，构建并运行全部测试（Java 测试与编辑页在无头 Chromium 中的检查）
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v chromium >/dev/null || need+=(chromium)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
npm ci --no-audit --no-fund
mvn -B test
node --test src/test/js/
