// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.kernel;

public interface BaseEntityVO {
}
