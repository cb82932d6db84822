#!/bin/bash
# Rewrites the list of source files not yet in the build (pom.xml, between PENDING-BEGIN and
# PENDING-END) from the paths given on standard input, one per line, relative to src/main/java.
set -euo pipefail
cd "$(dirname "$0")/.."
sort -u | sed 's#.*#                  <exclude name="&"/>#' > target/pending.new
perl -0pi -e 'BEGIN{open F,"target/pending.new"; local $/; $n=<F>} s#(<!-- PENDING-BEGIN -->\n).*?(\s*<!-- PENDING-END -->)#$1$n$2#s' pom.xml
sed -i 's#^\(\s*\)\(<!-- PENDING-END -->\)#                  \2#' pom.xml
