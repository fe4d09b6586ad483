#!/usr/bin/env bash
# Build step (generate-sources): links the sources that are built into target/src-main, unpacks
# the Android libraries (aar) into target/classes, runs aapt for R and the resources apk that
# Robolectric loads, and writes Robolectric's test config. Needs aapt, unzip and perl.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
T=${1:-$root/target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/aapt"

# 1. Sources: src/main/java and stubs/sdk, less the files that build/excluded.txt names.
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
excluded=$(grep -v '^#' build/excluded.txt 2>/dev/null || true)
for base in src/main/java stubs/sdk; do
  [ -d "$base" ] || continue
  while IFS= read -r f; do
    grep -qxF "$f" <<<"$excluded" && continue
    rel=${f#"$base"/}
    mkdir -p "$T/src-main/$(dirname "$rel")"
    ln -sf "$root/$f" "$T/src-main/$rel"
  done < <(find "$base" -type f \( -name '*.kt' -o -name '*.java' \))
done

# 2. Android libraries: classes.jar (and libs/*.jar) into target/classes, res patched for aapt v1.
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); d="$T/aar/$name"
  [ -f "$d/.done" ] && [ "$d/.done" -nt "$aar" ] && continue
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g; s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="$1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
  fi
  touch "$d/.done"
done

# 3. aapt: R for the app, com.google.nativeview and every library package; the resources apk.
apk="$T/aapt/resources.ap_"
stale=1
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aars" -newer "$apk" 2>/dev/null | head -1)" ]; then
  stale=0
fi
if [ "$stale" = 1 ]; then
  pkgs=com.google.nativeview; resargs=()
  for d in "$T"/aar/*/; do
    [ -d "$d/res" ] && resargs+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      p=$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
      [ -n "$p" ] && pkgs="$pkgs:$p"
    fi
  done
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
    -S src/main/res "${resargs[@]}" "${assets[@]}" -I "$FW" \
    -J "$T/generated-sources/r" -F "$apk.tmp"
  # R is compiled here once, not with every build of the sources.
  find "$T/generated-sources/r" -name R.java > "$T/aapt/r-sources.txt"
  javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" @"$T/aapt/r-sources.txt"
  mv "$apk.tmp" "$apk"
fi

# 4. Robolectric: the manifest, assets and resources apk it loads.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$apk
android_custom_package=com.minidev.vpn
CFG
