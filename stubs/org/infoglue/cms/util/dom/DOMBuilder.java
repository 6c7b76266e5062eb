// Stand-in for InfoGlue (the host CMS, not served): parses XML with dom4j
package org.infoglue.cms.util.dom;

import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

public class DOMBuilder {
    public Document getDocument(String xml) throws DocumentException {
        return new SAXReader().read(new StringReader(xml));
    }
}
