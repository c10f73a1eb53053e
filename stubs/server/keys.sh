#!/usr/bin/env bash
# Stand-in for the app's server: makes its HTTPS key. Writes target/standin/server.p12 (a
# self-signed key whose subjectAltName lists every host name in stubs/server/hosts) and
# target/standin/truststore.p12 (that certificate as a trusted entry, for
# -Djavax.net.ssl.trustStore=target/standin/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/standin
pass=changeit
mkdir -p "$out"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.learnhub.example, O=Stand-in server" -ext "SAN=$san" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias standin -keystore "$out/server.p12" -storepass "$pass" -file "$out/server.crt"
keytool -importcert -noprompt -alias standin -file "$out/server.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass "$pass"
echo "wrote $out/server.p12 and $out/truststore.p12 (password $pass)"
