#!/usr/bin/env bash
# Starts, in the background on this machine (the frontal the config names), NB_PEERS peers
# (default 3) of the given class (default BootNewPeerDemo1) from <spadesHome>../dist/sbam.jar,
# each with the platform config and the bootstrap's peer file, so they join its pool and it
# observes them. Their output goes to <peerFile>.<i>.log.
# usage: add_many_new_peer.sh <frontal> <spadesHome> <pfConfigFile> <peerFile> [<class>]
home=$2 pf=$3 peer=$4 class=${5:-BootNewPeerDemo1}
for ((i = 0; i < ${NB_PEERS:-3}; i++)); do
  nohup java --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "${home}../dist/sbam.jar" "$class" "$pf" "$peer" < /dev/null > "$peer.$i.log" 2>&1 &
done
