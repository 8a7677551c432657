#!/usr/bin/env bash
# Starts, in the background on this machine (the frontal the config names), <n> peers that answer
# an AskForNewPeersMessage: BootNewPeers with the platform config, the message file and the count.
# Their output goes to <msgFile>.<i>.log.
# usage: ask_for_many_peers.sh <frontal> <spadesHome> <pfConfigFile> <msgFile> <jar> <n>
home=$2 pf=$3 msg=$4 jar=$5 n=$6
case $jar in *.jar) ;; *) jar=${home}../dist/sbam.jar ;; esac
for ((i = 0; i < n; i++)); do
  nohup java --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "$jar" BootNewPeers "$pf" "$msg" "$n" < /dev/null > "$msg.$i.log" 2>&1 &
done
