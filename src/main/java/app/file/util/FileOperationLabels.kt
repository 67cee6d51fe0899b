package app.file.util

import java.io.File

/**
 * Human-readable labels for file operations.
 */
object FileOperationLabels {

    /** Builds a label of the form "source -> target: suffix". */
    fun describe(source: File, target: File?, suffix: String?): String =
        buildString {
            append(source.toString())
            // Parts are omitted when null, e.g. source "a.txt" with suffix "done" gives "a.txt:
            // done".
            if (target != null) append(" -> $target")
            if (suffix != null) append(": $suffix")
        }
}
