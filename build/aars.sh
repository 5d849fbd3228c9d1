#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their jars on the class paths and makes R with aapt.
# Usage: aars.sh <target dir> <main classes dir> <test-only classes dir> <project dir> <framework-res.apk> <R sources dir>
set -euo pipefail
target=$1 classes=$2 testClasses=$3 project=$4 framework=$5 rSources=$6
cd "$target"
mkdir -p aar "$rSources"
for f in aars/all/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "aar/$n" ] || unzip -qo "$f" -d "aar/$n"
  if [ -f "aars/main/$n.aar" ]; then out=$classes; else out=$testClasses; fi
  for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done
res=() packages=""
for d in aar/*; do
  [ -f "aars/main/${d#aar/}.aar" ] || continue
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages="$packages${packages:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$project/src/main/res" "${res[@]}" --extra-packages "$packages" \
  -J "$rSources" -F resources.ap_
