/*
 * Static helpers that persist cache data as JSON through one shared Gson instance and FileHelper.
 * The GeoIP and version readers swallow any failure and return null, while the metadata readers
 * and all writers pass exceptions on. Most metadata methods are synchronized on the class, so a
 * read-modify-write can't interleave with other metadata writes or deletes; the GeoIP and version
 * methods are not synchronized. User ids and upload ids are URL-encoded before they become file
 * names, so characters such as '/' can't split the path.
 */
package com.peldatia.core.sos.library.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.Result;
import com.peldatia.core.sos.library.model.request.MetaData;
import com.peldatia.core.sos.library.model.request.parameter.UploadParameter;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The library's cache under the cache root directory: the GeoIP location per service code
 * ("sos_geo_CODE.json"), the library version ("sos_version") and the metadata of unfinished
 * uploads per user and id ("sos_meta/USER/ID.json"), all as JSON.
 */
public final class CacheDataHelper {
    private static final String META_DATA_DIR = "sos_meta";
    private static final String JSON = ".json";

    /**
     * File fields are stored as their path string and rebuilt with new File(path); a null File is
     * written as JSON null.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(File.class, new TypeAdapter<File>() {
        @Override
        public void write(JsonWriter out, File file) throws IOException {
            out.value(file == null ? null : file.getPath());
        }

        @Override
        public File read(JsonReader in) throws IOException {
            return new File(in.nextString());
        }
    }).create();

    private CacheDataHelper() {
    }

    /**
     * Reads the whole file: the range is inclusive, so a 10-byte file asks for bytes 0 through 9,
     * decoded as UTF-8.
     */
    private static String read(File file, int bufferSize) throws Exception {
        return new String(FileHelper.getFileData(file, 0, file.length() - 1, bufferSize), StandardCharsets.UTF_8);
    }

