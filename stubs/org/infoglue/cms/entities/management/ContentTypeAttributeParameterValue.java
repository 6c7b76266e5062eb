// Stand-in for InfoGlue (the host CMS, not served): a plain value object
package org.infoglue.cms.entities.management;

import java.util.Locale;
import java.util.Map;

/** One value of a content type attribute parameter: its attributes (label, ...) per language code. */
public class ContentTypeAttributeParameterValue {
    private final Map<String, Map<String, String>> localizedAttributes;

    public ContentTypeAttributeParameterValue(Map<String, Map<String, String>> localizedAttributes) {
        this.localizedAttributes = localizedAttributes;
    }

    public String getLocalizedValue(String key, Locale locale) {
        Map<String, String> values = localizedAttributes.get(locale.getLanguage());
        return values != null ? values.get(key) : null;
    }
}
