#!/usr/bin/env bash
# Build step run by maven-antrun-plugin: unpacks the aar dependencies (their classes into
# target/classes, the test ones into target/test-aar-classes) and has Debian's aapt make R and
# target/resources.apk from src/main/res, src/main/assets and the aars' resources.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/test-aar-classes $t/generated-sources/r
res=''; pkgs=''
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  [ -e "$a" ] || continue
  case $a in $t/test-aars/*) [ -e $t/aars/$(basename $a) ] && continue; out=$t/test-aar-classes ;; *) out=$t/classes ;; esac
  d=$t/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -e "$j" ] && unzip -qo $j -d $out -x 'META-INF/*'
  done
  if [ -d $d/res ] && [ $out = $t/classes ]; then
    # Debian's aapt is v1: it reads no <id name=...> tags.
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  $res --extra-packages $pkgs -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.apk
