// Stand-in for InfoGlue (the host CMS, not served): collects access constraint violations
package org.infoglue.cms.util;

import java.util.ArrayList;
import java.util.List;

import org.infoglue.cms.exception.ConstraintException;

public class AccessConstraintExceptionBuffer {
    private final List<ConstraintException> exceptions = new ArrayList<ConstraintException>();

    public void throwIfNotEmpty() throws ConstraintException {
        if (!exceptions.isEmpty()) {
            throw exceptions.get(0);
        }
    }
}
