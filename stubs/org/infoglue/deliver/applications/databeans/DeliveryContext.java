// Stand-in for InfoGlue (the host CMS, not served): the state of one page render, shared by every tag of that page
package org.infoglue.deliver.applications.databeans;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DeliveryContext {
    private final Map<String, Object> pageAttributes = new HashMap<String, Object>();
    private final Set<String> usedContentVersions = new LinkedHashSet<String>();
    private Date lastModifiedDateTime;

    public static DeliveryContext getDeliveryContext() {
        return new DeliveryContext();
    }

    public Map<String, Object> getPageAttributes() {
        return pageAttributes;
    }

    /** What the page read, such as contentVersion_&lt;id&gt;, in reading order. */
    public Set<String> getUsedContentVersions() {
        return usedContentVersions;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }
}
