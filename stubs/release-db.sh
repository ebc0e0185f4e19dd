#!/usr/bin/env bash
# Stand-in for the release database: starts this machine's PostgreSQL (Debian's package) and loads
# release-db.sql into the database, user and password named in src/main/resources/prest.properties.
# Run as root; safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."

prop() { sed -n "s/^$1=//p" src/main/resources/prest.properties | tr -d '\r'; }
url=$(prop release.db.url)
user=$(prop release.db.user)
pass=$(prop release.db.pass)
db=${url##*/}
port=${url##*:}
port=${port%%/*}

if ! command -v pg_createcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi

if [ -z "$(pg_lsclusters -h)" ]; then
	pg_createcluster -p "$port" "$(ls /usr/lib/postgresql/*/bin/postgres | sort -V | tail -1 | cut -d/ -f5)" main
fi
read -r ver cluster cport status _ < <(pg_lsclusters -h | head -1)
if [ "$status" != online ]; then
	# A server killed just before may leave its lock file, with a PID that is gone or not yet reaped:
	# clear such a lock, and wait while a server still shuts down.
	lock=/var/run/postgresql/.s.PGSQL.$cport.lock
	for try in 1 2 3 4 5 6; do
		[ -f "$lock" ] && ! ps -o stat= -p "$(head -1 "$lock")" | grep -qv '^Z' && rm -f "$lock"
		pg_ctlcluster "$ver" "$cluster" start && break
		[ "$try" -lt 6 ] || exit 1
		sleep 2
	done
fi

as_postgres() { runuser -u postgres -- psql -p "$cport" -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ -z "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$user'")" ]; then
	as_postgres -c "CREATE ROLE \"$user\" LOGIN PASSWORD '$pass'"
fi
if [ -z "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = '$db'")" ]; then
	as_postgres -c "CREATE DATABASE \"$db\" OWNER \"$user\""
fi

PGPASSWORD=$pass PGOPTIONS="-c client_min_messages=warning" psql -h localhost -p "$cport" -U "$user" -d "$db" -v ON_ERROR_STOP=1 -q \
	-f stubs/release-db.sql
echo "release database stand-in ready: $url"
