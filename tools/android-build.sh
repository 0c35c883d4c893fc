#!/usr/bin/env bash
# Build glue for Maven (called from pom.xml at generate-sources): unpacks the AARs' classes, runs
# Debian's aapt for R and the resources apk, and writes the test host's settings (Robolectric's
# test_config.properties, a hosts file and the replacement server's certificate).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/host/com/android/tools
res_args=() packages=()
unpack() { # $1: aar, $2: where its classes go
  local x=$T/aar/x/$(basename "$1" .aar)
  rm -rf "$x" && mkdir -p "$x" && unzip -qo "$1" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/host/resources.ap_
cat > $T/host/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/host/resources.ap_
android_custom_package=lorlavo.vending
PROPS
echo "127.0.0.1 localhost api.vending-service.example nominatim.openstreetmap.org" > $T/host/hosts
[ -f $T/host/service.p12 ] || keytool -genkeypair -alias service -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=api.vending-service.example -ext SAN=dns:api.vending-service.example,dns:nominatim.openstreetmap.org \
  -keystore $T/host/service.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
