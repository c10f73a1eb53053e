#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class paths, res for aapt) and makes R with aapt.
# Puts src/main/assets under assets/ on the class path too, where xUtils' assets:// loader reads them as from an APK.
# Run by Maven (exec-maven-plugin, generate-sources) from the project's root; $1 is framework-res.apk.
set -e
T=target
mkdir -p $T/no-sources $T/generated-sources/r $T/classes $T/test-aar-classes $T/aar
RES_ARGS=()
PKGS=()
for scope_dir in $T/aars/*; do
  scope=$(basename "$scope_dir")
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-aar-classes
  for aar in "$scope_dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -n "$jar" -d "$out" || [ $? = 11 ]; }
    done
    if [ "$scope" != test ]; then
      [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
if [ -d src/main/assets ]; then rm -rf $T/classes/assets; cp -r src/main/assets $T/classes/assets; fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${RES_ARGS[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets) -J $T/generated-sources/r -F $T/resources.ap_ ${EXTRA:+--extra-packages $EXTRA}
