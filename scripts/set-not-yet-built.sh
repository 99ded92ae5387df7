#!/usr/bin/env bash
# Rewrites the pom's "not yet built" list from a file of source paths (one a line).
set -euo pipefail
cd "$(dirname "$0")/.."
list=$1
tmp=$(mktemp)
{
  sed -n '1,/<!-- not yet built: BEGIN -->/p' pom.xml
  sed -E 's#^(src/main/java|stubs)/##' "$list" | sort -u | sed 's#.*#            <exclude>&</exclude>#'
  sed -n '/<!-- not yet built: END -->/,$p' pom.xml
} > "$tmp"
mv "$tmp" pom.xml
