#!/bin/sh
# Unpacks the AARs (classes into target/classes) and runs aapt: R.java and target/aapt/resources.ap_.
set -eu
target="$1"      # ${project.build.directory} (absolute)
framework="$2"   # framework-res.apk for aapt -I

unzip_to() {     # <absolute archive> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); fi
}
classes_to() {   # <unpacked aar dir> <classes dir>
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip_to "$j" "$2"; fi
  done
}

rm -rf "$target/aar" "$target/test-aar-classes" "$target/aapt" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/test-aar-classes" "$target/aapt/assets" "$target/generated-sources/r"

res="-S src/main/res"    # app resources first: they win over library ones
pkgs=""
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  unzip_to "$f" "$d"
  classes_to "$d" "$target/classes"
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$target/aapt/assets/"; fi
  if [ -s "$d/R.txt" ]; then   # library code loads <its package>.R at run time
    pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
for f in "$target"/test-aar-files/*.aar; do
  if [ -f "$f" ]; then
    d="$target/aar/test/$(basename "$f" .aar)"
    unzip_to "$f" "$d"
    classes_to "$d" "$target/test-aar-classes"
  fi
done
if [ -d src/main/assets ]; then cp -R src/main/assets/. "$target/aapt/assets/"; fi

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$framework" \
  $res \
  -A "$target/aapt/assets" \
  -J "$target/generated-sources/r" \
  --extra-packages "$pkgs:eu.solvator.utils" \
  -F "$target/aapt/resources.ap_"
