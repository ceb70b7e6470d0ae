#!/usr/bin/env bash
# Runs the uploader built by `mvn package` (target/uploader.jar) with the given arguments.
exec java -jar "$(dirname "$0")/target/uploader.jar" "$@"
