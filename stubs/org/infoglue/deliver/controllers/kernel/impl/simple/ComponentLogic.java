// Stand-in for InfoGlue (the host CMS, not served): the component logic of one page render: its current component and the pages bound to component properties
package org.infoglue.deliver.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.deliver.applications.actions.InfoGlueComponent;

public class ComponentLogic {
    private static final Map<String, List<Integer>> BOUND_PAGES = new HashMap<String, List<Integer>>();

    private final InfoGlueComponent infoGlueComponent;

    public ComponentLogic(InfoGlueComponent infoGlueComponent) {
        this.infoGlueComponent = infoGlueComponent;
    }

    /** Binds pages to the component property of the page. */
    public static void bindPages(Integer siteNodeId, String propertyName, List<Integer> boundSiteNodeIds) {
        BOUND_PAGES.put(siteNodeId + "_" + propertyName, boundSiteNodeIds);
    }

    public InfoGlueComponent getInfoGlueComponent() {
        return infoGlueComponent;
    }

    public List<SiteNodeVO> getBoundSiteNodes(Integer siteNodeId, String propertyName, boolean useInheritance) {
        List<SiteNodeVO> siteNodes = new ArrayList<SiteNodeVO>();
        for (Integer boundId : BOUND_PAGES.getOrDefault(siteNodeId + "_" + propertyName, new ArrayList<Integer>())) {
            try {
                siteNodes.add(SiteNodeController.getController().getSiteNodeVOWithId(boundId));
            } catch (Exception e) {
                // a page bound but since removed is left out
            }
        }
        return siteNodes;
    }
}
