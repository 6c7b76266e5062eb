// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.structure;

/** The persistent entity; its class name marks publication details. */
public class SiteNodeVersion {
}
