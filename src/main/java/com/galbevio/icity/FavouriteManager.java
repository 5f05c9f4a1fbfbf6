/*
 * Records which connecting lines the user has marked as favourites, keeping one boolean per line
 * key in a private SharedPreferences file opened through the application instance. A lazily
 * created singleton holds no state of its own. Collecting writes true, and uncollecting writes
 * false rather than removing the key. The check reads that flag and defaults to false.
 */
package com.galbevio.icity;

import android.content.Context;

import com.galbevio.icity.entity.ConnectingLine;

/**
 * @file FavouriteManager.java
 * @brief 收藏夹管理
 * @description 实现添加收藏,删除收藏,判断是否收藏.
 */
public class FavouriteManager {
    private static FavouriteManager instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FavouriteManager getInstance() {
        if (instance == null) {
            instance = new FavouriteManager();
        }

        return instance;
    }

    public static String SHARED_PREFERENCES_NAME = "galbevio_favourite";

    public void collectLine(ConnectingLine line) {
        String key = line.getUniqueKey();
        // commit() writes synchronously before returning, so a read right after sees the new
        // value.
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, true).commit();
    }

    public void uncollectLine(ConnectingLine line) {
        String key = line.getUniqueKey();
        BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, false).commit();
    }

    public boolean isTheLineCollected(ConnectingLine line) {
        boolean favourite = false;
        // A null line, or one without a station, reports not collected without reading
        // preferences.
        if (line != null && line.getStation() != null) {
            String key = line.getUniqueKey();
            favourite = BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .getBoolean(key, false);
        }
        return favourite;
    }

}
