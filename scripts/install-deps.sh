#!/bin/bash
# Installs what the build, the tests and the start need: a JDK, Maven, Debian's Eclipse 4.26
# bundles, SWT's natives and WebKit, Xvfb and ImageMagick (screenshots).
set -e
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo
$SUDO apt-get update -q
DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends \
  openjdk-17-jdk-headless maven unzip python3 \
  libeclipse-ui-ide-application-java libeclipse-ui-ide-java libeclipse-ui-editors-java libeclipse-jdt-ui-java \
  libequinox-launcher-java libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni libswt-webkit-gtk-4-jni \
  libequinox-event-java libfelix-scr-java libbatik-java libcommons-jxpath-java libservlet-api-java \
  libeclipse-emf-ecore-change-java libeclipse-ui-navigator-resources-java libeclipse-e4-ui-swt-gtk-java \
  libeclipse-ui-themes-java libosgi-compendium-java libbcprov-java libbcpg-java libicu4j-java libjna-java \
  libjna-platform-java libatinject-jsr330-api-java libgeronimo-annotation-1.3-spec-java libxz-java \
  libxml-commons-external-java libwebkit2gtk-4.0-37 xvfb xauth imagemagick
