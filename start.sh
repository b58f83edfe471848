#!/usr/bin/env bash
# Starts the SDK under its host: the stand-in server at the manifest's base URL, then the host
# example under Robolectric (screens are saved as PNGs under target/).
cd "$(dirname "$0")" || exit 2
port=$(sed -n 's|.*server_base_url" android:value="http://[^:]*:\([0-9]*\)/.*|\1|p' src/main/AndroidManifest.xml)
java stubs/StubServer.java "$port" stubs/data &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
