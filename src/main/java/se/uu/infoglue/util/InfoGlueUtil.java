package se.uu.infoglue.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.infoglue.cms.controllers.kernel.impl.simple.ContentTypeDefinitionController;
import org.infoglue.cms.controllers.kernel.impl.simple.DigitalAssetController;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.entities.management.ContentTypeAttribute;
import org.infoglue.cms.entities.management.ContentTypeAttributeParameter;
import org.infoglue.cms.entities.management.ContentTypeAttributeParameterValue;
import org.infoglue.cms.entities.management.ContentTypeDefinitionVO;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.exception.ConstraintException;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.util.CmsPropertyHandler;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;

public final class InfoGlueUtil {
	
	private InfoGlueUtil() {
		// Not to be constructed
	}
	
    /**
     * The delivery engine stores the template controller under this request attribute; the result
     * is null when the attribute is not set.
     */
    public static TemplateController getTemplateController(HttpServletRequest request) {
    	return (TemplateController)request.getAttribute("org.infoglue.cms.deliver.templateLogic");
    }

    public static String getDecoratedCurrentUrl(TemplateController pc) {
    	try {
			return getDecoratedPageUrl(pc.getSiteNode());
		} catch (Exception e) {
			// Any failure, such as no current site node, gives an empty string instead of an
			// exception.
			return "";
		}
    }

    /**
     * Get url of the page rendered in decorated mode.
     * 
     * The working url is read from the entry working={url}
     * in the comma separated dnsName of the repository.
     * 
     * @return
     * @throws SystemException
     * @throws ConstraintException
     */
	public static String getDecoratedPageUrl(SiteNodeVO siteNode) throws SystemException, ConstraintException {

		/**
		 * Get the repository of the page.
		 */
		RepositoryVO repositoryVO 
			= RepositoryController.getController().getRepositoryVOWithId(siteNode.getRepositoryId());
		
		String dnsName = repositoryVO.getDnsName();

		/**
		 * Find working url if present or find preview url from properties.
		 */
		String workingUrl = null;

		String keyword = "working=";
		// A null dnsName, like one without "working=", falls back to the preview delivery URL.
		int startIndex = dnsName == null ? -1 : dnsName.indexOf(keyword);
		if (startIndex != -1) {
			// The entry runs from the keyword to the next comma, or to the end of the string.
			int endIndex = dnsName.indexOf(",", startIndex);
			if (endIndex > -1) {
				dnsName = dnsName.substring(startIndex, endIndex);				
			} else {
				dnsName = dnsName.substring(startIndex);				
			}
			// The text between the first and second '=' is the base, so "a,working=X,b" gives X,
			// followed by the component renderer URL and the decorated-render action.
			workingUrl = dnsName.split("=")[1] + CmsPropertyHandler.getComponentRendererUrl() + "ViewPage!renderDecoratedPage.action";								
		} else {
			// Only the first match is replaced, and replaceFirst treats the pattern as a regex, so
			// each '.' matches any character.
			workingUrl = CmsPropertyHandler.getPreviewDeliveryUrl().replaceFirst("ViewPage.action", "ViewPage!renderDecoratedPage.action");
		}

		/**
		 * Compose complete url.
		 */
		return "" + workingUrl + "?siteNodeId=" + siteNode.getId();
	}
	
	/**
	 * Get local content type attribute using contentVO id and name of attribute.
	 * 
	 * Note that there is a case where the content type attribute
	 * is not available in getContentTypeAttributes of ContentTypeDefinition,
	 * namely if it is of the category input type. However, in such case 
	 * it does not contain a single value and therefore no attribute/value.
	 * 
	 * @param contentVO
	 * @param attributeName
	 * @return the attribute or null
	 * @throws SystemException
	 */
    public static ContentTypeAttribute getAttribute(ContentVO contentVO, String attributeName) throws SystemException {
		Integer contentTypeDefinitionId = contentVO.getContentTypeDefinitionId();
		ContentTypeDefinitionVO contentTypeDefinitionVO = ContentTypeDefinitionController.getController().getContentTypeDefinitionVOWithId(contentTypeDefinitionId);
		return getAttribute(attributeName, contentTypeDefinitionVO);
	}
    
