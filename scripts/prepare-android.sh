#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class path, links the app's and the libraries'
# resources with aapt (R.java for every package, and a resource apk for Robolectric), and lays out
# the app's data folder as a device does for an installed app.
set -euo pipefail

FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T="$ROOT/target"
UNPACK="$T/aar"
APP_PACKAGE=com.dorlatro.calculacusto

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$UNPACK" "$T/generated-sources/r"
mkdir -p "$UNPACK" "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" \
         "$T/test-classes/com/android/tools" "$T/android-data/data/$APP_PACKAGE"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$UNPACK/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # androidx.test (brought by Robolectric) belongs to the tests alone.
    case "$name" in
        androidx.test*) classes="$T/aar-test-classes" ;;
        *) classes="$T/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    [ "$classes" = "$T/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 can't read a few newer forms in these libraries' resources.
        find "$dir/res" -maxdepth 1 -type d -regextype posix-extended \
            -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
            s#<id name="([^"]+)" */>#<item type="id" name="$1"/>#g;
            s#<id name="([^"]+)"></id>#<item type="id" name="$1"/>#g;
            s#(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)#$1$2#g;
            s#(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"#$1#g;
            s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="$1" type="fraction">$2</item>#g' {} +
        # references to the dimens that became fractions follow them
        for f in $(grep -rhoP '<item name="\K[^"]+(?=" type="fraction">[0-9.]+%)' "$dir/res" | sort -u); do
            grep -rlF "@dimen/$f" "$dir/res" | xargs -r sed -i "s#@dimen/$f\b#@fraction/$f#g"
        done
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

rm -rf "$T/classes/META-INF" "$T/aar-test-classes/META-INF"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${res_args[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$T/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
