# The build's resource step (run by exec-maven-plugin from pom.xml): unpacks the served AARs' classes,
# then builds resources with aapt2, every id pinned to the held R.java.
set -e
mkdir -p target/native target/classes target/aapt target/generated-sources/aapt target/tmp
for aar in target/aar/*.aar; do
  unzip -p "$aar" classes.jar > target/aapt/classes.jar
  unzip -oq target/aapt/classes.jar -d target/classes
done
awk '/static final class/ { type = $5 } /static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
       sub(";", "", $7); printf "com.garririx.game:%s/%s = 0x%08x\n", type, $5, $7 }' \
    src/main/java/com/naver/glink/android/sdk/R.java > target/aapt/stable-ids.txt
aapt2 compile --dir src/main/res -o target/aapt/compiled-res.zip
aapt2 link -o target/aapt/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets --stable-ids target/aapt/stable-ids.txt \
    --java target/generated-sources/aapt --custom-package com.hy.mid target/aapt/compiled-res.zip

