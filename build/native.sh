#!/usr/bin/env bash
# Builds the app's native libraries (src/main/jni/<name>/*.c -> target/native/lib<name>.so) for the JVM
# that runs the tests; surefire's java.library.path points at target/native.
set -e
t=$1; out="$t/native"; mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for d in src/main/jni/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d"); libs=()
  [ -f "$d/LIBS" ] && read -r -a libs < "$d/LIBS"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$n.so" "$d"/*.c "${libs[@]}"
done
