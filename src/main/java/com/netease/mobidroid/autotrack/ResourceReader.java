package com.netease.mobidroid.autotrack;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

/**
 * Names of the app's view ids, for view paths that stay the same across builds.
 */
public class ResourceReader {

    public static class Ids {

        private static Ids sInstance;
        private final Resources mResources;
        private final SparseArray<String> mNames = new SparseArray<>();

        private Ids(Context context) {
            mResources = context.getApplicationContext().getResources();
        }

        public static synchronized Ids getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new Ids(context);
            }
            return sInstance;
        }

        /**
         * The entry name of the id ("btn_send" for R.id.btn_send), or null for an id that is no
         * resource.
         */
        public synchronized String nameForId(int id) {
            String name = mNames.get(id);
            if (name == null) {
                try {
                    name = mResources.getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
                mNames.put(id, name);
            }
            return name;
        }
    }
}
