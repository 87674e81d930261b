#!/bin/sh
# Maven puts no AAR on a class path: unpack each AAR that copy-dependencies left in target/aars,
# put its classes into target/classes, and link the app's and the libraries' resources with
# Debian's aapt into R classes (target/generated-sources/r) and a resource apk for Robolectric.
set -e
cd target
rm -rf aar
mkdir -p aar classes generated-sources/r
res=""
packages=""
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $d/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}"
