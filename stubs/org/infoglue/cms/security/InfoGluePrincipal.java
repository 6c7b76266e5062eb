// Stand-in for InfoGlue (the host CMS, not served): its user principal, a plain value object
package org.infoglue.cms.security;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoGluePrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String displayName;
    private final String email;
    private final List roles;
    private final List groups;
    private final Map metaInformation;
    private final boolean isAdministrator;

    public InfoGluePrincipal(String name, String firstName, String lastName, String email, List roles, List groups,
            boolean isAdministrator, AuthorizationModule autorizationModule) {
        this(name, firstName + " " + lastName, firstName, lastName, email, roles, groups, new HashMap(), isAdministrator,
                autorizationModule);
    }

    /**
     * This stub drops firstName, lastName and the authorization module, which InfoGlue's principal
     * stores and returns through its getters; only the other values are kept.
     */
    public InfoGluePrincipal(String name, String displayName, String firstName, String lastName, String email, List roles,
            List groups, Map metaInformation, boolean isAdministrator, AuthorizationModule autorizationModule) {
        this.name = name;
        this.displayName = displayName;
        this.email = email;
        this.roles = roles;
        this.groups = groups;
        this.metaInformation = metaInformation;
        this.isAdministrator = isAdministrator;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public List<InfoGlueRole> getRoles() {
        return roles;
    }

    public List<InfoGlueGroup> getGroups() {
        return groups;
    }

    public Map getMetaInformation() {
        return metaInformation;
    }

    public boolean getIsAdministrator() {
        return isAdministrator;
    }
}
