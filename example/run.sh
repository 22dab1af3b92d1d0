#!/usr/bin/env bash
# Builds the SDK, starts the gateway stand-in on 127.0.0.1:8765, runs Example.java against it
# with the given properties file (default example/sdk.properties), then stops the gateway.
# A relative loadpath in that file is made absolute; the USB key stand-in plays the merchant's key.
set -euo pipefail
cd "$(dirname "$0")/.."
props=${1:-example/sdk.properties}
mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
sed "s#^loadpath=\([^/]\)#loadpath=$PWD/\1#" "$props" > target/example.properties
java -cp "$cp" stubs.gateway.GatewayServer 8765 example/apps.txt stubs/certs/bank.p12 bank123 &
gateway=$!
trap 'kill $gateway' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8765) 2>/dev/null && break; sleep 0.2; done
java -cp "$cp" -DSDK_PATH=target/example.properties -Dusbkey.file=stubs/certs/merchant.p12 \
    -Dusbkey.password=merchant123 example/Example.java
