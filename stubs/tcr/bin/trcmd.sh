#!/bin/sh
# Stand-in for the report server's command line tool, trcmd (the report server cannot be had).
# Its state is kept in plain files in ../state, so each command sees what the ones before did:
#   users        one "name=password" a line
#   version      the server's version
#   server       "running" or "stopped"
#   dispatcher   "running" or "stopped"
#   reportsets   the imported report sets, one a line
#   datasources/ one file a data source, holding the settings last given for it
# An answer starts with a message code: CTGTR...I on standard output on success, CTGTR...E on
# standard error on failure, with exit code 1.
state="$(cd "$(dirname "$0")/.." && pwd)/state"

fail() {
	echo "$1" >&2
	exit 1
}

action= name= set= user= password= settings=
while [ $# -gt 0 ]; do
	case "$1" in
	-version | -list | -import | -modify) action=$1 ;;
	-add) action=-add; name=$2; shift ;;
	-reportSet) set=$2; shift ;;
	-user) user=$2; shift ;;
	-password) password=$2; shift ;;
	name=*) name=${1#name=} ;;
	*) settings="$settings$1
" ;;
	esac
	shift
done

if [ "$action" = -version ]; then
	# the version line as the installer reads it: this prefix, then the version
	echo "IBM Tivoli Common Reporting $(cat "$state/version")"
	exit 0
fi
grep -qx running "$state/server" || fail "CTGTRI157E Cannot communicate with the report server."
# what touches a report set or a Cognos data source needs the dispatcher
if [ -n "$set" ] || [ "$action" = -add ]; then
	grep -qx running "$state/dispatcher" || fail "CTGTRQ106E The report server dispatcher is not running."
fi
grep -qxF "$user=$password" "$state/users" || fail "CTGTRI152E The user name or the password is not valid."

touch "$state/reportsets"
case "$action" in
-list)
	if [ -z "$set" ]; then
		cat "$state/reportsets"
	elif grep -qxF "$set" "$state/reportsets"; then
		echo "$set"
	else
		fail "CTGTRQ107E The report set $set does not exist."
	fi ;;
-import)
	grep -qxF "$set" "$state/reportsets" || echo "$set" >> "$state/reportsets"
	echo "CTGTRQ092I The report set $set was imported." ;;
-add | -modify)
	mkdir -p "$state/datasources"
	printf '%s' "$settings" > "$state/datasources/$name"
	if [ "$action" = -add ]; then
		echo "CTGTRQ113I The data source $name was created."
	else
		echo "CTGTRQ098I The data source $name was modified."
	fi ;;
*)
	fail "CTGTRQ100E Unknown command." ;;
esac
