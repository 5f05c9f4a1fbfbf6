/*
 * Lazily opens icity.db once per process and keeps a single greenDAO session over it. The first
 * getInstance call builds the helper, which creates the tables on a new file, and every later call
 * returns the same manager and session.
 */
package com.galbevio.icity.database;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.entity.DaoMaster;
import com.galbevio.icity.entity.DaoSession;

/**
 * One greenDAO session over the app database, opened (tables created) on first use.
 */
public class GreenDaoManager {
    private static final String DATABASE_NAME = "icity.db";
    private static GreenDaoManager instance;

    private final DaoSession session;

    private GreenDaoManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(BootstrapApplication.getInstance(), DATABASE_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Synchronized so that two first calls made at once cannot open two sessions.
     */
    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
