/*
 * Builds the option list for an area selection property from an XML area list fetched over HTTP.
 * getOptions reads the list URL from the parameters, fetches and parses the XML, and turns each
 * area element into an option after a leading label entry. A successful result is stored in the
 * InfoGlue property options cache under a key made from the URL and the language code. When
 * fetching or parsing fails, the cached list for that key is returned instead if one exists.
 */
package se.uu.infoglue.dataproviders;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.exolab.castor.jdo.Database;
import org.infoglue.cms.applications.databeans.GenericOptionDefinition;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.cms.util.dom.DOMBuilder;
import org.infoglue.deliver.applications.databeans.ComponentPropertyOption;
import org.infoglue.deliver.integration.dataproviders.PropertyOptionsDataProvider;
import org.infoglue.deliver.util.CacheController;
import org.infoglue.deliver.util.HttpHelper;

/**
 * This data provider obtains area information from Nyhetsbanken.
 * 
 */
public class NyhetsBankenAreasDataProvider implements PropertyOptionsDataProvider
{
	
	/**
	 * Value of the leading label option, so that entry carries no area id.
	 */
	private static final String INVALID_AREA = "";
	private static final String AREA_LIST_LABEL = "Available areas:";

    private static final String CACHE_KEY_PREFIX = "nbarealist_properties_";
    private static final String CACHE_NAME = "propertyOptionsCache";

    private static final String DEFAULT_CHARACTER_SET = "utf-8";
    private static final int HTTP_TIMEOUT = 10000;
    private static final int DEFAULT_CACHE_EXPIRY_TIME = 300;

    public List<GenericOptionDefinition> getOptions(Map parameters, String languageCode, InfoGluePrincipal principal, Database db) throws Exception {
        String areaListUrl = (String)parameters.get("areaListUrl");         
        List<GenericOptionDefinition> areas = getFromCache(areaListUrl, languageCode, DEFAULT_CACHE_EXPIRY_TIME);
        areas = new LinkedList<GenericOptionDefinition>();
        // Every returned list starts with this label entry, including a list read back from the
        // cache, because the label is stored along with the areas.
        areas.add(new ComponentPropertyOption(AREA_LIST_LABEL, INVALID_AREA));
        
        // Without an areaListUrl parameter nothing is fetched or cached, and only the label entry
        // is returned.
        if (areaListUrl != null) {
	        try {
	            //Obtain the data and parse the xml
	            HttpHelper httpHelper = new HttpHelper();
	            // The incoming parameters map, areaListUrl included, is passed to the HTTP helper
	            // unchanged, with an empty map in the other map argument.
	            String xml = httpHelper.getUrlContent(areaListUrl, Collections.EMPTY_MAP, parameters, DEFAULT_CHARACTER_SET, HTTP_TIMEOUT);
	            Document document = new DOMBuilder().getDocument(xml);
	            
	            //Add the result from parsing				
	            List<Element> areaElements = document.getRootElement().selectNodes("area");
	            // Each area child of the root becomes one option with the name text as label and
	            // the id text as value; dom4j gives null for a missing name or id child, and that
	            // null goes into the option as it is.
	            for (Element areaElement : areaElements) {
	            	String name = areaElement.elementText("name");
	            	String id = areaElement.elementText("id");
	            	areas.add(new ComponentPropertyOption(name, id));
	            }
	            // The cached list includes the label entry, so a later fallback read returns it
	            // ready to use.
	            putInCache(areaListUrl, languageCode, areas);
	        } catch(Exception e) {
	        	e.printStackTrace();
	            //In case the data could not be obtained, return old values if possible.
	            List<GenericOptionDefinition> cachedAreas = getFromCache(areaListUrl, languageCode);
	            // With nothing cached, the list built so far is returned, which holds at least the
	            // label entry.
	            if (cachedAreas != null) {
	            	areas = cachedAreas;
	            }
	        }
        }
        
        return areas;
    }

    private void putInCache(String areaListUrl, String languageCode, List<GenericOptionDefinition> options) {
        CacheController.cacheObjectInAdvancedCache(CACHE_NAME, createCacheKey(areaListUrl, languageCode), options);   
    }
    
    @SuppressWarnings("unchecked")
    private List<GenericOptionDefinition> getFromCache(String areaListUrl, String languageCode, int expiryTime) {
        return (List<GenericOptionDefinition>)CacheController.getCachedObjectFromAdvancedCache(CACHE_NAME, createCacheKey(areaListUrl, languageCode), expiryTime);
    }
    
    /**
     * Lookup without an expiry argument, used only by the failure fallback in getOptions.
     */
    @SuppressWarnings("unchecked")
    private List<GenericOptionDefinition> getFromCache(String areaListUrl, String languageCode) {
        return (List<GenericOptionDefinition>)CacheController.getCachedObjectFromAdvancedCache(CACHE_NAME, createCacheKey(areaListUrl, languageCode));
    }
    
    /**
     * Keys combine the URL and the language; for example URL u and language sv give
     * nbarealist_properties_u_sv, so each URL and language pair gets its own entry.
     */
    private String createCacheKey(String areaListUrl, String languageCode) {
        return CACHE_KEY_PREFIX + areaListUrl + "_" + languageCode;
    }
}
