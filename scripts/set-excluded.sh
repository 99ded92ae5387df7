#!/usr/bin/env bash
# Rewrites the pom's list of files that stay out of the build from a file of source paths (one a line).
set -euo pipefail
cd "$(dirname "$0")/.."
list=$1
tmp=$(mktemp)
{
  sed -n '1,/<!-- out of the build for good, each named in README.md with why: BEGIN -->/p' pom.xml
  sed -E 's#^(src/main/java|stubs)/##' "$list" | sort -u | sed 's#.*#            <exclude>&</exclude>#'
  sed -n '/<!-- out of the build for good: END -->/,$p' pom.xml
} > "$tmp"
mv "$tmp" pom.xml
