// Stand-in for InfoGlue (the host CMS, not served): its contents, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.exception.SystemException;

public class ContentController {
    private static final ContentController CONTROLLER = new ContentController();
    private final Map<Integer, ContentVO> contents = new LinkedHashMap<Integer, ContentVO>();

    public static ContentController getContentController() {
        return CONTROLLER;
    }

    public void add(ContentVO contentVO) {
        contents.put(contentVO.getId(), contentVO);
    }

    public ContentVO getContentVOWithId(Integer contentId) throws SystemException {
        ContentVO contentVO = contents.get(contentId);
        if (contentVO == null) {
            throw new SystemException("No content with id " + contentId);
        }
        return contentVO;
    }

    /**
     * This stub ignores the database and reads the in-memory map, unlike InfoGlue, which reads the
     * content within the given database's transaction.
     */
    public ContentVO getContentVOWithId(Integer contentId, Database db) throws SystemException {
        return getContentVOWithId(contentId);
    }

    /** The contents of the repository whose parent is the given one (null: the root content). */
    public List<ContentVO> getContentVOList(Integer repositoryId, Integer parentContentId) {
        List<ContentVO> result = new ArrayList<ContentVO>();
        for (ContentVO contentVO : contents.values()) {
            if (contentVO.getRepositoryId().equals(repositoryId)
                    && (parentContentId == null ? contentVO.getParentContentId() == null
                            : parentContentId.equals(contentVO.getParentContentId()))) {
                result.add(contentVO);
            }
        }
        return result;
    }
}
