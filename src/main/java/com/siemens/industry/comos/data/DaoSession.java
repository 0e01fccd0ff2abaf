/*
 * Builds one data-access object for each of ten entity types over a single database and keeps them
 * together for the session's lifetime. The constructor copies each shared configuration and gives
 * the copy its own identity cache of the requested type. It then wraps the copy in a DAO and
 * registers that DAO under its entity class, so the base session can dispatch by entity. Callers
 * fetch DAOs through getters, and clear() empties every cache so the next reads go back to the
 * database.
 */
package com.siemens.industry.comos.data;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Session of DAOs: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configurations; each owns the identity cache that the
     * matching DAO uses and that clear() empties.
     */
    private final DaoConfig puzzleDaoConfig;
    private final DaoConfig puzzleTileDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig referenceDaoConfig;
    private final DaoConfig serviceDaoConfig;
    private final DaoConfig videoDaoConfig;
    private final DaoConfig brochureDaoConfig;
    private final DaoConfig partnerDaoConfig;

    /**
     * Created once in the constructor and returned unchanged by the getters, so every caller of
     * one session shares the same DAO and cache.
     */
    private final PuzzleDao puzzleDao;
    private final PuzzleTileDao puzzleTileDao;
    private final ContactDao contactDao;
    private final NewsDao newsDao;
    private final EventDao eventDao;
    private final ReferenceDao referenceDao;
    private final ServiceDao serviceDao;
    private final VideoDao videoDao;
    private final BrochureDao brochureDao;
    private final PartnerDao partnerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for every one of the ten DAO classes, otherwise get returns
        // null and clone throws. Cloning keeps the cache set up here out of the shared map, so two
        // sessions built from one map do not share cached entities.
        puzzleDaoConfig = daoConfigMap.get(PuzzleDao.class).clone();
        puzzleDaoConfig.initIdentityScope(type);

        puzzleTileDaoConfig = daoConfigMap.get(PuzzleTileDao.class).clone();
        puzzleTileDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        referenceDaoConfig = daoConfigMap.get(ReferenceDao.class).clone();
        referenceDaoConfig.initIdentityScope(type);

        serviceDaoConfig = daoConfigMap.get(ServiceDao.class).clone();
        serviceDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        brochureDaoConfig = daoConfigMap.get(BrochureDao.class).clone();
        brochureDaoConfig.initIdentityScope(type);

        partnerDaoConfig = daoConfigMap.get(PartnerDao.class).clone();
        partnerDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, so each DAO is handed a
        // config that is already complete.
        puzzleDao = new PuzzleDao(puzzleDaoConfig, this);
        puzzleTileDao = new PuzzleTileDao(puzzleTileDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        referenceDao = new ReferenceDao(referenceDaoConfig, this);
        serviceDao = new ServiceDao(serviceDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);
        brochureDao = new BrochureDao(brochureDaoConfig, this);
        partnerDao = new PartnerDao(partnerDaoConfig, this);

        // Maps each entity class to its DAO, which lets the base session's generic calls that take
        // an entity object find the right DAO.
        registerDao(Puzzle.class, puzzleDao);
        registerDao(PuzzleTile.class, puzzleTileDao);
        registerDao(Contact.class, contactDao);
        registerDao(News.class, newsDao);
        registerDao(Event.class, eventDao);
        registerDao(Reference.class, referenceDao);
        registerDao(Service.class, serviceDao);
        registerDao(Video.class, videoDao);
        registerDao(Brochure.class, brochureDao);
        registerDao(Partner.class, partnerDao);
    }
    
    /**
     * Only the in-memory caches are emptied and no rows are deleted; objects already held by
     * callers stay usable, but later loads build fresh objects from the database.
     */
    public void clear() {
        puzzleDaoConfig.getIdentityScope().clear();
        puzzleTileDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        newsDaoConfig.getIdentityScope().clear();
        eventDaoConfig.getIdentityScope().clear();
        referenceDaoConfig.getIdentityScope().clear();
        serviceDaoConfig.getIdentityScope().clear();
        videoDaoConfig.getIdentityScope().clear();
        brochureDaoConfig.getIdentityScope().clear();
        partnerDaoConfig.getIdentityScope().clear();
    }

    public PuzzleDao getPuzzleDao() {
        return puzzleDao;
    }

    public PuzzleTileDao getPuzzleTileDao() {
        return puzzleTileDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }
    
    public EventDao getEventDao() {
        return eventDao;
    }

    public ReferenceDao getReferenceDao() {
        return referenceDao;
    }

    public ServiceDao getServiceDao() {
        return serviceDao;
    }
    
    public VideoDao getVideoDao() {
        return videoDao;
    }

    public BrochureDao getBrochureDao() {
        return brochureDao;
    }

    public PartnerDao getPartnerDao() {
        return partnerDao;
    }
    
}
