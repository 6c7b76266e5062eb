// Stand-in for InfoGlue (the host CMS, not served): contents as the deliver engine reads them
package org.infoglue.deliver.controllers.kernel.impl.simple;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentController;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.security.InfoGluePrincipal;

public class ContentDeliveryController {
    public static ContentDeliveryController getContentDeliveryController() {
        return new ContentDeliveryController();
    }

    /** The content at the path of content names below the repository's root content, or null. */
    public ContentVO getContentWithPath(Integer repositoryId, String path, InfoGluePrincipal principal, Database db) {
        ContentController contents = ContentController.getContentController();
        ContentVO current = contents.getContentVOList(repositoryId, null).stream().findFirst().orElse(null);
        for (String name : path.split("/")) {
            if (current != null && !name.isEmpty()) {
                current = contents.getContentVOList(repositoryId, current.getId()).stream()
                        .filter(child -> child.getName().equals(name)).findFirst().orElse(null);
            }
        }
        return current;
    }
}
