// Stand-in for InfoGlue (the host CMS, not served): its registry of which pages reference which contents, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.infoglue.cms.applications.databeans.ReferenceBean;
import org.infoglue.cms.entities.structure.SiteNodeVO;

public class RegistryController {
    private static final RegistryController CONTROLLER = new RegistryController();
    private final Map<Integer, List<ReferenceBean>> references = new HashMap<Integer, List<ReferenceBean>>();

    public static RegistryController getController() {
        return CONTROLLER;
    }

    public void addReference(Integer contentId, SiteNodeVO referencingSiteNode) {
        references.computeIfAbsent(contentId, id -> new ArrayList<ReferenceBean>()).add(new ReferenceBean(referencingSiteNode));
    }

    /** At most maxRows of the references to the content. */
    public List<ReferenceBean> getReferencingObjectsForContent(Integer contentId, int maxRows, boolean excludeInternalContentReferences,
            boolean onlyOneVersionPerLanguage) {
        List<ReferenceBean> found = references.getOrDefault(contentId, new ArrayList<ReferenceBean>());
        return new ArrayList<ReferenceBean>(found.subList(0, Math.min(maxRows, found.size())));
    }
}
