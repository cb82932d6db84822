#!/bin/bash
# Declares every public android.R resource of android-all (API 35) that Debian's framework-res.apk
# (API 29) lacks, with the same ids, so that aapt1 can link newer AARs (-I framework-res.apk -I fwext.apk).
# Usage: tools/gen-fwext.sh <android-all.jar> <outdir>   (writes <outdir>/AndroidManifest.xml and res/values/*.xml)
set -uo pipefail
AA=$1; OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk
tmp=$(mktemp -d); trap 'rm -rf $tmp' EXIT
(cd $tmp && unzip -q -o "$AA" 'android/R$*.class')
aapt dump resources $FW 2>/dev/null | awk '/^ +spec resource 0x/{sub(/^android:/,"",$4); sub(/:$/,"",$4); print $4}' | sort -u > $tmp/have
mkdir -p $OUT/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />' > $OUT/AndroidManifest.xml
pub=$OUT/res/values/public.xml; dec=$OUT/res/values/ext.xml
echo '<resources>' > $pub; echo '<resources>' > $dec
for t in attr color dimen string bool integer style drawable id array fraction; do
  javap -constants -cp $tmp "android.R\$$t" | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);/\1 \2/p' |
  while read n v; do
    h=$(printf '0x%08x' $v)
    xn=${n//_/.}; [ $t = style ] || xn=$n
    grep -qxF "$t/$xn" $tmp/have && continue
    echo "  <public type=\"$t\" name=\"$xn\" id=\"$h\"/>" >> $pub
    case $t in
      attr) echo "  <attr name=\"$n\"/>";;
      color) echo "  <color name=\"$n\">#ff808080</color>";;
      dimen) echo "  <dimen name=\"$n\">0dp</dimen>";;
      string) echo "  <string name=\"$n\">x</string>";;
      bool) echo "  <bool name=\"$n\">false</bool>";;
      integer) echo "  <integer name=\"$n\">0</integer>";;
      style) echo "  <style name=\"$xn\" parent=\"\"/>";;
      drawable) echo "  <drawable name=\"$n\">#00000000</drawable>";;
      id) echo "  <item type=\"id\" name=\"$n\"/>";;
      array) echo "  <array name=\"$n\"/>";;
      fraction) echo "  <item type=\"fraction\" name=\"$n\">0%</item>";;
    esac >> $dec
  done
done
echo '</resources>' >> $pub; echo '</resources>' >> $dec
