#!/usr/bin/env bash
# aar-res.sh - the part of the Android Gradle plugin a Robolectric test build needs, for plain Maven.
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put every
# (transitive, any scope) .aar into target/aars. It
#   1. unpacks each AAR into target/aar/<name>/ and puts its classes.jar (and libs/*.jar) into
#      target/classes, so javac and surefire see them (Maven puts no AAR on a class path);
#   2. links src/main/res with every AAR's res/ using Debian's aapt (v1) against Debian's
#      framework-res.apk, writing target/resources.ap_ (binary manifest + resources.arsc +
#      compiled res/ + assets: the "resource APK" Robolectric loads) and the app's R.java;
#   3. writes an R class for every AAR package; its nested classes extend the app's R classes, so
#      library bytecode reading e.g. androidx.appcompat.R$styleable.X resolves to the merged ids.
# Needs: bash, unzip, sed, find, and Debian packages aapt + android-framework-res.
set -euo pipefail
cd "$(dirname "$0")"

T=target
AARS=$T/aars
OUT=$T/aar
GEN=$T/generated-sources/r
APK=$T/resources.ap_
STAMP=$T/classes/.aar-res.stamp
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
ASSETS=src/main/assets

# Framework attributes newer than Debian's framework-res.apk (API 29) that library resources use:
# "name id format", the id being android.R.attr.X in android-all.
NEW_FRAMEWORK_ATTRS=(
  "lStar 0x01010647 float"
)

for tool in aapt unzip; do
  command -v $tool > /dev/null || { echo "aar-res: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "aar-res: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

inputs=(); for f in pom.xml "$0" $MANIFEST $RES $ASSETS; do [ -e "$f" ] && inputs+=("$f"); done
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$STAMP" -print -quit)" ]; then
  echo "aar-res: up to date"; exit 0
fi

# 1. unpack AARs, classes into target/classes, collect res dirs and packages
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$GEN" $T/classes
pkgs=(); sdirs=(); aar_assets=()
for aar in "$AARS"/*.aar; do
  [ -e "$aar" ] || continue
  d=$OUT/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  p=$(pkg_of "$d/AndroidManifest.xml"); [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/assets" ] && aar_assets+=(-A "$d/assets")
  if [ -d "$d/res" ]; then
    # aapt2 writes <id name="x"/> into AARs; aapt v1 only knows <item type="id" name="x"/>
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    sdirs+=(-S "$d/res")
  fi
done
rm -f $T/classes/META-INF/MANIFEST.MF

# 2a. a tiny extra "android" package (package id 0x01) declaring the newer framework attrs
X=$T/android-extra; rm -rf $X; mkdir -p $X/res/values
echo '<manifest package="android"/>' > $X/AndroidManifest.xml
{ echo '<resources>'
  for a in "${NEW_FRAMEWORK_ATTRS[@]}"; do
    read -r name id format <<< "$a"
    echo "  <attr name=\"$name\" format=\"$format\"/><public type=\"attr\" name=\"$name\" id=\"$id\"/>"
  done
  echo '</resources>'; } > $X/res/values/attrs.xml
aapt package -f -x -M $X/AndroidManifest.xml -S $X/res -F $X.apk

# 2b. link: app res first (wins), then every AAR's res as auto-added overlays
assets=(); [ -d $ASSETS ] && assets=(-A $ASSETS); assets+=("${aar_assets[@]}")
if ! aapt package -f -m --auto-add-overlay -M $MANIFEST -I "$FRAMEWORK" -I $X.apk \
       -S $RES "${sdirs[@]}" "${assets[@]}" -J "$GEN" -F "$APK" 2> $T/aapt.log; then
  cat $T/aapt.log >&2; exit 1
fi
grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' $T/aapt.log >&2 || true

# 3. app R: nested classes made non-final so that the library R classes can extend them
app=$(pkg_of $MANIFEST)
appR=$GEN/${app//.//}/R.java
sed -i 's/^    public static final class \([a-z_]*\) {$/    public static class \1 {/' "$appR"
types=$(sed -n 's/^    public static class \([a-z_]*\) {$/\1/p' "$appR")
libs=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$app" || true)
for p in $libs; do
  f=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"
    echo "/** Written by aar-res.sh: the merged resource ids are inherited from $app.R. */"
    echo "public final class R {"
    echo "  private R() {}"
    for t in $types; do echo "  public static class $t extends $app.R.$t {}"; done
    echo "}"; } > "$f"
done
touch "$STAMP"
echo "aar-res: ${#pkgs[@]} AARs, $((${#sdirs[@]} / 2)) res dirs linked -> $APK; R for $app + $(echo $libs | wc -w) library packages"
