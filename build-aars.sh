#!/bin/bash
# Build step (run by Maven at generate-sources): puts the classes of the AARs that Maven copied
# into <build dir>/aars and <build dir>/test-aars onto the class path, and builds R and the
# resource package that Robolectric loads with Debian's aapt (API-29 framework-res).
set -e
B="$1"
ROOT="$(cd "$(dirname "$0")" && pwd)"
U="$B/aar"
mkdir -p "$U" "$B/classes" "$B/test-classes" "$B/generated-sources/r"

unpack() { # unpacks an AAR once and copies its jars' classes into $2
  local d="$U/$(basename "$1" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    # aapt v1 spellings: <id name=..>, no format on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' 2>/dev/null | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

RES=(-S "$ROOT/src/main/res")
PKGS=()
for a in "$B"/aars/*.aar; do
  unpack "$a" "$B/classes"
  d="$U/$(basename "$a" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$B"/test-aars/*.aar; do
  [ -f "$B/aars/$(basename "$a")" ] || unpack "$a" "$B/test-classes"
done

# every @+id name declared up front, so that an @id/x before its @+id/x links
IDS="$U/ids/values"
mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$ROOT/src/main/res" "$U"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/ids.xml"
RES+=(-S "$U/ids")

ASSETS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v '^$' | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
