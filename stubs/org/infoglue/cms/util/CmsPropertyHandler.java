// Stand-in for InfoGlue (the host CMS, not served): its settings, held in memory and set by the host
package org.infoglue.cms.util;

import java.util.Properties;

public class CmsPropertyHandler {
    private static final Properties PROPERTIES = new Properties();

    public static void setProperty(String key, String value) {
        PROPERTIES.setProperty(key, value);
    }

    public static String getAdministratorUserName() {
        return PROPERTIES.getProperty("administratorUserName");
    }

    public static String getAdministratorEmail() {
        return PROPERTIES.getProperty("administratorEmail");
    }

    public static String getContextRootPath() {
        return PROPERTIES.getProperty("contextRootPath");
    }

    public static String getComponentRendererUrl() {
        return PROPERTIES.getProperty("componentRendererUrl");
    }

    public static String getPreviewDeliveryUrl() {
        return PROPERTIES.getProperty("previewDeliveryUrl");
    }

    public static String getNiceURIAttributeName() {
        return PROPERTIES.getProperty("niceURIAttributeName");
    }

    public static String getSetDerivedLastModifiedInLive() {
        return PROPERTIES.getProperty("setDerivedLastModifiedInLive", "true");
    }

    public static int getMaxNumberOfVersionsForDerivedLastModifiedInLive() {
        return Integer.parseInt(PROPERTIES.getProperty("maxNumberOfVersionsForDerivedLastModifiedInLive", "50"));
    }
}
