#!/usr/bin/env bash
# Installs the Debian packages that the build (aapt, the framework resources, unzip) and the app's
# System.loadLibrary calls (openconnect, stoken) need.
set -euo pipefail
packages="aapt android-framework-res unzip libopenconnect-dev libstoken-dev"
if ! dpkg -s $packages > /dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $packages > /dev/null
fi
