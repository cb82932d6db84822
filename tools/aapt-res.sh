#!/bin/bash
# Runs in generate-sources (maven-antrun-plugin). Needs: aapt, framework-res.apk (Debian packages
# aapt and android-framework-res), unzip, perl, javac, javap.
#  1. unzips every AAR that dependency:copy-dependencies put in target/aar into target/aars/<name>/
#  2. patches aapt2-only syntax in their res so that Debian's aapt (aapt1) reads it
#  3. unzips each classes.jar (and libs/*.jar) into target/classes: AAR classes on the class paths
#  4. links the app's res and assets with every AAR's res: R classes for the app and each library
#     package (compiled straight into target/classes) and target/app-resources.ap_ for Robolectric
# Usage: tools/aapt-res.sh <android-all jar>
set -euo pipefail
cd "$(dirname "$0")/.."
AA=$1; T=target; FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] || { echo "missing $FW: apt-get install aapt android-framework-res" >&2; exit 1; }
# Robolectric's build system API: where the merged manifest and the binary resources are
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-resources.ap_
android_custom_package=$(perl -ne 'if(/package="([^"]+)"/){print $1; exit}' src/main/AndroidManifest.xml)
PROPS
# skip everything else when nothing that feeds it changed (keeps warm builds fast)
STAMP=$( { ls -l --time-style=+%s $T/aar; cat pom.xml tools/*.sh src/main/AndroidManifest.xml;
           { find src/main/res src/main/assets -type f 2>/dev/null || true; } | sort | xargs -r md5sum; } | md5sum | cut -d' ' -f1)
if [ -f $T/aapt.stamp ] && [ "$(cat $T/aapt.stamp)" = "$STAMP" ] && [ -f $T/app-resources.ap_ ] && [ -d $T/classes/androidx ]; then
  echo "aapt-res: up to date"; exit 0
fi
rm -f $T/aapt.stamp
rm -rf $T/aars $T/generated-sources/r; mkdir -p $T/aars $T/generated-sources/r $T/classes
RES=(); PKGS=()
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar); d=$T/aars/$n
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(perl -ne 'if(/package="([^"]+)"/){print $1; exit}' "$d/AndroidManifest.xml")")
  fi
done
# aapt2-only syntax -> aapt1: <id name=..>, format= on android: attrs in styleables, fraction dimens, <macro> (inlined)
if [ ${#RES[@]} -gt 0 ]; then
  perl -0pi -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
                s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
                s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g' $T/aars/*/res/values*/*.xml
  MAC=$(grep -h '<macro ' $T/aars/*/res/values*/*.xml || true)
  if [ -n "$MAC" ]; then
    echo "$MAC" > $T/aars/macros.txt
    perl -0pi -e 'BEGIN{open M,"target/aars/macros.txt"; local $/; $t=<M>; $m{$1}=$2 while $t=~/<macro name="([^"]+)">([^<]*)<\/macro>/g; for(1..5){for(keys %m){$m{$_}=~s/\@macro\/([\w.]+)/$m{$1}/g}}}
                  s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/([\w.]+)/exists $m{$1}?$m{$1}:die("macro $1")/ge' $(grep -rl 'macro' $T/aars/*/res)
  fi
fi
# aapt1 rejects @id/x used before the @+id/x that defines it (aapt2 does not): pre-declare every @+id
mkdir -p $T/ids-res/values
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res $T/aars/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'; echo '</resources>'; } > $T/ids-res/values/ids.xml
RES+=(-S $T/ids-res)
# framework extension: the public android resources of API 30-35 that Debian's API-29 framework-res.apk lacks
[ -f $T/fwext/AndroidManifest.xml ] || bash tools/gen-fwext.sh "$AA" $T/fwext
aapt package -f -x -M $T/fwext/AndroidManifest.xml -S $T/fwext/res -F $T/fwext.apk
EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I $FW -I $T/fwext.apk \
  -J $T/generated-sources/r ${EXTRA:+--extra-packages $EXTRA} \
  -F $T/app-resources.ap_ 2> >(grep -v -e 'entry index beyond type entryCount' -e 'Package not found for resource' >&2)
# compile the R classes here, so that Maven's compile step sees only the app's sources
javac -nowarn -encoding UTF-8 --release 17 -g:none -d $T/classes $(find $T/generated-sources/r -name R.java)
echo "aapt: linked $(( ${#RES[@]} / 2 )) res dirs, R for the app and ${#PKGS[@]} library packages"
echo "$STAMP" > $T/aapt.stamp
