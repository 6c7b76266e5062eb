// Stand-in for InfoGlue (the host CMS, not served): hands out a database whose transactions only track their state, the data being held in memory by the controllers
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.lang.reflect.Proxy;

import org.exolab.castor.jdo.Database;

public class CastorDatabaseService {
    public static Database getDatabase() {
        boolean[] active = new boolean[1];
        return (Database) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {Database.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "begin":
                        active[0] = true;
                        return null;
                    case "commit":
                    case "rollback":
                    case "close":
                        active[0] = false;
                        return null;
                    case "isActive":
                        return active[0];
                    case "toString":
                        return "Database(active=" + active[0] + ")";
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
