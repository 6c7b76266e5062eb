// Stand-in for InfoGlue (the host CMS, not served): repositories and their extra properties as the deliver engine reads them
package org.infoglue.deliver.controllers.kernel.impl.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.exception.SystemException;

public class RepositoryDeliveryController {
    private static final RepositoryDeliveryController CONTROLLER = new RepositoryDeliveryController();
    private final Map<Integer, Properties> extraProperties = new HashMap<Integer, Properties>();

    public static RepositoryDeliveryController getRepositoryDeliveryController() {
        return CONTROLLER;
    }

    public void setExtraProperty(Integer repositoryId, String name, String value) {
        extraProperties.computeIfAbsent(repositoryId, id -> new Properties()).setProperty(name, value);
    }

    public String getExtraPropertyValue(Integer repositoryId, String name) {
        Properties properties = extraProperties.get(repositoryId);
        return properties == null ? null : properties.getProperty(name);
    }

    /**
     * The db argument is ignored in this stub; InfoGlue's controller reads the repository within
     * that database transaction.
     */
    public RepositoryVO getRepositoryVOWithName(String name, Database db) throws Exception {
        return RepositoryController.getController().getRepositoryVOWithName(name);
    }
}
