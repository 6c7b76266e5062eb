// Stand-in for InfoGlue (the host CMS, not served): finds users through the authorization module that the host configured
package org.infoglue.cms.controllers.kernel.impl.simple;

import org.infoglue.cms.security.AuthorizationModule;
import org.infoglue.cms.security.InfoGluePrincipal;

public class UserControllerProxy {
    private static AuthorizationModule authorizationModule;

    public static void setAuthorizationModule(AuthorizationModule module) {
        authorizationModule = module;
    }

    public static UserControllerProxy getController() {
        return new UserControllerProxy();
    }

    public InfoGluePrincipal getUser(String userName) throws Exception {
        return authorizationModule.getAuthorizedInfoGluePrincipal(userName);
    }
}
