#!/usr/bin/env bash
# Builds the MIDlet, starts the content server stand-in on a loopback port and opens the MIDlet in
# MicroEmulator's window (under xvfb-run where there is no display). Closing the window, or
# Ctrl-C, stops both.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8913}
mvn -q -B package -DskipTests dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=provided
java -cp target/classes:target/test-classes stubs.ContentServer "$PORT" stubs/documents &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
RUN=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dfileconn.dir.photos=file:///c/
    -cp "target/cameleon.jar:target/test-classes:$(cat target/classpath.txt)"
    org.microemu.app.Main --appclassloader system --impl stubs.SmsService
    --impl org.microemu.cldc.file.FileSystem --propertiesjad target/Cameleon.jad
    com.velvelor.cameleon.CameleonMIDlet)
if [ -n "${DISPLAY:-}" ]; then "${RUN[@]}"; else xvfb-run -a "${RUN[@]}"; fi
