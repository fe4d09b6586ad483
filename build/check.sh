#!/usr/bin/env bash
# Developer aid: compiles every source (pending ones too) in a private build folder and prints
# the compiler errors, only those whose path matches the pattern when one is given.
#   bash build/check.sh NAME [PATTERN]      e.g. bash build/check.sh vpn 'core/|ServerTester'
set -u
cd "$(dirname "$0")/.."
name=${1:?name}; pat=${2:-.}
log=/tmp/build-$name.log
ALL_SOURCES=1 mvn -q -o -Dbuild.dir=/tmp/build-$name compile > "$log" 2>&1
rc=$?
grep -E "^\[?.*(ERROR|error:)" "$log" | grep -E "$pat" | sed 's#file:///tmp/build-[^/]*/src-main/##; s#/tmp/build-[^/]*/src-main/##' | head -${LINES_MAX:-200}
echo "compile rc=$rc ($(grep -c 'ERROR' "$log") error lines in all; full log $log)"
