/*
 * Receives log-search progress: counts and sizes found, status changes, and the resulting file.
 */
package com.qiyukf.module.log.entry;

import java.io.File;
import java.util.Map;

public interface FindLogCallback {

    void onSuccess(File file);

    void onFindFile(int size, long totalSize);

    void onStatusChange(String status, Map<String, String> extraInfo);
}