    /**
     * Get content type attribute.
     * @param attributeName name of the attribute
     * @param contentTypeDefinitionVO definition of the content
     * @return the attribute or null
     */
	public static ContentTypeAttribute getAttribute(String attributeName, ContentTypeDefinitionVO contentTypeDefinitionVO) {

		// Exact, case-sensitive name match; category-type attributes are absent from this list, so
		// they give null.
		List<ContentTypeAttribute> attrs = ContentTypeDefinitionController.getController().getContentTypeAttributes(contentTypeDefinitionVO.getSchemaValue());
		for (ContentTypeAttribute attr : attrs) {
        	if (attr.getName().equals(attributeName)) {
        		return attr;
        	}
        }

    	return null;
	}

    /**
     * Get localized title
     * @param pc Template Controller which has got the locale
     * @param contentVO content that has the attribute using it as title
     * @param attributeName name of the attribute
     * @return value of localized title or null 
     */
    public static String getAttributeLabel(TemplateController pc, ContentVO contentVO, String attributeName) throws SystemException {
    	Locale currentLocale = pc.getLocale();
    	
        ContentTypeAttribute attr = getAttribute(contentVO, attributeName);
        
        // The "title" parameter is optional; when it exists, its label for the locale is returned.
        if (attr != null && attr.getContentTypeAttribute("title") != null) {
    		return attr.getContentTypeAttribute("title").getContentTypeAttributeParameterValue().getLocalizedValue("label", currentLocale);
        }
        
        return null;
    }
    
    public static String getAttributeValueLabel(TemplateController pc, ContentVO contentVO, String attributeName, String attributeValueName) throws SystemException {
        Locale currentLocale = pc.getLocale();
        
        ContentTypeAttribute attr = getAttribute(contentVO, attributeName);
        if(attr != null) {
            // Any missing level (attribute, "values" parameter or the named value) gives null.
            ContentTypeAttributeParameter valuesParameter = attr.getContentTypeAttribute("values");
            if(valuesParameter != null) {
                ContentTypeAttributeParameterValue value = valuesParameter.getContentTypeAttributeParameterValue(attributeValueName);
                if(value != null) {
                	return value.getLocalizedValue("label", currentLocale);
                }
            }
        }
        
        return null;
    }
    
    public static String getAttributeType(String attributeName, String contentType) throws SystemException {    	
		ContentTypeDefinitionVO contentTypeDefinitionVO = ContentTypeDefinitionController.getController().getContentTypeDefinitionVOWithName(contentType);
		return getAttributeType(attributeName, contentTypeDefinitionVO);
    }
    
    public static String getAttributeType(String attributeName, ContentTypeDefinitionVO contentTypeDefinitionVO) {    	
    	
    	ContentTypeAttribute attribute = InfoGlueUtil.getAttribute(attributeName, contentTypeDefinitionVO);
        String attributeType = null;
        
        // If null, the attribute is of the category input type
        if (attribute != null) {
        	attributeType = attribute.getInputType();
        }
        else {
			// Only a matching category key marks the attribute as "category"; when neither lookup
			// matches, the result is null.
			Integer categoryRoot = CategoryUtil.getCategoryId(attributeName, contentTypeDefinitionVO);
            if (categoryRoot != null) {
            	attributeType = "category";
            }
        }
    	
        return attributeType;
    }
    
    public static BufferedImage getImage(Integer assetId)
    throws SystemException, IOException {
    	
		// ImageIO.read returns null when no installed reader can decode the file, and throws
		// IOException when the file cannot be read.
		String filePath = DigitalAssetController.getDigitalAssetFilePath(assetId);
		return ImageIO.read(new File(filePath));
    }
}
