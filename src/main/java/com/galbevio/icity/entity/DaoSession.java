/*
 * Builds the greenDAO session that owns one DAO for each of six entity types, all sharing one
 * database. The constructor takes the template configs from the shared map and clones each one,
 * sets up its identity scope, creates the DAO over it, and registers that DAO under its entity
 * class. Because the base session holds that registration, its generic entity calls reach the
 * right DAO. clear() empties every identity scope at once, and the getters hand out the DAOs made
 * here.
 */
package com.galbevio.icity.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * The cloned configs are kept as fields so that clear() can reach each one's identity scope
     * after construction.
     */
    private final DaoConfig campaignEventReadableEntityDaoConfig;
    private final DaoConfig eventBellDaoConfig;
    private final DaoConfig eventLaunchDaoConfig;
    private final DaoConfig favouritePositionPOIDaoConfig;
    private final DaoConfig transportationCardDaoConfig;
    private final DaoConfig galbevioCityDaoConfig;

    private final CampaignEventReadableEntityDao campaignEventReadableEntityDao;
    private final EventBellDao eventBellDao;
    private final EventLaunchDao eventLaunchDao;
    private final FavouritePositionPOIDao favouritePositionPOIDao;
    private final TransportationCardDao transportationCardDao;
    private final GalbevioCityDao galbevioCityDao;

    /**
     * The map must contain an entry for each of the six DAO classes; if one is missing, get
     * returns null and the clone call throws NullPointerException. The type argument sets which
     * identity scope every DAO in this session uses.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, and so its own identity scope, leaving the
        // shared template in the map untouched; the scope must be set up before the DAO that uses
        // it is created.
        campaignEventReadableEntityDaoConfig = daoConfigMap.get(CampaignEventReadableEntityDao.class).clone();
        campaignEventReadableEntityDaoConfig.initIdentityScope(type);

        eventBellDaoConfig = daoConfigMap.get(EventBellDao.class).clone();
        eventBellDaoConfig.initIdentityScope(type);

        eventLaunchDaoConfig = daoConfigMap.get(EventLaunchDao.class).clone();
        eventLaunchDaoConfig.initIdentityScope(type);

        favouritePositionPOIDaoConfig = daoConfigMap.get(FavouritePositionPOIDao.class).clone();
        favouritePositionPOIDaoConfig.initIdentityScope(type);

        transportationCardDaoConfig = daoConfigMap.get(TransportationCardDao.class).clone();
        transportationCardDaoConfig.initIdentityScope(type);

        galbevioCityDaoConfig = daoConfigMap.get(GalbevioCityDao.class).clone();
        galbevioCityDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config is ready, and it receives this session so it can
        // reach the session's other DAOs.
        campaignEventReadableEntityDao = new CampaignEventReadableEntityDao(campaignEventReadableEntityDaoConfig, this);
        eventBellDao = new EventBellDao(eventBellDaoConfig, this);
        eventLaunchDao = new EventLaunchDao(eventLaunchDaoConfig, this);
        favouritePositionPOIDao = new FavouritePositionPOIDao(favouritePositionPOIDaoConfig, this);
        transportationCardDao = new TransportationCardDao(transportationCardDaoConfig, this);
        galbevioCityDao = new GalbevioCityDao(galbevioCityDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic calls,
        // given an entity object, reach the right DAO.
        registerDao(CampaignEventReadableEntity.class, campaignEventReadableEntityDao);
        registerDao(EventBell.class, eventBellDao);
        registerDao(EventLaunch.class, eventLaunchDao);
        registerDao(FavouritePositionPOI.class, favouritePositionPOIDao);
        registerDao(TransportationCard.class, transportationCardDao);
        registerDao(GalbevioCity.class, galbevioCityDao);
    }

    /**
     * Drops the cached entities of all six DAOs, so later loads read fresh rows from the database;
     * stored data is not changed.
     */
    public void clear() {
        campaignEventReadableEntityDaoConfig.clearIdentityScope();
        eventBellDaoConfig.clearIdentityScope();
        eventLaunchDaoConfig.clearIdentityScope();
        favouritePositionPOIDaoConfig.clearIdentityScope();
        transportationCardDaoConfig.clearIdentityScope();
        galbevioCityDaoConfig.clearIdentityScope();
    }

    public CampaignEventReadableEntityDao getCampaignEventReadableEntityDao() {
        return campaignEventReadableEntityDao;
    }

    public EventBellDao getEventBellDao() {
        return eventBellDao;
    }

    public EventLaunchDao getEventLaunchDao() {
        return eventLaunchDao;
    }

    public FavouritePositionPOIDao getFavouritePositionPOIDao() {
        return favouritePositionPOIDao;
    }

    public TransportationCardDao getTransportationCardDao() {
        return transportationCardDao;
    }

    public GalbevioCityDao getGalbevioCityDao() {
        return galbevioCityDao;
    }

}
