#!/bin/sh
# Run by exec-maven-plugin in generate-sources, in the project directory, after
# maven-dependency-plugin copied the AAR dependencies to target/aar/ and target/aar-test/.
#  1. unzips every AAR; the content of its classes.jar goes to target/classes (app AARs)
#     or target/test-classes (test-only AARs), which puts it on the compile/test classpath
#  2. runs aapt over src/main/res + the res/ of every app AAR, producing R.java for the app
#     and for every AAR package (--extra-packages) and the binary resources apk, with src/main/assets
#  3. writes com/android/tools/test_config.properties, which Robolectric reads in binary
#     resources mode
set -eu
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=cc.freetimes.emerman.client

unpack() { # <aar file> <directory for its classes>
  d=${1%.aar}
  rm -rf "$d" && unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
}

for f in "$T"/aar-test/*.aar; do
  if [ -f "$f" ]; then unpack "$f" "$T/test-classes"; fi
done

res="-S src/main/res"
pkgs=""
for f in "$T"/aar/*.aar; do
  [ -f "$f" ] || continue
  unpack "$f" "$T/classes"
  d=${f%.aar}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then # the AAR's code reads <its package>.R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$pkg"
  fi
done

mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# shellcheck disable=SC2086 # $res is a list of -S options
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $res -A src/main/assets \
  ${pkgs:+--extra-packages "$pkgs"} \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
