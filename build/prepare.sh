#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml):
#  1. copies src/main/java, less the files named in left-out.txt, to target/src-build (what is compiled);
#  2. unpacks the classes of the AARs that Maven copied to target/aars into target/classes;
#  3. compiles src/main/res and the AARs' res with aapt2 and links them into target/resources.ap_,
#     writing R for the app package, com.lanteren.xs.android.stdlib and every AAR's package;
#  4. writes the test config through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar" "$T/res-compiled" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# 1. sources
rm -rf "$T/src-build"
cp -a src/main/java "$T/src-build"
grep -vE '^\s*(#|$)' left-out.txt | awk '{print $1}' | while read -r f; do
  rm -f "$T/src-build/$f"
done

# 2. AAR classes
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; touch "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# 3. resources
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# androidx.core >= 1.7 names android:lStar, which Debian's framework-res.apk (Android 10) lacks:
# the resource table of android-all 14 (which aapt2 reads) stands in for it then.
if [ -f "$T/tools/android-all-14.jar" ]; then
  if [ ! -f "$T/tools/framework-14.apk" ]; then
    rm -rf "$T/tools/fw14"; mkdir -p "$T/tools/fw14"
    unzip -q -o "$T/tools/android-all-14.jar" resources.arsc AndroidManifest.xml -d "$T/tools/fw14"
    (cd "$T/tools/fw14" && zip -q -0 ../framework-14.apk resources.arsc AndroidManifest.xml)
  fi
  FRAMEWORK="$T/tools/framework-14.apk"
fi
res_args=()
for dir in "$T"/aar/*/; do
  name=$(basename "$dir")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  out="$T/res-compiled/$name.zip"
  if [ ! -f "$out" ] || [ "$dir" -nt "$out" ]; then aapt2 compile --dir "$dir/res" -o "$out"; fi
  res_args+=(-R "$out")
done
rm -f "$T/res-compiled/app.zip"
aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
res_args+=(-R "$T/res-compiled/app.zip")
extra=$(printf '%s\n' com.lanteren.xs.android.stdlib "${packages[@]}" | sort -u | paste -sd:)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${res_args[@]}" --java "$T/generated-sources/r" --extra-packages "$extra" \
  --non-final-ids --stable-ids build/stable-ids.txt -o "$T/resources.ap_"

# 4. Robolectric's test config
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.lanteren.xs.android.core
PROPS
