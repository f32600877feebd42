#!/usr/bin/env bash
# Stand-in for the ffmpeg binary the app ships on a phone: links Debian's ffmpeg at the device
# path the code runs (/data/data/<package>/ffmpeg). Run as root; needs the ffmpeg package.
set -euo pipefail
dir=/data/data/mymovie.trimmer.videomaker.videoeditor
mkdir -p "$dir"
ln -sf "$(command -v ffmpeg)" "$dir/ffmpeg"
