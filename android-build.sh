#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs under target/aar.
# Unzips each AAR's classes into the class path (test AARs into target/test-classes) and makes R
# and target/resources.ap_ with Debian's aapt from the app's and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
for aar in $(find $t/aar -name '*.aar' | sort); do
  dir=$t/aar-unzipped/${aar#$t/aar/}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  case "$aar" in
    $t/aar/androidx/test/*) out=$t/test-classes ;;
    *) out=$t/classes ;;
  esac
  unzip -q -o "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = $t/classes ]; then
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -J $t/generated-sources/r -F $t/resources.ap_
