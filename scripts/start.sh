#!/usr/bin/env bash
# Starts one of the two programs under Robolectric (its host): bash scripts/start.sh pink | assistant
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
    pink) launcher=cn/valratia/activity/SplashScreenActivity.java ;;
    assistant) launcher=com/brirovio/sina/game/liveassistant/splash/SplashScreenActivity.java ;;
    *) echo "usage: bash scripts/start.sh pink|assistant" >&2; exit 2 ;;
esac
if grep -q "<exclude>$launcher</exclude>" pom.xml; then
    echo "The launcher $launcher does not compile yet (see README, 'Files still out of the build'); the program cannot start." >&2
    exit 1
fi
echo "No start runner is in the build yet." >&2
exit 1
