#!/usr/bin/env bash
# Starts the backend on loopback: PostgreSQL 15 (Debian) and Parse Server (npm) with LiveQuery.
# Installs what is missing, then waits until /parse/health answers. Safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
PGPORT=${PGPORT:-55432}
PARSE_PORT=${PARSE_PORT:-1337}
PGDATA=${PGDATA:-/tmp/newlawkhayyarok-pgdata}
LOGDIR=${LOGDIR:-/tmp/newlawkhayyarok-logs}
PGBIN=/usr/lib/postgresql/15/bin
health="http://127.0.0.1:$PARSE_PORT/parse/health"
mkdir -p "$LOGDIR"

if curl -sf "$health" >/dev/null; then echo "backend already up at $health"; exit 0; fi

if [ ! -x "$PGBIN/pg_ctl" ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA" && chown postgres:postgres "$PGDATA"
  su postgres -c "$PGBIN/initdb -D '$PGDATA' -U postgres -A trust" >"$LOGDIR/initdb.log"
fi
chmod 777 "$LOGDIR"
if ! su postgres -c "$PGBIN/pg_ctl -D '$PGDATA' status" >/dev/null 2>&1; then
  su postgres -c "$PGBIN/pg_ctl -D '$PGDATA' -l '$LOGDIR/postgres.log' -w \
    -o '-p $PGPORT -k /tmp -c listen_addresses=127.0.0.1' start" >/dev/null
fi
psql -h 127.0.0.1 -p "$PGPORT" -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 ||
  psql -h 127.0.0.1 -p "$PGPORT" -U postgres -qc "CREATE DATABASE parse"

cd "$here"
[ -d node_modules/parse-server ] || npm install --no-audit --no-fund >"$LOGDIR/npm.log" 2>&1
PARSE_PORT=$PARSE_PORT DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/parse" \
  nohup node index.js >"$LOGDIR/parse-server.log" 2>&1 &
for _ in $(seq 1 120); do
  if curl -sf "$health" >/dev/null; then echo "backend up at $health"; exit 0; fi
  sleep 1
done
echo "parse-server did not answer; see $LOGDIR/parse-server.log" >&2
tail -20 "$LOGDIR/parse-server.log" >&2
exit 1
