package com.peldatia.core.sos.library.helper;

import java.io.File;

/**
 * Removes files and folders from the cache root directory (used to clear old cache layouts).
 */
public final class CacheFileHelper {
    private CacheFileHelper() {
    }

    /** Deletes the files whose whole name matches the regex; true when all of them went. */
    public static boolean deleteCacheFilesInCacheFileDir(File cacheRootDir, String regex) {
        File[] files = FileHelper.listFilesByNameMatching(cacheRootDir, regex);
        return files != null && FileHelper.deleteFiles(files) == files.length;
    }

    public static boolean deleteSubDirInCacheFileDir(File cacheRootDir, String subDirName) {
        return FileHelper.deleteDirectory(new File(cacheRootDir, subDirName));
    }
}
