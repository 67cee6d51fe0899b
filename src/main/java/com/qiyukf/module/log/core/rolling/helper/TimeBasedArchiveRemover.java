/*
 * Deletes the archive of a single rolling period. The period's date is derived from now plus an
 * offset and converted to a file name through the pattern. That path is removed only if it is an
 * existing regular file, and when parentClean is set, its parent folder is removed if it becomes
 * empty.
 */
package com.qiyukf.module.log.core.rolling.helper;

import java.io.File;
import java.util.Date;

public class TimeBasedArchiveRemover extends DefaultArchiveRemover {

    public TimeBasedArchiveRemover(FileNamePattern fileNamePattern, RollingCalendar rc) {
        super(fileNamePattern, rc);
    }

    @Override
    protected void cleanByPeriodOffset(Date now, int periodOffsetForDeletionTarget) {
        Date dateOfPeriodToDelete = rc.getRelativeDate(now, periodOffsetForDeletionTarget);
        String filename = fileNamePattern.convert(dateOfPeriodToDelete);

        File file2Delete = new File(filename);

        // Directories and missing paths are skipped, with no status recorded.
        if (file2Delete.exists() && file2Delete.isFile()) {
            file2Delete.delete();
            addInfo("deleting " + file2Delete);
            if (parentClean) {
                File parentDir = file2Delete.getParentFile();
                removeFolderIfEmpty(parentDir);
            }
        }
    }

    @Override
    public String toString() {
        return "c.q.l.core.rolling.helper.TimeBasedArchiveRemover";

    }
}
