/*
 * Gives one unit of database work its own NoteDao and ItemDao, each built from a private copy of
 * the master's configuration with the chosen identity scope. Registering the DAOs by entity class
 * lets the base session send generic calls for Note and Item to them, and clear() empties both
 * scopes.
 */
package com.chad.catatanbelanjaharian.greendao;

import com.chad.catatanbelanjaharian.model.Item;
import com.chad.catatanbelanjaharian.model.Note;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig noteDaoConfig;
    private final DaoConfig itemDaoConfig;

    private final NoteDao noteDao;
    private final ItemDao itemDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's shared config and
        // from every other session.
        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        noteDao = new NoteDao(noteDaoConfig, this);
        itemDao = new ItemDao(itemDaoConfig, this);

        registerDao(Note.class, noteDao);
        registerDao(Item.class, itemDao);
    }

    public void clear() {
        noteDaoConfig.clearIdentityScope();
        itemDaoConfig.clearIdentityScope();
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public ItemDao getItemDao() {
        return itemDao;
    }
}
