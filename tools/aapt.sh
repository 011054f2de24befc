#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar, puts its classes on the class path (target/classes) and makes R.java and the
# resource APK that Robolectric loads, from src/main/res and the AARs' res folders.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
S=(); P=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/classes || [ $? = 11 ]; fi
  done
  if [ -d "$d"res ] && [ -n "$(ls "$d"res)" ]; then
    python3 tools/aar-res.py "$d"res $T/aar-res/$n
    S+=(-S $T/aar-res/$n)
    P+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${P[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, which is gone with android:lStar: point it at lStar
for f in $(grep -rl "int ColorStateListItem_lStar = " $T/generated-sources/r); do
  grep -q ColorStateListItem_android_lStar $f || sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar = \(.*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' $f
done
