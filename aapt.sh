#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources from the project root: unpacks the AARs' classes onto
# the class paths and has aapt make R.java and target/resources.ap_ (read by Robolectric).
set -euo pipefail
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

explode() { # $1 = aar file, $2 = classes dir; leaves the AAR unpacked in ${1%.aar}/
  local dir=${1%.aar}
  rm -rf "$dir"; unzip -qo "$1" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

res=(-S src/main/res)   # the app's res comes first: it wins over the libraries'
pkgs=("$@")
for aar in $T/aar/*.aar; do
  explode "$aar" $T/classes
  d=${aar%.aar}
  case ${d##*/} in androidx.*) continue;; esac  # AndroidX res clash with the support library's: classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
for aar in $T/aar-test/*.aar; do
  if [ -f "$aar" ]; then explode "$aar" $T/test-classes; fi
done

assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F $T/resources.ap_
echo "aapt.sh: $(( ${#res[@]} / 2 )) res dirs, R.java for the app + ${#pkgs[@]} more packages"
