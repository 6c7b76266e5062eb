// Stand-in for InfoGlue (the host CMS, not served): the interface its interceptors implement
package org.infoglue.cms.security.interceptors;

import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.management.InterceptionPointVO;
import org.infoglue.cms.entities.management.InterceptorVO;
import org.infoglue.cms.security.InfoGluePrincipal;

public interface InfoGlueInterceptor {
    void setInterceptorVO(InterceptorVO interceptorVO);

    void intercept(InfoGluePrincipal infoGluePrincipal, InterceptionPointVO interceptionPointVO, Map extradata)
            throws Exception;

    void intercept(InfoGluePrincipal infoGluePrincipal, InterceptionPointVO interceptionPointVO, Map extradata,
            Database db) throws Exception;
}
