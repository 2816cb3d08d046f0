#!/bin/sh
# Puts each AAR's classes into target/classes, then links the app's and the AARs' resources with
# Debian's aapt into target/res.apk and the R classes (com.calravel.R and each AAR's own R).
set -e
cd target
rm -rf classes gen ls && mkdir -p classes gen ls/res/values
S= P=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  # Android 10's aapt takes no <id name="…"/>
  sed -i 's/<id name=/<item type="id" name=/' $d/res/values/values.xml 2>/dev/null || true
  S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# android:lStar (API 31), which Android 10's framework lacks, under its real id
echo '<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>' > ls/res/values/v.xml
echo '<manifest package="android"/>' > ls/AndroidManifest.xml
aapt p -f -x -M ls/AndroidManifest.xml -S ls/res -F ls.apk
aapt p -f --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -I ls.apk \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -F res.apk -m -J gen --extra-packages ${P#:} 2>ls/log || { cat ls/log; exit 1; }
javac -nowarn -d classes $(find gen -name R.java)
