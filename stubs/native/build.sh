#!/usr/bin/env bash
# Stand-in for the recorder SDK's native libraries (see README): builds, into the folder given,
# one library for each name JniInterface loads. libNpSDKJni.so hands each native call to the
# Java stand-in (stubs/java/com/ralleto/standin); the others are empty.
set -e
out=${1:?output folder}
here=$(cd "$(dirname "$0")" && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
echo > "$out/empty.c"
for name in gnustl_shared avutil apr-1 aprutil-1 avcodec avformat swresample swscale avfilter \
    avdevice expat faad sysutils nucodec nuclientengine QtCore NuAgent NpClient; do
  [ "$out/lib$name.so" -nt "$0" ] || gcc -shared -fPIC -o "$out/lib$name.so" "$out/empty.c"
done
if [ ! "$out/libNpSDKJni.so" -nt "$here/NpSDKJni.c" ]; then
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libNpSDKJni.so" "$here/NpSDKJni.c"
fi
