#!/usr/bin/env bash
# Unpacks the AARs, puts their classes in the classes folder and links the app's resources with theirs:
# R classes for the app and each library (compiled into the classes folder) and the resource apk that
# Robolectric loads.
# Usage: aapt.sh AAR_DIR BUILD_DIR CLASSES_DIR
set -euo pipefail
aar_dir=$1 build=$2 classes=$3
res=() pacotes=()
mkdir -p "$classes"
for aar in "$aar_dir"/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    [ -d "$dir/res" ] || continue
    res+=(-S "$dir/res")
    pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
r=$build/generated-sources/r
mkdir -p "$r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pacotes[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$r" -F "$build/resources.ap_"
javac -nowarn --release 17 -d "$classes" $(find "$r" -name R.java)
