#!/usr/bin/env bash
# Starts one of the two programs under Robolectric (its host) with the stand-in server running:
#   bash scripts/start.sh pink | assistant
# Prints the activities it starts, the foreground activity and its texts, and saves target/start-PROGRAM.png.
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
    pink) launcher=cn/valratia/activity/SplashScreenActivity.java; app=cn/valratia/activity/custom/MyApplication.java
          start=PinkLiveStart ;;
    assistant) launcher=com/brirovio/sina/game/liveassistant/splash/SplashScreenActivity.java
               app=com/brirovio/sina/game/liveassistant/GameApplication.java; start=LiveAssistantStart ;;
    *) echo "usage: bash scripts/start.sh pink|assistant" >&2; exit 2 ;;
esac
for f in "$launcher" "$app"; do
    if grep -q "<exclude>$f</exclude>" pom.xml; then
        echo "$f does not compile yet (see README, 'Files still out of the build'); the program cannot start." >&2
        exit 1
    fi
done
mvn -q test -Dtest="$start" -Dsurefire.failIfNoSpecifiedTests=false
