/*
 * Reads a configuration stored as Java properties text in a content item, found by repository name
 * and path. It exposes the whole Properties object, one property value, or whether that value
 * matches a regular expression. Each setter evaluates its attribute against the page context as
 * soon as the attribute is set. doEndTag then checks the required attributes, looks up the content
 * and parses its "Properties" attribute. It passes the chosen value to produceResult and clears
 * all four fields.
 */
package se.uu.infoglue.taglib;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.servlet.jsp.JspException;

import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.deliver.controllers.kernel.impl.simple.ContentDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;
import org.infoglue.deliver.taglib.TemplateControllerTag;

import se.uu.infoglue.taglib.util.TaglibUtil;

public class ConfigTag extends TemplateControllerTag {

    private static final long serialVersionUID = 1L;

    private String repositoryName;
    private String path;
    private String property;
    private String matches;

    @Override
    public int doEndTag() throws JspException {
        Object result = null;

        // repositoryName and path are required; property and matches are optional and decide the
        // shape of the result below.
        if (repositoryName == null) {
            throw new JspException("The parameter 'repositoryName' must be specified");
        }

        if (path == null) {
            throw new JspException("The parameter 'path' must be specified");
        }

        ContentVO configuration = null;
        // Any exception from the lookup is wrapped as "could not be fetched", while a lookup that
        // returns null is reported separately as "could not be found".
        try {
            configuration = getContent();
        } catch (Exception e) {
            throw new JspException("The configuration '" + repositoryName + "/" + path + "' could not be fetched", e);
        }

        if (configuration == null) {
            throw new JspException("The configuration '" + repositoryName + "/" + path + "' could not be found");
        }

        try {
            String propertiesString = getController().getContentAttribute(configuration.getId(), "Properties", true);
            if (propertiesString == null) {
                throw new JspException("The configuration '" + repositoryName + "/" + path + "' had no Properties field");
            }

            Properties configProperties = new Properties();
            // The attribute text is parsed in the standard properties format, so a line such as
            // "mode=yes" becomes the key "mode" with the value "yes".
            configProperties.load(new StringReader(propertiesString));

            // With no property the whole Properties object is the result. With only a property the
            // result is its value, or null if the key is absent. With matches as well the result
            // is a Boolean, and false when the key is absent. String.matches needs the whole value
            // to match, so "yes" against "y.*" gives true but against "y" gives false.
            if (property == null) {
                result =  configProperties;
            } else {
                String propertyValue = configProperties.getProperty(property);
                if (matches == null) {
                    result =  propertyValue;
                } else {
                    if (propertyValue == null) {
                        result =  false;
                    } else {
                        result =  propertyValue.matches(matches);
                    }
                }
            }
        } catch (IOException e) {
            throw new JspException("The Properties field from configuration '" + repositoryName + "/" + path + "' could not be loaded.", e);
        }

        produceResult(result);
        // Clearing every field means values from one use cannot carry over if the same tag
        // instance is used again.
        resetParameters();
        return EVAL_PAGE;
    }

    private ContentVO getContent() throws Exception {
        RepositoryVO repository = RepositoryDeliveryController.getRepositoryDeliveryController().getRepositoryVOWithName(getRepositoryName(), getController().getDatabase());
        // The repository id found by name is combined with the path, the current principal and the
        // controller's database to find the content.
        int repoId = repository.getId();
        return ContentDeliveryController.getContentDeliveryController().getContentWithPath(repoId, getPath(), getController().getPrincipal(), getController().getDatabase());
    }

    public void setRepositoryName(String repository) throws JspException {
        // The attribute is evaluated into a String here, so the field holds the resolved value
        // rather than the raw expression.
        this.repositoryName = TaglibUtil.evaluate(repository, String.class, pageContext);
    }

    public void setPath(String path) throws JspException {
        this.path = TaglibUtil.evaluate(path, String.class, pageContext);
    }

    public void setProperty(String property) throws JspException {
        this.property = TaglibUtil.evaluate(property, String.class, pageContext);
    }

    public void setMatches(String value) throws JspException {
        this.matches = TaglibUtil.evaluate(value, String.class, pageContext);
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public String getPath() {
        return path;
    }

    protected void resetParameters() {
        repositoryName = null;
        path = null;
        property = null;
        matches = null;
    }
}
