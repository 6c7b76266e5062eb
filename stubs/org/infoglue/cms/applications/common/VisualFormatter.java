// Stand-in for InfoGlue (the host CMS, not served): formats dates with SimpleDateFormat
package org.infoglue.cms.applications.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.infoglue.cms.exception.SystemException;

public class VisualFormatter {
    public String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The date in the pattern and locale; no date gives the empty string, an invalid pattern a SystemException. */
    public String formatDate(Date date, Locale locale, String pattern) throws SystemException {
        try {
            return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
        } catch (IllegalArgumentException e) {
            throw new SystemException(e);
        }
    }
}
