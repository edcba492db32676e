#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by maven-antrun-plugin in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes onto the class
# path), packages the app's and the AARs' resources with Debian's aapt into target/resources.ap_,
# writes the libraries' R classes, and tells Robolectric where the manifest and resources are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/x" "$T/aar/res"

extra=()
res=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x="$T/aar/x/$name"
  if [ -f "$T/aar/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
  fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$out" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' > /dev/null 2>&1
    mkdir -p "$out/META-INF"
    for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      unzip -p "$jar" "$m" > "$out/${m%.kotlin_module}-$name-$(basename "$jar" .jar).kotlin_module"
    done
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$x/res" ] && [ ! -d "$T/aar/res/$name" ]; then
    # aapt 1 reads neither the newer values syntax nor folders past API 29.
    mkdir -p "$T/aar/res/$name"
    for d in "$x"/res/*; do
      case "$(basename "$d")" in *-v3[0-9]*|*-v[4-9][0-9]*) continue;; esac
      cp -r "$d" "$T/aar/res/$name/"
    done
    find "$T/aar/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' \
      -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#android:lStar#android_lStar#g' {} +
  fi
  if [ -d "$T/aar/res/$name" ]; then res+=(-S "$T/aar/res/$name"); fi
  if [ -s "$x/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done

pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app's own R.java is committed with its ids; aapt gives the same ids through res/values/public.xml.
rm -f "$T/generated-sources/r/sw/programme/intelliworker/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=sw.programme.intelliworker
PROPS
