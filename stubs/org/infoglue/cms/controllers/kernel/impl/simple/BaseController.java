// Stand-in for InfoGlue (the host CMS, not served): the base of its controllers, with the transaction calls
package org.infoglue.cms.controllers.kernel.impl.simple;

import org.exolab.castor.jdo.Database;
import org.exolab.castor.jdo.PersistenceException;
import org.infoglue.cms.entities.kernel.BaseEntityVO;
import org.infoglue.cms.exception.SystemException;

public abstract class BaseController {
    public abstract BaseEntityVO getNewVO();

    protected static void beginTransaction(Database db) throws SystemException {
        try {
            db.begin();
        } catch (PersistenceException e) {
            throw new SystemException(e);
        }
    }

    protected static void commitTransaction(Database db) throws SystemException {
        try {
            db.commit();
            db.close();
        } catch (PersistenceException e) {
            throw new SystemException(e);
        }
    }

    protected static void rollbackTransaction(Database db) {
        try {
            if (db.isActive()) {
                db.rollback();
            }
            db.close();
        } catch (PersistenceException e) {
            throw new IllegalStateException(e);
        }
    }
}
