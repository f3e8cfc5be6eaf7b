#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (generate-sources phase):
#  1. unpacks the AndroidX AARs: classes onto target/classes, resources for aapt;
#  2. copies src/main/java minus build/excludes.txt into target/src-copy;
#  3. runs aapt once to make every R package the code uses, and target/resources.ap_;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$2
app_pkg=com.bytedance.writer_assistant_flutter
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$target/generated-sources/r"

# 1. AARs
extra=()
res_args=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      (cd "$target/classes" && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
    fi
    # aapt v1 rejects <id name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && extra+=("$pkg")
done

# 2. sources minus the exclude list
rm -rf "$target/src-copy"
mkdir -p "$target/src-copy"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$target/all-sources.txt"
grep -v '^\s*\(#.*\)\?$' "${EXCLUDES_FILE:-$base/build/excludes.txt}" | sort > "$target/excludes.sorted" || true
comm -23 "$target/all-sources.txt" "$target/excludes.sorted" > "$target/included.txt"
(cd "$base/src/main/java" && tar cf - -T "$target/included.txt") | (cd "$target/src-copy" && tar xf -)
# stubs/ likewise: a line "stubs/<path>" in the list leaves that stub out
rm -rf "$target/stubs-copy"
mkdir -p "$target/stubs-copy"
(cd "$base" && find stubs -type f \( -name '*.java' -o -name '*.kt' \) | sort | comm -23 - "$target/excludes.sorted" | sed 's|^stubs/||') > "$target/included-stubs.txt"
(cd "$base/stubs" && tar cf - -T "$target/included-stubs.txt") | (cd "$target/stubs-copy" && tar xf -)

# R packages: the imported ones, and the packages of files that use R without importing it
r_pkgs=$( { cd "$target/src-copy" && grep -rhoE '^import [a-zA-Z0-9_.]+\.R;?$' . | sed -E 's/^import ([a-zA-Z0-9_.]+)\.R;?$/\1/';
  for f in $(grep -rlE '(^|[^.A-Za-z0-9_])R\.(id|layout|string|drawable|color|anim|xml|style|styleable|dimen|array|raw|mipmap|attr|menu)\.' . || true); do
    if ! grep -qE '^import [a-zA-Z0-9_.]+\.R;?$' "$f"; then
      sed -n -E 's/^package ([a-zA-Z0-9_.]+);?\s*$/\1/p' "$f" | head -1
    fi
  done; } | sort -u | grep -v "^$app_pkg$" || true)
extra+=($r_pkgs)
extra_arg=$(printf '%s\n' "${extra[@]}" | sort -u | grep -v "^$app_pkg$" | paste -sd: -)

# 3. aapt
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  ${extra_arg:+--extra-packages "$extra_arg"} \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

# 4. Robolectric
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
EOF
