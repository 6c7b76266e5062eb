// Stand-in for InfoGlue (the host CMS, not served): a plain value object, equal by name
package org.infoglue.cms.security;

import java.io.Serializable;

public class InfoGlueRole implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final String description;
    private final AuthorizationModule autorizationModule;

    public InfoGlueRole(String name, String displayName, AuthorizationModule autorizationModule) {
        this(name, displayName, "", autorizationModule);
    }

    public InfoGlueRole(String name, String displayName, String description, AuthorizationModule autorizationModule) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.autorizationModule = autorizationModule;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public AuthorizationModule getAutorizationModule() {
        return autorizationModule;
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
