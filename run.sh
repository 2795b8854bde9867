#!/bin/bash
# Starts the local services and Chat for Facebook Pro in the MicroEmulator window (under Xvfb when there is no display).
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
server/services.sh start
X=(); [ -n "$DISPLAY" ] || X=(xvfb-run -a)
RUN=${CFFP_RUN:-/tmp/cffp-run}
exec "${X[@]}" java -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="${CFFP_HANDSHAKE_PORT:-8088}" \
  -Djavax.net.ssl.trustStore="$RUN/vendor.p12" -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main msonar.SMidlet \
  --propertiesjad src/main/jad/ChatForFacebookPro.jad
