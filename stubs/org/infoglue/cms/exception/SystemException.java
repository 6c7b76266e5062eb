// Stand-in for InfoGlue (the host CMS, not served): its system exception
package org.infoglue.cms.exception;

public class SystemException extends Exception {
    private static final long serialVersionUID = 1L;

    public SystemException(String message) {
        super(message);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }
}
