// Stand-in for InfoGlue (the host CMS, not served): its repositories, held in memory
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.LinkedHashMap;
import java.util.Map;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.exception.ConstraintException;
import org.infoglue.cms.exception.SystemException;

public class RepositoryController {
    private static final RepositoryController CONTROLLER = new RepositoryController();
    private final Map<Integer, RepositoryVO> repositories = new LinkedHashMap<Integer, RepositoryVO>();

    public static RepositoryController getController() {
        return CONTROLLER;
    }

    public void add(RepositoryVO repositoryVO) {
        repositories.put(repositoryVO.getId(), repositoryVO);
    }

    public RepositoryVO getRepositoryVOWithId(Integer repositoryId) throws SystemException, ConstraintException {
        RepositoryVO repositoryVO = repositories.get(repositoryId);
        if (repositoryVO == null) {
            throw new SystemException("No repository with id " + repositoryId);
        }
        return repositoryVO;
    }

    /**
     * The db argument is ignored in this stub, which only consults its in-memory map; the host
     * reads through that Castor database.
     */
    public RepositoryVO getRepositoryVOWithId(Integer repositoryId, Database db) throws SystemException, ConstraintException {
        return getRepositoryVOWithId(repositoryId);
    }

    /** The repository with the name, or null. */
    public RepositoryVO getRepositoryVOWithName(String name) throws SystemException {
        for (RepositoryVO repositoryVO : repositories.values()) {
            if (repositoryVO.getName().equals(name)) {
                return repositoryVO;
            }
        }
        return null;
    }
}
