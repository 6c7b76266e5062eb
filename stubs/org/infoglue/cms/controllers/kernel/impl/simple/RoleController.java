// Stand-in for InfoGlue (the host CMS, not served): the roles kept in its own database, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.HashSet;
import java.util.Set;

public class RoleController {
    private static final RoleController CONTROLLER = new RoleController();
    private final Set<String> names = new HashSet<String>();

    public static RoleController getController() {
        return CONTROLLER;
    }

    public void add(String roleName) {
        names.add(roleName);
    }

    public boolean roleExists(String roleName) {
        return names.contains(roleName);
    }
}
