// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

public class InterceptionPointVO {
    private final String name;

    public InterceptionPointVO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
