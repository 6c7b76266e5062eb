// Stand-in for InfoGlue (the host CMS, not served): a plain value object, equal by name
package org.infoglue.cms.security;

import java.io.Serializable;

public class InfoGlueRole implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;

    public InfoGlueRole(String name, String displayName, AuthorizationModule autorizationModule) {
        this(name, displayName, "", autorizationModule);
    }

    /**
     * This stub drops the description and the authorization module, which InfoGlue's role stores
     * and returns through its getters.
     */
    public InfoGlueRole(String name, String displayName, String description, AuthorizationModule autorizationModule) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InfoGlueRole && name.equals(((InfoGlueRole) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
