package com.qiyukf.desk.util.storage;

/**
 * The kinds of files the app keeps, each in its own folder under the storage root.
 */
public enum StorageType {
    TYPE_LOG("log"),
    TYPE_TEMP("temp"),
    TYPE_FILE("file"),
    TYPE_AUDIO("audio"),
    TYPE_VIDEO("video");

    private final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
