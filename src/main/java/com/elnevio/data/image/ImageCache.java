/*
 * Caches bitmaps by file name in two levels. The first is a memory map; on a miss get decodes
 * cacheDir plus the key, then the same path with "_150X150", then with "_550X550". storePathCache
 * maps names to full paths; it is seeded from the folder listing at construction and extended when
 * get finds the bare key's file. The release methods recycle in-memory bitmaps and drop them,
 * while deleteCacheFiles removes the files on disk. cacheDir must end with a separator, since
 * paths are built by concatenation.
 */
package com.elnevio.data.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageCache {
    /**
     * Each single call on this map is synchronized; storePathCache is a plain HashMap.
     */
    protected Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    protected Map<String, String> storePathCache = new HashMap<String, String>();
    protected String cacheDir;

    protected ImageCache(String cacheDir) {
        this.cacheDir = cacheDir;
        init();
    }

    /**
     * Creates the folder if it is missing. A null listing, for an unreadable folder or a failed
     * mkdirs, leaves the path index empty.
     */
    private void init() {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            storePathCache.put(file.getName(), cacheDir + file.getName());
        }
    }

    protected void put(String key, Bitmap bp) {
        bitmapCache.put(key, bp);
    }

    protected Bitmap get(String key) {
        Bitmap bitmap = null;
        if (bitmapCache.containsKey(key)) {
            bitmap = bitmapCache.get(key);
        }

        // A recycled bitmap counts as missing and is decoded again from disk.
        if (bitmap == null || bitmap.isRecycled()) {
            String storePath = cacheDir + key;
            try {
                bitmap = BitmapFactory.decodeFile(storePath);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(storePath + "_150X150");
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(storePath + "_550X550");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result is cached as well, so each later call retries the decode; the path is
            // indexed only where the bare key's file exists.
            bitmapCache.put(key, bitmap);
            if (new File(storePath).exists()) {
                storePathCache.put(key, storePath);
            }
        }
        return bitmap;
    }

    /**
     * Recycles and drops every cached bitmap. A null entry, which get leaves after a failed
     * decode, throws on recycle; the catch skips it and it stays in the map.
     */
    protected void releaseMemoryBitmap() {
        Iterator<String> ite = bitmapCache.keySet().iterator();
        while (ite.hasNext()) {
            try {
                String key = ite.next();
                Bitmap bp = bitmapCache.get(key);
                bp.recycle();
                ite.remove();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Like the method above, but only for keys in the given list, which is searched once per
     * cached key.
     */
    protected void releaseMemoryBitmap(List<String> keys) {
        Iterator<String> ite = bitmapCache.keySet().iterator();
        while (ite.hasNext()) {
            try {
                String key = ite.next();
                if (keys.contains(key)) {
                    Bitmap bp = bitmapCache.get(key);
                    bp.recycle();
                    ite.remove();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void deleteCacheFiles() {
        File dir = new File(cacheDir);
        // Only the path index is cleared; bitmaps already in memory stay cached. An unreadable
        // folder lists null and has no files to delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        storePathCache.clear();
    }

    /**
     * Returns null for a name that was never indexed.
     */
    protected String getPath(String key) {
        return storePathCache.containsKey(key) ? storePathCache.get(key) : null;
    }
}
