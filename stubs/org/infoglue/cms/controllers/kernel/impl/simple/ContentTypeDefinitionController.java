// Stand-in for InfoGlue (the host CMS, not served): its content types, held in memory; a schema value is a plain XML form of this stand-in's own:
// <contentType><attribute name="" inputType=""><parameter name="title|values"><value name=""><label lang="sv">..</label>
// </value></parameter></attribute><category attribute="" categoryId=""/></contentType>
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.infoglue.cms.entities.management.CategoryAttribute;
import org.infoglue.cms.entities.management.ContentTypeAttribute;
import org.infoglue.cms.entities.management.ContentTypeAttributeParameter;
import org.infoglue.cms.entities.management.ContentTypeAttributeParameterValue;
import org.infoglue.cms.entities.management.ContentTypeDefinitionVO;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.util.dom.DOMBuilder;

public class ContentTypeDefinitionController {
    private static final ContentTypeDefinitionController CONTROLLER = new ContentTypeDefinitionController();
    private final Map<Integer, ContentTypeDefinitionVO> definitions = new LinkedHashMap<Integer, ContentTypeDefinitionVO>();

    public static ContentTypeDefinitionController getController() {
        return CONTROLLER;
    }

    public void add(ContentTypeDefinitionVO contentTypeDefinitionVO) {
        definitions.put(contentTypeDefinitionVO.getId(), contentTypeDefinitionVO);
    }

    public ContentTypeDefinitionVO getContentTypeDefinitionVOWithId(Integer id) throws SystemException {
        ContentTypeDefinitionVO definition = definitions.get(id);
        if (definition == null) {
            throw new SystemException("No content type with id " + id);
        }
        return definition;
    }

    public ContentTypeDefinitionVO getContentTypeDefinitionVOWithName(String name) throws SystemException {
        for (ContentTypeDefinitionVO definition : definitions.values()) {
            if (definition.getName().equals(name)) {
                return definition;
            }
        }
        throw new SystemException("No content type named " + name);
    }

    public List<ContentTypeAttribute> getContentTypeAttributes(String schemaValue) {
        List<ContentTypeAttribute> attributes = new ArrayList<ContentTypeAttribute>();
        for (Element attribute : elements(parse(schemaValue).getRootElement(), "attribute")) {
            Map<String, ContentTypeAttributeParameter> parameters = new HashMap<String, ContentTypeAttributeParameter>();
            for (Element parameter : elements(attribute, "parameter")) {
                Map<String, ContentTypeAttributeParameterValue> values = new LinkedHashMap<String, ContentTypeAttributeParameterValue>();
                for (Element value : elements(parameter, "value")) {
                    Map<String, Map<String, String>> localized = new HashMap<String, Map<String, String>>();
                    for (Element entry : elements(value, null)) {
                        localized.computeIfAbsent(entry.attributeValue("lang"), lang -> new HashMap<String, String>())
                                .put(entry.getName(), entry.getText());
                    }
                    values.put(value.attributeValue("name"), new ContentTypeAttributeParameterValue(localized));
                }
                parameters.put(parameter.attributeValue("name"), new ContentTypeAttributeParameter(values));
            }
            attributes.add(new ContentTypeAttribute(attribute.attributeValue("name"), attribute.attributeValue("inputType"),
                    parameters));
        }
        return attributes;
    }

    public List<CategoryAttribute> getDefinedCategoryKeys(String schemaValue) {
        List<CategoryAttribute> keys = new ArrayList<CategoryAttribute>();
        for (Element category : elements(parse(schemaValue).getRootElement(), "category")) {
            keys.add(new CategoryAttribute(category.attributeValue("attribute"),
                    Integer.valueOf(category.attributeValue("categoryId"))));
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static List<Element> elements(Element parent, String name) {
        return name == null ? parent.elements() : parent.elements(name);
    }

    private static Document parse(String schemaValue) {
        try {
            return new DOMBuilder().getDocument(schemaValue);
        } catch (DocumentException e) {
            throw new IllegalArgumentException("Invalid content type schema", e);
        }
    }
}
