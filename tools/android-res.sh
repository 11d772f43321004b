#!/usr/bin/env bash
# android-res.sh -- the Android part of the Maven build (run by exec-maven-plugin in
# generate-sources; can also be run by hand after `mvn generate-sources` made the lists).
#
# Input (written by maven-dependency-plugin:build-classpath, ':'-separated, in Maven's
# dependency order = pre-order of the dependency tree):
#   target/aar/main-aars.txt   AARs of scope compile+runtime
#   target/aar/test-aars.txt   AARs of scope test (androidx.test:monitor, ...)
# Output:
#   target/classes/            classes.jar (+ libs/*.jar) of every main AAR, unpacked
#   target/test-classes/       the same for test-only AARs
#   target/aapt/resources.ap_  resources APK (aapt1) for Robolectric (test_config.properties)
#   target/aapt/R.txt          symbol table with the final ids
#   target/generated-sources/aapt/  R.java of the app + one small R.java per AAR package
#
# Needs: bash, unzip, perl, aapt, /usr/share/android-framework-res/framework-res.apk
#        (tools/install-build-deps.sh installs them).
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
T=target
X=$T/aar/x
OUT=$T/aapt
GEN=$T/generated-sources/aapt
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
APP_ASSETS=src/main/assets

for tool in aapt unzip perl; do
  command -v "$tool" >/dev/null || { echo "android-res: '$tool' missing; run tools/install-build-deps.sh" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-res: $FRAMEWORK_RES missing; run tools/install-build-deps.sh" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
aar_list() { [ -f "$1" ] && { tr ':' '\n' < "$1"; echo; } | sed '/^[[:space:]]*$/d' || true; }

APP_PKG=$(manifest_package "$MANIFEST")
[ -n "$APP_PKG" ] || { echo "android-res: no package= in $MANIFEST" >&2; exit 1; }

# target/classes and target/test-classes are emptied too: every build unpacks the AAR
# classes again and compiles all sources again, so no class of a source that has since
# been excluded or deleted can linger there and hide a missing dependency.
rm -rf "$X" "$OUT" "$GEN" "$T/classes" "$T/test-classes"
mkdir -p "$X" "$OUT/assets" "$GEN" "$T/classes" "$T/test-classes"

# unpack_classes AAR_DIR DEST: classes.jar and libs/*.jar of one exploded AAR into DEST
unpack_classes() {
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest"
    unzip -Z1 "$j" 'META-INF/*.kotlin_module' 'META-INF/services/*' 2>/dev/null >> "$X/meta-inf.lst" || true
  done
}

# 1. main AARs: classes, res (sanitised copy), assets, manifest package
res_args=()
lib_pkgs=()
n=0 nres=0
while IFS= read -r aar; do
  n=$((n + 1))
  d=$X/$(printf '%03d' "$n")-$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    perl tools/fix-res.pl "$d/res"
    res_args+=(-S "$d/res")
    nres=$((nres + 1))
  fi
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && lib_pkgs+=("$pkg")
done < <(aar_list "$T/aar/main-aars.txt")

# 2. test-only AARs: classes only
nt=0
while IFS= read -r aar; do
  nt=$((nt + 1))
  d=$X/test-$(printf '%03d' "$nt")-$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$T/test-classes"
done < <(aar_list "$T/aar/test-aars.txt")

# jar metadata that must not end up in the output folders
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class" "$T/classes/META-INF/versions" \
       "$T/test-classes/META-INF/MANIFEST.MF" "$T/test-classes/module-info.class" "$T/test-classes/META-INF/versions"

if [ -s "$X/meta-inf.lst" ]; then
  dups=$(sort "$X/meta-inf.lst" | uniq -d)
  [ -z "$dups" ] || echo "android-res: WARNING: same META-INF file in several AARs (last one wins): $dups" >&2
fi

# 3. assets: AARs first (earlier ones win), the app's own last (wins over all)
for d in $(ls -d "$X"/[0-9]* 2>/dev/null | sort -r); do
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$OUT/assets/"
done
[ -d "$APP_ASSETS" ] && cp -R "$APP_ASSETS/." "$OUT/assets/"

# 4. framework stub: attributes newer than API 29 with their real ids (tools/fwstub)
aapt package -f -x -M tools/fwstub/AndroidManifest.xml -S tools/fwstub/res -F "$OUT/fwstub.apk"

# 5. aapt: app res first (highest priority), then the AARs in dependency order
app_res_args=()
[ -d "$APP_RES" ] && app_res_args=(-S "$APP_RES")
set +e
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${app_res_args[@]}" "${res_args[@]}" \
  -A "$OUT/assets" \
  -I "$FRAMEWORK_RES" -I "$OUT/fwstub.apk" \
  -J "$GEN" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1
rc=$?
set -e
# The merge of framework-res.apk and fwstub.apk makes aapt warn for each use of a stub
# attribute ("ResourceType W ... beyond type entryCount", "Package not found for resource
# #0101xxxx"); both are harmless (the ids are right, see aapt dump). Show everything else.
grep -v -e 'ResourceType W' -e 'Package not found for resource #0101' -e '^[[:space:]]*$' "$OUT/aapt.log" >&2 || true
[ $rc -eq 0 ] || { echo "android-res: aapt failed (exit $rc), full log: $OUT/aapt.log" >&2; exit $rc; }

# 6. R classes. The app's R keeps its constants; its nested classes lose 'final' so that
#    every library R (androidx.appcompat.R, ...) can simply extend them: library bytecode
#    does getstatic androidx/appcompat/R$attr.x, which the JVM resolves in the superclass.
APP_R=$GEN/${APP_PKG//.//}/R.java
kinds=$(sed -n 's/^    public static final class \([A-Za-z_]*\) {$/\1/p' "$APP_R")
sed -i 's/^    public static final class \([A-Za-z_]*\) {$/    public static class \1 {/' "$APP_R"
npk=0
for pkg in $(printf '%s\n' "${lib_pkgs[@]}" | sort -u); do
  f=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$f")"
  {
    echo "/* Generated by tools/android-res.sh: fields are inherited from $APP_PKG.R */"
    echo "package $pkg;"
    echo
    echo "public final class R {"
    echo "    private R() {}"
    for k in $kinds; do
      echo "    public static final class $k extends $APP_PKG.R.$k { private $k() {} }"
    done
    echo "}"
  } > "$f"
  npk=$((npk + 1))
done

echo "android-res: $n AARs (+$nt test), $nres res folders -> $OUT/resources.ap_; R for $APP_PKG + $npk library packages"
