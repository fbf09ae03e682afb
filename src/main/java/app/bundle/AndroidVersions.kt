/*
 * Named Version constants for comparisons, each built by versionOf from major, minor and patch.
 */
package app.bundle

import app.lifecycle.Version
import app.lifecycle.versionOf

object AndroidVersions {

    val V1_7: Version = versionOf(1, 7, 0)

    val V1_8: Version = versionOf(1, 8, 0)

    val V1_9_1: Version = versionOf(1, 9, 1)

    val V1_9_12: Version = versionOf(1, 9, 12)

    val V1_9_13: Version = versionOf(1, 9, 13)
}
