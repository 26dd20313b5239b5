#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, runs aapt over the app's and the AARs'
# resources to make the R classes and the resource package, and writes the config that tells
# Robolectric where the manifest, assets and resources are.
#   usage: android-resources.sh <project dir> <build dir>
set -euo pipefail
base=$1
target=$2
aars=$target/aars
work=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

# Unzips each AAR and its classes.jar (without META-INF) into the given class folder.
unpack() {
    local aar=$1 classes=$2
    local name
    name=$(basename "$aar" .aar)
    rm -rf "${work:?}/$name"
    mkdir -p "$work/$name"
    unzip -q -o "$aar" -d "$work/$name"
    if [ -f "$work/$name/classes.jar" ]; then
        unzip -q -o "$work/$name/classes.jar" -x "META-INF/*" -d "$classes" > /dev/null 2>&1 || true
    fi
}

for aar in "$aars"/*.aar; do
    unpack "$aar" "$target/classes"
done
# Test-scope AARs (Robolectric's androidx.test ones) go to the test classes only.
for aar in "$target"/test-aars/*.aar; do
    [ -e "$aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Resource folders, the longest R.txt first, and the packages that need an R class.
res_args=()
packages=()
while read -r _ dir; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done < <(for d in "$work"/*/; do
    [ -e "$aars/$(basename "$d").aar" ] || continue
    r="$d/R.txt"
    [ -s "$r" ] && echo "$(wc -l < "$r") ${d%/}"
done | sort -rn)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=net.velvemex
EOF
