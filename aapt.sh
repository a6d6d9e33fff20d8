#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has
# copied every AAR of the build (all scopes) to target/aar/. Needs Debian's aapt and
# android-framework-res, and unzip.
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes: Maven puts
#     no AAR on a class path, but target/classes is on both javac's and Surefire's;
#  2. links src/main/res with every AAR's res/ into target/app.ap_ and writes R.java for
#     the manifest's package, for each package in $1 (colon-separated) and for each
#     AAR's package, all with the same ids, into target/generated-sources/r;
#  3. tells Robolectric where the manifest and the resource APK are.
set -euo pipefail
shopt -s nullglob
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=$1
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d $T/classes; done
  if [ -d "$d"/res ]; then
    # aapt1 knows <item type="id" name=.../>, not the newer <id name=.../>
    find "$d"/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d"/res)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/app.ap_
# Robolectric reads this file from the test class path (Gradle's AGP writes the same)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
EOP
