#!/bin/sh
# Unpacks the AAR arguments into target/classes; aapt builds target/app.ap_ and the R classes.
set -e
mkdir -p target/aar target/r
cd target
S= P=
for a; do
d=aar/$(basename $a .aar)
unzip -qo $a -d $d
for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
[ "$(ls -A $d/res 2>/dev/null)" ] || continue
find $d/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
S="$S -S $d/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
-M ../src/main/AndroidManifest.xml -S ../src/main/res $S -J r -F app.ap_ --extra-packages ${P#:}
javac -d classes $(find r -name R.java)
