package com.qiyukf.desk.utils.storage;

import com.qiyukf.desk.util.storage.FileStorage;

/**
 * The IM client's name for FileStorage: StorageUtil.init(context, root) sets the storage root.
 */
public final class StorageUtil extends FileStorage {

    private StorageUtil() {
    }
}
