// Stand-in for Nutch's language identifier plugin (never published as a jar): hands on to tika-core's identifier
package org.apache.nutch.analysis.lang;

import org.apache.hadoop.conf.Configuration;

public class LanguageIdentifier {
    public LanguageIdentifier(Configuration conf) {
    }

    /** The ISO 639-1 code of the text's language. */
    public String identify(String content) {
        return new org.apache.tika.language.LanguageIdentifier(content).getLanguage();
    }
}
