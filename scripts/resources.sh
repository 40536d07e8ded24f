#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (Maven puts
# no AAR on a class path), their resources are mended where Debian's aapt v1 rejects them, and one
# aapt run over the app's and the libraries' res/ makes the resource apk and the libraries' R
# classes. Usage: scripts/resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework_res=$1
t=target
rm -rf $t/aar-x $t/generated-sources/r $t/r-all
mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/r-all $t/test-classes/com/android/tools $t/native
res_dirs=()
packages=()
for aar in $t/aar/*.aar; do
  x=$t/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d $t/classes
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    res_dirs+=(-S "$x/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
    # The committed androidx/recyclerview/R.java stays.
    [ "$package" != androidx.recyclerview ] && packages+=("$package")
  fi
done
python3 scripts/mend_res.py $t/aar-x/*/res
aapt package -f --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework_res" -F $t/resources.apk -J $t/r-all
# This aapt writes one R.java into -J; each library's R is the same but for its package line.
for package in "${packages[@]}"; do
  mkdir -p $t/generated-sources/r/${package//.//}
  sed "s/^package .*;/package $package;/" $t/r-all/R.java > $t/generated-sources/r/${package//.//}/R.java
done
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=app
EOT
