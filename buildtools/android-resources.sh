#!/usr/bin/env bash
# Does what the Android Gradle plugin would do before javac, for a Maven build without the Android SDK:
# unpacks the AARs that maven-dependency-plugin copied, rewrites SmartRefreshLayout's support-library
# references to androidx, merges the library manifests into the app's, and runs Debian's aapt over the
# app's and the libraries' resources (R classes and the resource apk that Robolectric loads).
# Args: project dir, build dir, app package, framework-res.apk, tool classpath.
set -euo pipefail
base=$1 out=$2 pkg=$3 framework=$4 toolcp=$5
aar=$out/aar
rm -rf "$aar" "$out/generated-sources/r"
mkdir -p "$aar" "$out/tmp" "$out/classes" "$out/test-aar-classes" "$out/generated-sources/r"

unpack() { # $1 aar file, $2 class output dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$aar/$name
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if [[ $name == refresh-* ]]; then
      java -cp "$toolcp" "$base/buildtools/Jetify.java" "$jar" "$jar.androidx"
      jar=$jar.androidx
    fi
    unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: nothing to leave out
  done
}

for f in "$out"/aar-files/main/*.aar; do unpack "$f" "$out/classes"; done
for f in "$out"/aar-files/test/*.aar; do
  [ -e "$out/aar-files/main/$(basename "$f")" ] || unpack "$f" "$out/test-aar-classes"
done

res_args=() libs=() extra=()
for f in "$out"/aar-files/main/*.aar; do
  dir=$aar/$(basename "$f" .aar)
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> shorthand.
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
    res_args+=(-S "$dir/res")
  fi
  [ -f "$dir/AndroidManifest.xml" ] && libs+=("$dir/AndroidManifest.xml")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

java -cp "$toolcp" com.android.manifmerger.Merger --main "$base/src/main/AndroidManifest.xml" \
  --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE="$pkg" --remove-tools-declarations \
  --out "$out/AndroidManifest.xml"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$out/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$out/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$out/resources.ap_"
