#!/usr/bin/env bash
# Puts the Android libraries (AARs, copied by maven-dependency-plugin to target/aar) on the class path
# and links all resources once with Debian's aapt: R for the app and every library package with one set
# of ids, plus the resources apk that Robolectric reads. Called by Maven at generate-sources.
set -euo pipefail
target="$1"
base="$(cd "$target/.." && pwd)"
aars="$target/aar"
x="$target/aar-x"
mkdir -p "$x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
while IFS= read -r aar; do
  name="$(basename "$aar" .aar)"
  dir="$x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  # androidx.test AARs that Robolectric brings are for the tests only
  case "$aar" in */androidx/test/*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  case "$aar" in */androidx/test/*) continue ;; esac
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$aars" -name '*.aar' | sort)
find "$target/classes" "$target/test-classes" -name module-info.class -delete
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
