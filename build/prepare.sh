#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies, compiles the resources
# with Debian's aapt into R.java and an .ap_ for Robolectric, and writes the class path files.
# Usage: build/prepare.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars          # copied here by maven-dependency-plugin
out=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

cp_list=()
res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # Debian's aapt (Android 10) rejects the <id name=…/> shorthand and android:lStar (API 31).
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e \
        's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<item name="android:lStar">[^<]*</item>}{}g; s{<attr name="android:lStar"[^>]*/>}{}g; s{\s*android:lStar="[^"]*"}{}g'
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{\s*android:lStar="[^"]*"}{}g'
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && cp_list+=("$dir/classes.jar")
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && cp_list+=("$lib"); done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
  fi
done

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
# Debian's aapt knows Android 10's attribute values, which lack foregroundServiceType="microphone"
# (API 30): it compiles a copy of the manifest without that attribute. The .ap_ serves Robolectric
# alone, so the copy is merged as Gradle merges compose ui-test-manifest into test builds: plus
# ComponentActivity, which createComposeRule() launches.
perl -pe 's{\s*android:foregroundServiceType="microphone"}{};
  s{</application>}{    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>}' \
  "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" \
  -M "$target/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -F "$target/resources.ap_"
# Debian's aapt writes all --extra-packages into one R.java, so each library package gets a copy.
app_r=$gen/ir/dorsavik/radio/R.java
for pkg in "${packages[@]}"; do
  [ "$pkg" = ir.dorsavik.radio ] && continue
  dest=$gen/${pkg//.//}/R.java
  mkdir -p "$(dirname "$dest")"
  sed "s/^package ir\.dorsavik\.radio;/package $pkg;/" "$app_r" > "$dest"
done

(IFS=:; echo "aar.cp=${cp_list[*]}") > "$target/aar-classpath.properties"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ir.dorsavik.radio
PROPS
