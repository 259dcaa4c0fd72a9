#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path, makes R and the
# resources file with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$t/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  # AndroidX is here for utilcode's classes only; its resources clash with the support library's
  [ -d "$dir/res" ] && [[ $name != androidx.* ]] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# the project ships its own Manifest.java
rm -f "$t/generated-sources/r/com/pelreza/huabo/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.pelreza.huabo
EOF
