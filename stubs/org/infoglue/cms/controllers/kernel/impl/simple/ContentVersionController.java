// Stand-in for InfoGlue (the host CMS, not served): its content versions, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.LinkedHashMap;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.content.ContentVersionVO;
import org.infoglue.cms.entities.content.SmallestContentVersionVO;
import org.infoglue.cms.exception.SystemException;

public class ContentVersionController {
    private static final ContentVersionController CONTROLLER = new ContentVersionController();
    private final Map<Integer, ContentVersionVO> versions = new LinkedHashMap<Integer, ContentVersionVO>();

    public static ContentVersionController getContentVersionController() {
        return CONTROLLER;
    }

    public void add(ContentVersionVO contentVersionVO) {
        versions.put(contentVersionVO.getId(), contentVersionVO);
    }

    /**
     * The db argument is ignored in this stub, which looks the version up in its in-memory map;
     * the host's controller reads it through that Castor database.
     */
    public ContentVersionVO getContentVersionVOWithId(Integer contentVersionId, Database db) throws SystemException {
        ContentVersionVO contentVersionVO = versions.get(contentVersionId);
        if (contentVersionVO == null) {
            throw new SystemException("No content version with id " + contentVersionId);
        }
        return contentVersionVO;
    }

    public SmallestContentVersionVO getSmallestContentVersionVOWithId(Integer contentVersionId, Database db)
            throws SystemException {
        return getContentVersionVOWithId(contentVersionId, db);
    }

    /** The content's version in the language with the highest id, or null. */
    public ContentVersionVO getLatestActiveContentVersionVO(Integer contentId, Integer languageId) {
        // No active flag is checked here, unlike the host, which only returns a version marked
        // active.
        ContentVersionVO latest = null;
        for (ContentVersionVO version : versions.values()) {
            if (version.getContentId().equals(contentId) && version.getLanguageId().equals(languageId)
                    && (latest == null || version.getId() > latest.getId())) {
                latest = version;
            }
        }
        return latest;
    }
}
