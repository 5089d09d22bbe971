#!/usr/bin/env bash
# 启动应用：后端替代品在本机运行，Robolectric 以桌面启动的方式打开 MainActivity（全新安装），
# 打印界面上的文字并把截图写到 target/start.png。参数是可选的操作步骤，见 StartApp 的说明。
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
CP="target/test-classes:target/classes:target/test-aar-classes:$(cat target/test-classpath.txt)"
port="${PORT:-8765}"
java -cp target/classes com.telririx.backend.BackendStub "$port" &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
sleep 1
java -DbaseUrl="http://127.0.0.1:$port/" -cp "$CP" com.telririx.xlsx.start.StartApp "$@"
