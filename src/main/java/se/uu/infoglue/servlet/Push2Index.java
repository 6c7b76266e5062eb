package se.uu.infoglue.servlet;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.exolab.castor.jdo.Database;
import org.infoglue.cms.applications.common.VisualFormatter;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.structure.SiteNode;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.io.FileHelper;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.cms.util.CmsPropertyHandler;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;

import se.uu.infoglue.util.UrlGenerator;
import se.uu.its.search.client.IndexDocument;
import se.uu.its.search.client.IndexReply;
import se.uu.its.search.client.httpclient.HttpClientIndexer;

/**
 * Class that will extract a list with the published urls and then send all the 
 * urls to be indexed using the its.search client.
 */
public class Push2Index {
    /** The logger */
    private static final Logger LOGGER = Logger.getLogger(Push2Index.class.getName());

    /**
     * 
     * @return An indexer client which will do the http client call to index documents.
     * Throws a SystemException in case something went wrong when trying to get the url the
     * indexer needs to do the call.
     */
    private HttpClientIndexer indexer() throws SystemException {
        return new HttpClientIndexer(extraPropertyValue());
    }

    /**
     * Method for creating and setting the index document with content from the publication ID
     *@param publicationId the publication whose urls will be indexed
     */
	public IndexReply createIndexDocFromPublicationId(InfoGluePrincipal infoGluePrincipal, Integer publicationId, Database db) throws Exception{
		LOGGER.info("Creating indexing documents from publicationID" + publicationId);
		// One document is reused for every url, with all three fields overwritten each pass.
		IndexDocument doc = new IndexDocument();
		VisualFormatter vf = new VisualFormatter();
		StringBuilder sb = new StringBuilder();
		// Only the reply for the last url is returned, or null when no url was generated. Earlier
		// failures appear only in the log and the file.
		IndexReply iReply = null; // Reply back from the its.search
		
		//An instance of UrlGenerator which will generate the needed publication url's
		UrlGenerator urlGenerator = new UrlGenerator();
		//Fetching the complete list of all url:s that needs to be indexed
		Set<String> urlsToIndex = urlGenerator.getPublicationUrls(infoGluePrincipal, publicationId, true, db);
		
		// Iterating through all urls and indexing the documents with the content and title.
		for(String url:urlsToIndex){
			doc.setTitle(url);
			doc.setContent("No content"); //TODO: Get real content in the document
			doc.setUrl(url);
			// Indexing the document and storing the reply
			iReply = indexer().indexDocument(doc);
			LOGGER.info("Indexing document url:" + doc.getUrl());
			//If the indexation was not OK the url will be stored to be printed later on.
			if(!iReply.isReplyOK()){
				LOGGER.warn("indexing was not successful for url:" + url);
				sb.append(url + "\n");
			}
			
		}
		//If there is any urls that could not be indexed they will be logged into a file
		if (sb.length()>0){
			LOGGER.info("There are some urls that could not be indexed:" + sb);
			// Named by hour, for example Publications_<yyyy-MM-dd-HH>.txt, so every run in the
			// same hour and from all three methods uses the same file name.
			String today = "Publications_" + vf.formatDate(new Date(), "yyyy-MM-dd-HH") + ".txt";
			//Log to file
			FileHelper.write(new File(getPublicationListLogPath() + File.separator + today), sb.toString(), true, "utf-8");
		}
		return iReply;
	}
	
	/**
	 * Indexes all urls generated for the given site node.
	 * @return the reply of the last indexing call, or null if nothing was indexed
	 */
	public IndexReply indexDocumentFromSiteNodeId (InfoGluePrincipal infoGluePrincipal, Integer siteNodeId, Database db ) throws Exception{
		LOGGER.info("Creating indexing documents from siteNodeId" + siteNodeId);
		IndexDocument doc = new IndexDocument();
		VisualFormatter vf = new VisualFormatter();
		StringBuilder sb = new StringBuilder();
		// Stays null if the site node yields no urls.
		IndexReply iReply = null; // Reply back from the its.search
		
		//An instance of UrlGenerator which will generate the needed publication url's
		UrlGenerator urlGenerator = new UrlGenerator();
		//Fetching the complete list of all url:s that needs to be indexed
		Set<String> urlsToIndex = urlGenerator.getSiteNodeUrls(infoGluePrincipal, siteNodeId, true, db);
		
		// Iterating through all urls and indexing the documents with the content and title.
		for(String url:urlsToIndex){
			doc.setTitle(url);
			doc.setContent("No content"); //TODO: Get real content in the document
			doc.setUrl(url);
			// Indexing the document and storing the reply
			iReply = indexer().indexDocument(doc);
			LOGGER.info("Indexing document url:" + doc.getUrl());
			//If the indexation was not OK the url will be stored to be printed later on.
			if(!iReply.isReplyOK()){
				LOGGER.warn("indexing was not successful for url:" + url);
				sb.append(url + "\n");
			}
			
		}
		//If there is any urls that could not be indexed they will be logged into a file
		if (sb.length()>0){
			LOGGER.info("There are some urls that could not be indexed:" + sb);
			String today = "Publications_" + vf.formatDate(new Date(), "yyyy-MM-dd-HH") + ".txt";
			//Log to file
			FileHelper.write(new File(getPublicationListLogPath() + File.separator + today), sb.toString(), true, "utf-8");
		}
		return iReply;
	}

