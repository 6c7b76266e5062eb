// Stand-in for InfoGlue (the host CMS, not served): the groups kept in its own database, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.HashSet;
import java.util.Set;

public class GroupController {
    private static final GroupController CONTROLLER = new GroupController();
    private final Set<String> names = new HashSet<String>();

    public static GroupController getController() {
        return CONTROLLER;
    }

    public void add(String groupName) {
        names.add(groupName);
    }

    public boolean groupExists(String groupName) {
        return names.contains(groupName);
    }
}
