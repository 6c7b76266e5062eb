// Stand-in for InfoGlue (the host CMS, not served): its languages per repository, held in memory; the first one of a repository is its master language
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.management.LanguageVO;

public class LanguageController {
    private static final LanguageController CONTROLLER = new LanguageController();
    private final Map<Integer, List<LanguageVO>> repositoryLanguages = new HashMap<Integer, List<LanguageVO>>();

    public static LanguageController getController() {
        return CONTROLLER;
    }

    public void addLanguage(Integer repositoryId, LanguageVO languageVO) {
        repositoryLanguages.computeIfAbsent(repositoryId, id -> new ArrayList<LanguageVO>()).add(languageVO);
    }

    /**
     * The Database is ignored in this stub; InfoGlue reads the languages through it.
     */
    public List<LanguageVO> getLanguageVOList(Integer repositoryId, Database db) {
        return repositoryLanguages.getOrDefault(repositoryId, new ArrayList<LanguageVO>());
    }

    /** The language with the id, from any repository, or null. */
    public LanguageVO getLanguageVOWithId(Integer languageId) {
        for (List<LanguageVO> languages : repositoryLanguages.values()) {
            for (LanguageVO languageVO : languages) {
                if (languageVO.getLanguageId().equals(languageId)) {
                    return languageVO;
                }
            }
        }
        return null;
    }
}