    private static void write(File file, Object data) throws Exception {
        // Creates the parent directories first, so the sos_meta/USER folder appears on the first
        // metadata write for that user.
        file.getParentFile().mkdirs();
        FileHelper.setFileData(file, GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    private static File geoIpLocationFile(File cacheRootDir, String serviceCode) {
        return new File(cacheRootDir, "sos_geo_" + serviceCode + JSON);
    }

    private static File userDir(File cacheRootDir, String userId) throws Exception {
        // URL-encoding makes the user id a single file name; for example "a/b c" becomes
        // "a%2Fb+c".
        return new File(new File(cacheRootDir, META_DATA_DIR), URLEncoder.encode(userId, "UTF-8"));
    }

    private static File metaDataFile(File cacheRootDir, String userId, String id) throws Exception {
        return new File(userDir(cacheRootDir, userId), URLEncoder.encode(id, "UTF-8") + JSON);
    }

    public static GeoIpLocation getGeoIpLocationCacheData(File cacheRootDir, String serviceCode, int bufferSize) {
        try {
            File file = geoIpLocationFile(cacheRootDir, serviceCode);
            // A missing file gives null, and so does any read or parse failure, so a broken cache
            // looks the same as an empty one.
            return file.isFile() ? GSON.fromJson(read(file, bufferSize), GeoIpLocation.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setGeoIpLocationCacheData(File cacheRootDir, String serviceCode, GeoIpLocation geoIpLocation) throws Exception {
        write(geoIpLocationFile(cacheRootDir, serviceCode), geoIpLocation);
    }

    /** True when no location is cached or it was written longer than its expiry ago. */
    public static boolean isGeoIpLocationCacheDataExpired(File cacheRootDir, String serviceCode, long expiryTimeInMillis) {
        File file = geoIpLocationFile(cacheRootDir, serviceCode);
        // Age comes from the file's last-modified time. For example, written at t=1000 with an
        // expiry of 500, it counts as expired once the clock passes 1500.
        return !file.isFile() || file.lastModified() + expiryTimeInMillis < System.currentTimeMillis();
    }

    public static Version getSosVersionInfoCacheData(File cacheRootDir, int bufferSize) {
        try {
            File file = new File(cacheRootDir, "sos_version");
            // The text is trimmed so that surrounding whitespace still matches. An unknown version
            // string becomes null through Version.fromString, the same result as having no file.
            return file.isFile() ? Version.fromString(read(file, bufferSize).trim()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static void setSosVersionInfoCacheData(File cacheRootDir, Version version) throws Exception {
        // Unlike write(), the version is stored as plain text, not JSON, which is why the reader
        // trims it and matches it directly.
        cacheRootDir.mkdirs();
        FileHelper.setFileData(new File(cacheRootDir, "sos_version"), version.convertToString().getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized void setMetaDataToCacheFile(File cacheRootDir, MetaData metaData) throws Exception {
        // The file is keyed by the user id inside the metadata's service and by the metadata id,
        // so getCachedMetaDataById finds it again with the same pair.
        write(metaDataFile(cacheRootDir, metaData.getService().getUserId(), metaData.getId()), metaData);
    }

    public static synchronized MetaData getCachedMetaDataById(File cacheRootDir, String userId, String id, int bufferSize) throws Exception {
        File file = metaDataFile(cacheRootDir, userId, id);
        return file.isFile() ? GSON.fromJson(read(file, bufferSize), MetaData.class) : null;
    }

    /**
     * Ids with no cache file are skipped, so the result can be shorter than idMap. Each lookup
     * takes the lock separately, because this method is not synchronized itself.
     */
    public static List<MetaData> getCachedMetaDataList(File cacheRootDir, String userId, Map<Integer, String> idMap, int bufferSize) throws Exception {
        List<MetaData> metaDataList = new ArrayList<MetaData>();
        for (String id : idMap.values()) {
            MetaData metaData = getCachedMetaDataById(cacheRootDir, userId, id, bufferSize);
            if (metaData != null) {
                metaDataList.add(metaData);
            }
        }
        return metaDataList;
    }

    public static synchronized List<MetaData> getCachedMetaDataList(File cacheRootDir, String userId, int bufferSize) throws Exception {
        List<MetaData> metaDataList = new ArrayList<MetaData>();
        // The regex matches names that end in ".json" with at least one character before it; the
        // backslash escapes the dot. A parse failure here throws instead of skipping the file.
        File[] files = FileHelper.listFilesByNameMatching(userDir(cacheRootDir, userId), ".+\\" + JSON);
        if (files != null) {
            for (File file : files) {
                metaDataList.add(GSON.fromJson(read(file, bufferSize), MetaData.class));
            }
        }
        return metaDataList;
    }

    public static synchronized int removeUserMetaDataCacheFiles(File cacheRootDir, String userId) throws Exception {
        File userDir = userDir(cacheRootDir, userId);
        // Returns the count that deleteAllFile reports, or 0 when the user has no directory.
        return userDir.isDirectory() ? FileHelper.deleteAllFile(userDir) : 0;
    }

    public static synchronized int removeAllUserMetaDataCacheFiles(File cacheRootDir) {
        int count = 0;
        // Every entry under sos_meta is passed to deleteAllFile and the counts are summed; when
        // listFiles gives null, the result is 0.
        File[] userDirs = new File(cacheRootDir, META_DATA_DIR).listFiles();
        if (userDirs != null) {
            for (File userDir : userDirs) {
                count += FileHelper.deleteAllFile(userDir);
            }
        }
        return count;
    }

    public static synchronized void removeMetaDataCacheFileById(File cacheRootDir, String userId, String id) {
        try {
            FileHelper.deleteFile(metaDataFile(cacheRootDir, userId, id));
        } catch (Exception ignored) {
            // an id that cannot name a file has no cache file
        }
    }

    /**
     * Marks the parameter's unit uploaded in the cached metadata and keeps the result; the cache
     * file goes once every unit is uploaded.
     */
    public static synchronized void arrangeCachedMetaData(File cacheRootDir, UploadParameter uploadParameter, Result result) throws Exception {
        // The whole read-mark-write runs under the class lock, so units finishing at the same
        // moment don't overwrite each other's marks. With no cache file for this id, there is
        // nothing to mark.
        MetaData metaData = getCachedMetaDataById(cacheRootDir, uploadParameter.getServiceUserId(), uploadParameter.getId(), uploadParameter.getBufferSize());
        if (metaData == null) {
            return;
        }
        // Slots are indexed by unit index; for example, unit 2 of 4 turns [1,1,0,0] into
        // [1,1,1,0].
        metaData.getUnitUploadInfo().set(uploadParameter.getUnitIndex(), 1);
        metaData.setResult(result);
        // When every unit is done, the file is deleted instead of rewritten, so the stored result
        // does not stay on disk after the last unit.
        if (metaData.areAllUnitsUploaded()) {
            removeMetaDataCacheFileById(cacheRootDir, uploadParameter.getServiceUserId(), uploadParameter.getId());
        } else {
            setMetaDataToCacheFile(cacheRootDir, metaData);
        }
    }
}
