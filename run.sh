#!/usr/bin/env bash
# The start: ./run.sh DATA.json VERB ARGS... builds when a source changed, then runs the host's launcher.
set -e
cd "$(dirname "$0")"
stamp=stubs/target/.built
if [ ! -f "$stamp" ] || [ -n "$(find . -path ./.git -prune -o -path '*/target' -prune -o -newer "$stamp" -type f -print -quit)" ]; then
  mvn -q -B -Dstyle.color=never install -DskipTests >&2 && touch "$stamp"
fi
cp="$(cat stubs/target/classpath.txt)"
for m in stubs common validate opplugin bankacct servicehelper; do cp="$cp:$m/target/classes"; done
data="$1"; shift
exec java -cp "$cp" host.Launcher "$data" "$@"
