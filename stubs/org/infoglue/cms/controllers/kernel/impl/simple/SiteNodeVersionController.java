// Stand-in for InfoGlue (the host CMS, not served): its site node versions, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.LinkedHashMap;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.structure.SiteNodeVersionVO;
import org.infoglue.cms.exception.SystemException;

public class SiteNodeVersionController {
    private static final SiteNodeVersionController CONTROLLER = new SiteNodeVersionController();
    private final Map<Integer, SiteNodeVersionVO> versions = new LinkedHashMap<Integer, SiteNodeVersionVO>();

    public static SiteNodeVersionController getController() {
        return CONTROLLER;
    }

    public void add(SiteNodeVersionVO siteNodeVersionVO) {
        versions.put(siteNodeVersionVO.getId(), siteNodeVersionVO);
    }

    /**
     * The db argument is ignored in this stub, which looks the version up in its in-memory map;
     * the host reads it through that Castor database.
     */
    public SiteNodeVersionVO getSiteNodeVersionVOWithId(Integer siteNodeVersionId, Database db) throws SystemException {
        SiteNodeVersionVO siteNodeVersionVO = versions.get(siteNodeVersionId);
        if (siteNodeVersionVO == null) {
            throw new SystemException("No site node version with id " + siteNodeVersionId);
        }
        return siteNodeVersionVO;
    }

    /** The site node's version with the highest id, or null. */
    public SiteNodeVersionVO getLatestSiteNodeVersionVO(Integer siteNodeId) {
        SiteNodeVersionVO latest = null;
        for (SiteNodeVersionVO version : versions.values()) {
            if (version.getSiteNodeId().equals(siteNodeId) && (latest == null || version.getId() > latest.getId())) {
                latest = version;
            }
        }
        return latest;
    }
}
