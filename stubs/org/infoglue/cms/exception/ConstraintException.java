// Stand-in for InfoGlue (the host CMS, not served): its constraint exception
package org.infoglue.cms.exception;

public class ConstraintException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConstraintException(String message) {
        super(message);
    }
}
