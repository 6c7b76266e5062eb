// Stand-in for InfoGlue (the host CMS, not served): languages as the deliver engine reads them
package org.infoglue.deliver.controllers.kernel.impl.simple;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.LanguageController;
import org.infoglue.cms.entities.management.LanguageVO;

public class LanguageDeliveryController {
    public static LanguageDeliveryController getLanguageDeliveryController() {
        return new LanguageDeliveryController();
    }

    /** The first language of the repository. */
    public LanguageVO getMasterLanguageForRepository(Database db, Integer repositoryId) {
        return LanguageController.getController().getLanguageVOList(repositoryId, db).get(0);
    }
}