	/**
	 * Indexes the urls of all site nodes in the given repository.
	 * @return the reply of the last indexing call, or null if nothing was indexed
	 */
	public IndexReply createIndexDocsFromRepositoryId(InfoGluePrincipal infoGluePrincipal, Integer repositoryId, Database db) throws Exception{
		LOGGER.info("Creating indexing documents from repositoryId" + repositoryId);
		IndexDocument doc = new IndexDocument();
		VisualFormatter vf = new VisualFormatter();
		StringBuilder sb = new StringBuilder();
		IndexReply iReply = null; // Reply back from the its.search
		
		//All url:s that will be added to the index
		Set<String> urlsToIndex;  
		
		UrlGenerator urlGenerator = new UrlGenerator();
		// All site nodes in a repository key will be indexed. All unique url:s form repository will be added to a set.
		List<SiteNode> siteNodeList = SiteNodeController.getController().getRepositorySiteNodes(repositoryId, db);
		 // The set drops duplicates, so a url produced by several site nodes is indexed only once.
		 urlsToIndex = new HashSet<String>();
		for(SiteNode siteNode:siteNodeList){
			urlsToIndex.addAll(urlGenerator.getSiteNodeUrls(infoGluePrincipal, siteNode.getSiteNodeId(), true, db));
		}
		
		//Indexing all found url:s
		for(String url:urlsToIndex){
			doc.setTitle(url);
			doc.setContent("No content");
			doc.setUrl(url);
			// Indexing the document and storing the reply
			iReply = indexer().indexDocument(doc);
			LOGGER.info("Indexing document url:" + doc.getUrl());
			//If the indexation was not OK the url will be stored to be printed later on.
			if(!iReply.isReplyOK()){
				LOGGER.warn("indexing was not successful for url:" + url);
				sb.append(url + "\n");
			}
			System.out.println("Indexed url:" + url);
		}
		
		//If there is any urls that could not be indexed they will be logged into a file
		if (sb.length()>0){
			LOGGER.info("There are some urls that could not be indexed:" + sb);
			String today = "Publications_" + vf.formatDate(new Date(), "yyyy-MM-dd-HH") + ".txt";
			//Log to file
			FileHelper.write(new File(getPublicationListLogPath() + File.separator + today), sb.toString(), true, "utf-8");
		}
		return iReply;
	}

    /**
     * 
     * @return The path to the publications log
     */
    public static String getPublicationListLogPath() {
        // The context root path is joined without a separator, so it has to end with one.
        return CmsPropertyHandler.getContextRootPath() + "logs";
    }

    /**
     * Method which will return the url which the indexing documents will be send to.
     * It will be taken from the UU Common extra property searchIndexUrl, with a fallback
     * url if the property is empty.
     * 
     * @return URL for index store 
     * @throws SystemException if it wasn't possible to get the url from the extra property
     */
    private String extraPropertyValue() throws SystemException {
        String extraPropertyValue;
        try{
        	LOGGER.info("Trying to get the url from the repository properties");
        	RepositoryVO repoVO = RepositoryController.getController().getRepositoryVOWithName("UU Common");
        	// Read from the extra property searchIndexUrl of the repository named "UU Common".
        	extraPropertyValue = RepositoryDeliveryController.getRepositoryDeliveryController().getExtraPropertyValue(repoVO.getId(), "searchIndexUrl");
        } catch (SystemException se1) {
            // Any SystemException from the lookup aborts the indexing call; the fallback below is
            // used only for a null or empty value.
            throw new SystemException("Could not get url from UU Common extra property searchIndexUrl" + se1 + "Setting default value instead");
        }
        //If the extra property value is missing or empty then the fallback value will be used. 
        if (extraPropertyValue == null || extraPropertyValue.equalsIgnoreCase("") ) {
        	LOGGER.info("Property was empty, using fallback url: http://search-index.example:8080/is/rest/web/documents");
            extraPropertyValue = "http://search-index.example:8080/is/rest/web/documents";
        }
        LOGGER.info("The url which to index the documents to was set to:" + extraPropertyValue);
        return extraPropertyValue;
    }

}
