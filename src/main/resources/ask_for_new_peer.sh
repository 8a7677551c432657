#!/usr/bin/env bash
# Starts, in the background on this machine (the frontal the config names), one peer that answers
# an AskForNewPeerMessage: BootNewPeer with the platform config and the message file. Its output
# goes to <msgFile>.log.
# usage: ask_for_new_peer.sh <frontal> <spadesHome> <pfConfigFile> <msgFile> [<jar>]
home=$2 pf=$3 msg=$4 jar=${5:-$2../dist/sbam.jar}
nohup java --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
  -cp "$jar" BootNewPeer "$pf" "$msg" < /dev/null > "$msg.log" 2>&1 &
