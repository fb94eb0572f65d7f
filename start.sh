#!/usr/bin/env bash
# Starts the app: the stand-in station-list server on this machine, then MainActivity under
# Robolectric (the phone's place here), pointed at that server. Prints the rows on the screen and
# writes target/main-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
mvn -q -DskipTests test-compile dependency:build-classpath \
  -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
java stubs/server/stationserver/StationServer.java "$PORT" stubs/stations.txt &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 100); do (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.2; done
java -Drobolectric.usePreinstrumentedJars=false -Dnepalfm.server="http://127.0.0.1:$PORT/v1" \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.obmetra.nepalfmradio.AppStart
