#!/usr/bin/env bash
# The local Kafka broker (server.properties): broker.sh start | stop | run CLASS ARGS...
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p data
[ -s data/classpath ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=data/classpath
cp=$(cat data/classpath)
up() { (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; }

case "${1:-}" in
  start)
    if up; then echo "a broker already answers on 127.0.0.1:9092"; exit 0; fi
    [ -f data/logs/meta.properties ] ||
      java -cp "$cp" kafka.tools.StorageTool format -c server.properties \
        -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid)" > data/format.log
    nohup java -Xmx1g -cp "$cp" kafka.Kafka server.properties > data/broker.log 2>&1 &
    echo $! > data/broker.pid
    for _ in $(seq 120); do
      if up; then echo "broker started on 127.0.0.1:9092 (log: kafka/data/broker.log)"; exit 0; fi
      kill -0 "$(cat data/broker.pid)" 2>/dev/null || break
      sleep 1
    done
    echo "the broker did not start; see kafka/data/broker.log" >&2; exit 1 ;;
  stop)
    [ -f data/broker.pid ] || exit 0
    pid=$(cat data/broker.pid); rm data/broker.pid
    kill "$pid" 2>/dev/null || exit 0
    while kill -0 "$pid" 2>/dev/null; do sleep 1; done ;;
  run)
    shift; exec java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "$cp" "$@" ;;
  *)
    echo "usage: $0 start | stop | run CLASS ARGS..." >&2; exit 2 ;;
esac
