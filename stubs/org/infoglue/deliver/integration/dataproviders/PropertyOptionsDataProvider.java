// Stand-in for InfoGlue (the host CMS, not served): the interface of the data providers of its component property editor
package org.infoglue.deliver.integration.dataproviders;

import java.util.List;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.applications.databeans.GenericOptionDefinition;
import org.infoglue.cms.security.InfoGluePrincipal;

public interface PropertyOptionsDataProvider {
    List<GenericOptionDefinition> getOptions(Map parameters, String languageCode, InfoGluePrincipal principal, Database db)
            throws Exception;
}
