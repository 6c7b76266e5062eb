// Stand-in for InfoGlue (the host CMS, not served): its site nodes (pages), held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.structure.SiteNode;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.exception.ConstraintException;
import org.infoglue.cms.exception.SystemException;

public class SiteNodeController {
    private static final SiteNodeController CONTROLLER = new SiteNodeController();
    private final Map<Integer, SiteNodeVO> siteNodes = new LinkedHashMap<Integer, SiteNodeVO>();

    public static SiteNodeController getController() {
        return CONTROLLER;
    }

    public void add(SiteNodeVO siteNodeVO) {
        siteNodes.put(siteNodeVO.getId(), siteNodeVO);
    }

    public SiteNodeVO getSiteNodeVOWithId(Integer siteNodeId) throws SystemException, ConstraintException {
        SiteNodeVO siteNodeVO = siteNodes.get(siteNodeId);
        if (siteNodeVO == null) {
            throw new SystemException("No site node with id " + siteNodeId);
        }
        return siteNodeVO;
    }

    /**
     * The db argument is ignored in this stub, which delegates to the in-memory lookup; the host
     * reads through that Castor database.
     */
    public static SiteNodeVO getSiteNodeVOWithId(Integer siteNodeId, Database db) throws SystemException, ConstraintException {
        return CONTROLLER.getSiteNodeVOWithId(siteNodeId);
    }

    /** The site nodes of the repository, in the order they were added. */
    public List<SiteNode> getRepositorySiteNodes(Integer repositoryId, Database db) {
        // The db argument is ignored in this stub, which filters its in-memory map; the host
        // queries through that Castor database.
        List<SiteNode> result = new ArrayList<SiteNode>();
        for (SiteNodeVO siteNodeVO : siteNodes.values()) {
            if (siteNodeVO.getRepositoryId().equals(repositoryId)) {
                result.add(new SiteNode(siteNodeVO));
            }
        }
        return result;
    }

    /** The repository's site node without parent. */
    public SiteNodeVO getRootSiteNodeVO(Integer repositoryId) throws SystemException {
        for (SiteNodeVO siteNodeVO : siteNodes.values()) {
            if (siteNodeVO.getRepositoryId().equals(repositoryId) && siteNodeVO.getParentSiteNodeId() == null) {
                return siteNodeVO;
            }
        }
        throw new SystemException("No root site node in repository " + repositoryId);
    }

    /** The child site nodes of the site node, in the order they were added. */
    public List<SiteNodeVO> getChildSiteNodeVOList(Integer siteNodeId) {
        List<SiteNodeVO> children = new ArrayList<SiteNodeVO>();
        for (SiteNodeVO siteNodeVO : siteNodes.values()) {
            if (siteNodeId.equals(siteNodeVO.getParentSiteNodeId())) {
                children.add(siteNodeVO);
            }
        }
        return children;
    }
}
