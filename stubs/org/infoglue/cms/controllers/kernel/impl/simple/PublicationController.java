// Stand-in for InfoGlue (the host CMS, not served): its publications, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.infoglue.cms.entities.publishing.PublicationDetailVO;

public class PublicationController {
    private static final PublicationController CONTROLLER = new PublicationController();
    private final Map<Integer, List<PublicationDetailVO>> details = new HashMap<Integer, List<PublicationDetailVO>>();

    public static PublicationController getController() {
        return CONTROLLER;
    }

    public void addDetail(Integer publicationId, PublicationDetailVO detail) {
        details.computeIfAbsent(publicationId, id -> new ArrayList<PublicationDetailVO>()).add(detail);
    }

    public List<PublicationDetailVO> getPublicationDetailVOList(Integer publicationId) {
        return details.getOrDefault(publicationId, new ArrayList<PublicationDetailVO>());
    }
}
