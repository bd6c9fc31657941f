#!/bin/sh
# Runs ViewAliasInfo on the Oracle home named by $ORACLE_HOME (build first: mvn -B verify).
DIR=$(cd "$(dirname "$0")" && pwd)
exec java -DORACLE_HOME="$ORACLE_HOME" -cp "$DIR/target/classes:$DIR/target/lib/*" \
    oracle.glcm.opatch.common.utils.ViewAliasInfo "$@"
