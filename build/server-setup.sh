#!/usr/bin/env bash
# Build step for the stub server (stubs/server): points every placeholder host name the app uses
# (*.example in src/main) at the loopback with a hosts file for -Djdk.net.hosts.file, and makes a
# certificate for those names (server.p12, key store of the server) and a trust store holding it
# (trust.p12, for -Djavax.net.ssl.trustStore). Output: <build dir>/stub-server/.
set -euo pipefail
cd "$(dirname "$0")/.."
D=$(realpath -m "${1:-target}")/stub-server
mkdir -p "$D"
names=$(grep -rIhoE 'https?://[A-Za-z0-9.-]+\.example\b' src/main | sed -E 's#https?://##' | sort -u)
hosts="127.0.0.1 localhost $(echo $names)"
if [ -f "$D/hosts" ] && [ "$(cat "$D/hosts")" = "$hosts" ] && [ -f "$D/trust.p12" ]; then exit 0; fi
rm -f "$D/server.p12" "$D/trust.p12" "$D/server.cer"
san=$(echo $names | sed -E 's/([^ ]+)/dns:\1/g; s/ /,/g')
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "SAN=$san" -storetype PKCS12 -keystore "$D/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$D/server.p12" -storepass changeit -file "$D/server.cer"
keytool -importcert -noprompt -alias stub -file "$D/server.cer" -storetype PKCS12 -keystore "$D/trust.p12" -storepass changeit
echo "$hosts" > "$D/hosts"
