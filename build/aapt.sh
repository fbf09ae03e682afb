#!/usr/bin/env bash
# Compiles src/main/res with the libraries' res/ into target/resources.ap_ and R classes (for the app,
# ZallaTia.Controls, ZallaTia.Common and every AAR's package); puts the AARs' classes on the class path.
set -e
t=$1; res=(-S src/main/res); pk=(ZallaTia.Controls ZallaTia.Common ZallaTia.Data)
mkdir -p "$t/generated-sources/r" "$t/classes"
for a in "$t"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # Debian's aapt reads <item type="id"> but not the newer <id> tag.
    [ -d "$d/res" ] && grep -rlZ '<id ' "$d/res" | xargs -0r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
    # material's time picker layouts need constraintlayout, whose values Debian's aapt refuses; the app uses no time picker of material's.
    [ -d "$d/res" ] && grep -rlZ -i 'constraint\|@id/material_clock\|@id/material_timepicker' "$d/res" --include='*.xml' | grep -zv '/values' | xargs -0r rm -f
  fi
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -qo "$d/classes.jar")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pk[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
