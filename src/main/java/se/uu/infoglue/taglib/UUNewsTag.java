package se.uu.infoglue.taglib;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.codec.binary.Base64;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import se.uu.infoglue.taglib.util.TaglibUtil;

public class UUNewsTag extends TagSupport
{
	
	private static final long serialVersionUID = 1L;
	private static final int HTTP_TIMEOUT = 10000; // milliseconds
	private static final int CACHE_EXPIRE = 60*3;
	



	//------------class variables--------------------------------------------
	
	private int[] types;  //	A list of types of documents to display.
	private Integer offset; //the start index, copied into start
    private Integer start; //the start index for iterating through the list
	private Integer listPerPage;
	private Integer listSize; //	The number of documents to list
	private Integer introSize; //The size of the introduction text
	private Integer startYear; //The start year of the search
	private String areas; //the area parameters, can also be strings of code
	private String searchYear; //the search parameter, find documents published unders the passed year only
	private String searchMonth; //search parameter find documents published under this month only
	private String showDates; //should dates be shown
	private String sortDates; //how should dates be sorted
	private String showAuthors; //should authors be shown
    private String language; //The language code of the documents
	private String newsDisplayUrl; //The display url for news
	private String archiveDisplayUrl; //The display url for the archive
	private String documentPageUrl; //the url of the page used to show the news in the live environment;
	private String fromSiteNodeId;
	private String outputStr; //The variable name used to store the output string of this tag.
	private String totalHitsStr;  //The variable name used to store the totalhits
	private String returnedHitsStr; //numer of returned hits
	private String searchYearsStr; // search years
	private String startStr;   //count index
	private String rssStr; //rss string
	private String searchType; //str of list of search types
	private String searchText; //tag search
	private String encoding; //the encoding
	private  String rssManagerEmail; //email ofr rss manager
	
	private boolean pagination; //to show prev/next button
	
	
	private String rsstitle = ""; //The title for the RSS feed.
	
	 
	 //--------- constants------------------------------------------
	
	private final int searchFactor = 2000;
	private final int rssListMax = 20;
	private final int searchDefaultIntro = 150;
	private final String cacheKeyPrefix = "nyhetsbanken_1239821372832983289"; //key preffix
	private String cacheKey; // cache key
	private final String numTotalXsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +
									   "  <xsl:output method=\"text\"/>" +
									   "<xsl:template match=\"//document_list\">" +
									   "<xsl:value-of select=\"list_properties/num_hits\"/>" +
									   "</xsl:template>" +
									   "</xsl:stylesheet>";
	
	private final String numReturnedXsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>" +
										  "  <xsl:output method='text'/>" +
										  "<xsl:template match='//document_list'>" +
										  "<xsl:value-of select='list_properties/num_documents'/>" +
										  "</xsl:template>" +
										  "</xsl:stylesheet>";
	
	private final String docStart = "<?xml version='1.0' encoding='utf-8'?>" +
		"<document_list>" +
			"<list_properties>" +
				"<num_documents>[NUMDOCS]</num_documents>" +            
				"<num_hits>[NUMHITS]</num_hits>" +                      
				"<intro_length>[INTROLENGTH]</intro_length>" +          
			"</list_properties>";       
	private final String docEnd = "</document_list>";
	
	
	private static GeneralCacheAdministrator admin = new GeneralCacheAdministrator();
	
	
	public UUNewsTag()
	{
		super();
		resetParameters();
	}
	
	/**
	 * Method for initing the names for the variables to storing the totals into.
	 */
	private void initArguments()
	{
		outputStr = "output";
		totalHitsStr = "totalHits";
		returnedHitsStr = "returnedHits";
		searchYearsStr = "searchYears";
		startStr = "start";
		rssStr = "rss";
		if(offset != null)
		{
			start = offset;
		}
	}
	
	
	private String getToAndFromYear(int sYear)
	{
		String listsearchYears = "";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		while(year >= sYear)
		{
			if(year != sYear)
			{
				listsearchYears += year + ",";
			}
			else
			{
				listsearchYears += year;
			}
			year = year-1;
		}
		return listsearchYears;
	}
	
	
	//--------------------------------------- OUTPUT XSL ---------------------------------------
	/**
	 * Builds the default xsl 
	 * @param sd show dates ("yes")
	 * @param sa show authors ("yes")
	 * @param dec whether the page is decorated
	 * @param fms
	 */
	private String getOutputXSL(String sd,String sa,boolean dec,String fms)
	{
		return "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" >" +  
				"\t<xsl:output method=\"html\" encoding=\"utf-8\"/>" +
				" <xsl:template match=\"//document_list\">" +
				"\t\t<xsl:for-each select=\"/document_list/document\">" +
				"\t\t<xsl:sort select=\"publish_date\" order=\"" + sortDates + "\"/>" + //sortera per datum
				"         <li><a href=\""+documentPageUrl+ (dec?"&amp;":"?") + "id={id}&amp;area={areas}&amp;typ={type}&amp;na={category}&amp;lang={lang}" + "\">" + //Länka
				"   \t\t\t<span class=\"news-title\"><xsl:value-of select=\"headline\"/></span>" +//rubrik
				(sd.equals("yes") ? "<span class=\"date\"><xsl:value-of select=\"publish_date\"/></span>" : "") +
				(sa.equals("yes") ? 
						"\t\t\t<xsl:choose>" + //författare
						"\t\t\t\t<xsl:when test=\"category\">" +
						"\t\t\t\t\t<span class=\"author\"><xsl:value-of select=\"document(concat('http://www.newsservice.example/ashow.php?id=',id,'&amp;typ=',type))/document/byline\"/></span>" +       
						"        \t\t</xsl:when>" +
						"\t\t\t\t<xsl:otherwise>" +
						"\t\t\t\t\t<span class=\"author\"><xsl:value-of select=\"document(concat('http://www.newsservice.example/nshow.php?id=',id,'&amp;typ=',type,'&amp;area=',areas))/document/byline\"/></span>       " +
						"\t\t</xsl:otherwise>" +
						"\t\t\t</xsl:choose>" : "") +
				"         <xsl:if test=\"intro\"><p class=\"intro\"><xsl:value-of select=\"intro\"/></p></xsl:if>" + //intro
				"         </a></li>" + //	slut a och li
				"\t\t</xsl:for-each>" +
				"\t</xsl:template>" +
				"</xsl:stylesheet>";
	}
	
	/**
	 * Method which is ran after the tag body has been processed. 
	 * Generated output from this tag should be added in this method. 
	 */
	public int doEndTag() throws JspException
	{
		String output = "";
		String rss = "";
		String listsearchYears = "";
		String areaStringForXSL = "";
		String scodeParam = "";
		XMLOutputter printer = new XMLOutputter();
		boolean isSearch = false;//to check if it a valid search
		int type = 0;
		int numListReturned = 0;
		int numListTotal = 0;
				
		listsearchYears = getToAndFromYear(this.startYear);
		
		initArguments();
		validateArguments();
		
		Boolean isDecorated = false;
		TemplateController tc = (TemplateController)pageContext.getRequest().getAttribute("org.infoglue.cms.deliver.templateLogic");
		if(tc != null) 
		{
			isDecorated = tc.getIsDecorated();
		}
				
		String outputXsl = getOutputXSL(showDates,showAuthors,isDecorated,fromSiteNodeId);
		
		if(notEmpty(searchText) || notEmpty(searchType) || notEmpty(searchYear) || notEmpty(searchMonth))
		{
			String rawScode = searchText+ "#" + searchType + "#" + searchYear + "#" + searchMonth;;
			String scode = new String(Base64.encodeBase64(rawScode.getBytes(),false));
			scode = scode.replace('/','_').replace('+','-');
			scodeParam = "&scode="+scode;
		}
		
		
		
		try
		{
			
			List<Element> documentsSax = new ArrayList<Element>();
			String returnedListing = "";
			
			/* Generates the correct url to the news */
			String newsUrl = null;
			String archiveUrl = null;
			/* Calculate the search type */
			for (int i = 0; i < types.length; i++) {
				type = type + types[i];
			}
			
			// set cache key
			cacheKey = cacheKeyPrefix + "_" + getPageLanguage() + "_" + 
			this.searchFactor + "_" + areas + "_" + type + "_" + encoding + "_" + scodeParam + "_" + scodeParam;
			
			if(!scodeParam.equals(""))
			{
				String searchURL = "";
				int newOldLimit = 100;
				
			    //checks the type if it is news or older archive type
				if(type < newOldLimit)
				{
					searchURL = "http://www.newsservice.example/nsearch.php?sort=0&nr="+this.searchFactor+"&a="+areas+"&lng="+language+"&t="+
					            type + "&txt=" + this.searchDefaultIntro + "&latin1="+encoding + scodeParam;
				}			
				else
				{
					searchURL = "http://www.newsservice.example/asearch.php?sort=0&nr="+this.searchFactor+"&a="+areas+"&lng="+language+"&t="+
			            type + "&txt=" + this.searchDefaultIntro + "&latin1="+encoding + scodeParam;			
				}
				
				isSearch  = true;
				String newsList = readFromUrl(searchURL, HTTP_TIMEOUT);
				
				if(notEmpty(newsList)) 
				{
					String newsNumReturnedStr = xslt(numReturnedXsl, newsList);
					numListReturned = numListReturned + intOf(newsNumReturnedStr, numListReturned);
					
					String newsNumTotalStr = xslt(numTotalXsl, newsList);
					numListTotal = numListTotal + intOf(newsNumTotalStr, numListTotal);
					
					documentsSax.addAll(listOutputSaxDocuments(newsList));	
					listSize = documentsSax.size();
				}
			}
			
		    //checks the type if it is news or older archive type
			if(type > 0  && areas != null && !areas.equals("") && areas.length() > 0  && scodeParam.equals("") && !isSearch)
			{		
				if(newsUrl == null)
				{
					newsUrl = "http://www.newsservice.example/nsearch.php?&nr="+this.listSize+"&a="+areas+
								"&lng="+language+"&t="+ type + "&txt=" + this.introSize + "&latin1="+encoding;
				}
				
				String newsList = readFromUrl(newsUrl, HTTP_TIMEOUT);
				
				if(notEmpty(newsList) && listSize.intValue() > 0)
				{	
					String newsNumReturnedStr = xslt(numReturnedXsl, newsList);
					numListReturned = numListReturned + intOf(newsNumReturnedStr, numListReturned);
					
					String newsNumTotalStr = xslt(numTotalXsl, newsList);
					numListTotal = numListTotal + intOf(newsNumTotalStr, numListTotal);			
					documentsSax.addAll(listOutputSaxDocuments(newsList));
				}
			}
			
			//checkst the type, in the archive  
			if(types.length > 0 && scodeParam.equals("") && !isSearch)
			{	
				type = 0;
				for (int i = 0; i < types.length; i++) {
					type = type + types[i];
				}
				
				int maxType = 100;
				int pressArkiv = 100;
				int nyhetsArkiv = 200;
				
				//if type is bigger than maximum type
				if(type >= maxType)
				{
					//check if press type archive
					if(type >= pressArkiv && type < nyhetsArkiv)
					{
						type = 1;
					}
					else
					{
						//check if news type
						if(type >= nyhetsArkiv && type < 300)
						{
							type = 2;
						}
						else
						{
							type = 0;
						}
					}
				
					if(archiveUrl == null)
					{
						archiveUrl = "http://www.newsservice.example/asearch.php?&nr="+this.listSize+"&t="+type+"&lng="+
												language+"&txt="+this.introSize+"&latin1="+encoding;
					}
					String archiveList = readFromUrl(archiveUrl.toString());
					
					if(notEmpty(archiveList) && listSize.intValue() > 0 && types.length > 0)
					{
						String archiveNumReturnedStr = xslt(numReturnedXsl, archiveList);
						numListReturned = numListReturned + intOf(archiveNumReturnedStr, numListReturned);
						
						String archiveNumTotalStr = xslt(numTotalXsl, archiveList);
						numListTotal = numListTotal + intOf(archiveNumTotalStr, numListTotal);
						
						documentsSax.clear();
						documentsSax.addAll(listOutputSaxDocuments(archiveList));
					}
				}
			}
			
			rss = xmlToRss(documentsSax, this.documentPageUrl,this.rssManagerEmail,isDecorated,rssListMax,rsstitle,this.language);
			numListReturned = documentsSax.size();
			
			
			
			if(pagination)
			{
				output = xslt(outputXsl, docStart + printer.outputString(getPaginationListRegion(start, this.listPerPage, this.listSize, documentsSax)) + docEnd);
			}
			else
			{
				output = xslt(outputXsl, docStart + printer.outputString(getListRegion(this.listSize,documentsSax)) + docEnd);
			}
			output = "<ul>" + output + "</ul>"; 
			
			
			//flush old entry
			admin.flushEntry(cacheKey);
			
			admin.putInCache(cacheKey, output); //start new cache		
		}
		catch (IOException e) {
			try{
				output = (String) admin.getFromCache(cacheKey);
			}catch (NeedsRefreshException nre) {
		        // Get the old data
		    	output = (String) nre.getCacheContent();
		        // Cancel the update so other requests can access the key while we're processing.
		        admin.cancelUpdate(cacheKey);
				throw new JspException("Could not get news from remote service, trying to use fail bacl cache if avaliable",e);
			}
		}catch (TransformerException e) {
			try{
				output = (String) admin.getFromCache(cacheKey);
			}catch (NeedsRefreshException nre) {
		        // Get the old data
		    	output = (String) nre.getCacheContent();
		        // Cancel the update so other requests can access the key while we're processing.
		        admin.cancelUpdate(cacheKey);
				throw new JspException("Could not use tranformed returned news data from remote service, trying to use fail bacl cache if avaliable",e);
			}
		}
		
		int numTotal = numListTotal;
		int numReturned = numListReturned;
		
		output = output.replace("[NUMDOCS]", String.valueOf(numReturned));
		output = output.replace("[NUMHITS]", String.valueOf(numTotal));
		output = output.replace("[INTROLENGTH]", String.valueOf(introSize));
		
		pageContext.setAttribute(this.outputStr, output);
		
		pageContext.setAttribute(this.totalHitsStr, numTotal); 
		pageContext.setAttribute(this.returnedHitsStr, numReturned);
		
		pageContext.setAttribute(this.searchYearsStr, listsearchYears);	
		pageContext.setAttribute(this.startStr, start);
		pageContext.setAttribute(this.rssStr, rss);
		
		resetParameters();
		
		return EVAL_PAGE;
	}
	
	/**
	 * Gets the current language it is shown in from InfoGlue
	 */
	private String getPageLanguage()
	{
		String lang = "";
		try
		{
			TemplateController tc = (TemplateController)pageContext.getRequest().getAttribute("org.infoglue.cms.deliver.templateLogic");
			lang = tc.getLocale().getLanguage();;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return lang;
	}
	
	
	private List<Element> getListRegion(int lstSize,List<Element> list)
	{
		List<Element> returnList;
		if(list.size() < lstSize)
		{
			returnList = list;
		}
		else
		{
			if(lstSize <= 0)
			{
				returnList = list;
			}
			else
			{
				returnList = list.subList(0, lstSize);
			}
		}
		return returnList;
	}

	private List<Element> getPaginationListRegion(int startIndex,int lstPerPage,int ltSize,List<Element> list)
	{
		List<Element> returnList;
				
		if(startIndex+lstPerPage > list.size())
		{	
		
		    returnList = list.subList(startIndex,list.size());
		}
		else
		{	
			if(list.size()>lstPerPage)
			{
				returnList = list.subList(startIndex, startIndex+lstPerPage);
			}
			else
			{
				returnList = list.subList(startIndex,list.size());
			}
		}
		return returnList;

	}

	/**
	 *  Make the date acceptable by RSS
	 * @param date
	 * @param time
	 * @return 2009-04-14T12:18:59Z
	 */
	private String rssDateFormatter(String date,String time)
	{
		return date + "T" + time + "Z";
	}
	
	
	private String xmlToRss(List<Element> list,String docUrl,String email,boolean isdecorated,int lstLimit,
			String title,String lang)
	{
	   if(list.size() > lstLimit)
	   {
		   list = list.subList(0, lstLimit);
	   }
	   int toIndex = 4;
	   String xmltoRssMiddle = "";
	   String xmlToRssStart = 	"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"" +				
				"\txmlns:wfw=\"http://wellformedweb.org/CommentAPI/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">" +
				"<channel>" +
				"<title>" +  title + "</title>" +
				"<description>"+title+"</description>" +
				"<managingEditor>" + email  + "</managingEditor>";
	   String xmlToRssEnd = "</channel></rss>";
	   String temp = "";
		   
	   String questionMarkOrAnd = isdecorated ? "&amp;" : "&#63;";
		
	   if(list != null || list.size() !=0)
	   {
		  for(Element e : list)
		   {
			  if(e.getChild("headline") != null)
			  {
				  String area = "";
				  
				  if((e.getChildText("areas") != null) && (e.getChildText("areas").length() > 2))
				  {
					  area = e.getChildText("areas").split(",")[0];
				  }
				  else
				  if(e.getChildText("areas") != null)
				  {
					area = e.getChildText("areas") ;  
				  }
				  String url = e.getChild("category") != null ? 
						  docUrl+questionMarkOrAnd+"id="+e.getChild("id").getValue()+"&amp;typ="+e.getChild("type").getValue()+"&amp;na="+e.getChildText("category") + "&amp;lang=" +lang : 
					      docUrl+questionMarkOrAnd+"id="+e.getChild("id").getValue()+"&amp;typ="+e.getChild("type").getValue()+"&amp;area="+area + "&amp;lang=" + lang;
			      xmltoRssMiddle += "<item><title>" + e.getChild("headline").getValue() +"</title>" +
			      (e.getChild("publish_date") != null ? "<pubDate>" + rssDateFormatter(e.getChild("publish_date").getValue(),e.getChild("publish_time").getValue()) + "</pubDate>" : "") +
				  "<link>"+ url +"</link>" +
				  "<guid>"+ url +"</guid>" +
				  "</item>";
			  }
		   }
	   }
	   
	   return xmlToRssStart + xmltoRssMiddle + xmlToRssEnd;
	}
	
	
	/**
	 * Parses the xml data and collects its JDOM document elements.
	 * @param xmlData - the xml returned by the remote service
	 * @return returns a list of the <document> elements directly under the
	 * root element of the input
	 */
	private List<Element> listOutputSaxDocuments(String xmlData)
	{
		List<Element> documentsSax = new ArrayList<Element>();
		
		try{
			
			StringReader in = new StringReader(xmlData); 
			SAXBuilder builder = new SAXBuilder();
			// remote data must not pull in external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(in);
            Element root = doc.getRootElement();
			documentsSax.addAll(root.getChildren("document"));//adds all the element documents from sax
			   
		}catch (JDOMException jde)
		{
		   jde.printStackTrace();
		}catch (IOException ioe)
		{
		   ioe.printStackTrace();
		}
		   
		
		return documentsSax;
	}	
	
	
	private int intOf(String intString, int fallbackValue)
	{
		try
		{
			return Integer.valueOf(intString);
		}
		catch (NumberFormatException e)
		{
			return fallbackValue;
		}
	}

	/**
	 * A method to check that all the parameters is valid 
	 * @throws JspException
	 */
	private void validateArguments() throws JspException
	{
		String strException = "";
		String lang = "";
		String returnVal = "";
		if(listSize == null || introSize == null)
		{
			try
			{
				/**
				 * determains the infogluelangugage for this content version
				 */
				TemplateController tc = (TemplateController)pageContext.getRequest().getAttribute("org.infoglue.cms.deliver.templateLogic");
				lang = tc.getLocale().getLanguage();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if(lang.equals("en"))
			{
				throw new JspException("No news!");
			}
			if(lang.equals("sv"))
			{
				throw new JspException("Inga nyheter!");
			}
		}

	}
	
	/**
	 * Method for resetting all the values.
	 */
	private void resetParameters()
	{
		outputStr = "";
		totalHitsStr = "";
		returnedHitsStr = "";
		types = null;
		areas = null;
		offset = null;
		areas = null;
		listSize = null;
		introSize = null;
		showDates = null;
		language = null;
		newsDisplayUrl = null;
		archiveDisplayUrl = null;
		outputStr = null;
		totalHitsStr = null;
		returnedHitsStr = null;

	}
	
	/**
	 * A list of how the documents should be separated. 
	 * @param typesString
	 * @throws JspException
	 */
	public void setTypes(String typesString) throws JspException
	{
		String typesStr = TaglibUtil.evaluate(typesString, String.class, pageContext);
		
		if(!typesStr.equals(""))
		{
			String[] splitStringType = typesStr.split(",");
			int[] intTypes = new int[splitStringType.length];
			for (int i = 0; i < splitStringType.length; i++) {
				intTypes[i] = Integer.parseInt(splitStringType[i]);
			}
			
			types = intTypes;
		}
		else
		{
			types = new int[0];
		}
	}
	
	public void setAreas(String areasString) throws JspException
	{
		String areasStr = TaglibUtil.evaluate(areasString, String.class, pageContext);
		areas = areasStr;
	}
	
	/**
	 * Set number of documents to be shown i one page
	 * @param listPerPageString
	 */
	public void setListPerPage(String listPerPageString) throws JspException
	{
		listPerPage = TaglibUtil.evaluate(listPerPageString, Integer.class, pageContext);
	}
	
	public void setOffset(String offsetString) throws JspException
	{
		offset = TaglibUtil.evaluate(offsetString, Integer.class, pageContext);
	}
	
    public void setLanguages(String languageString) throws JspException
	{
    	language = TaglibUtil.evaluate(languageString, String.class, pageContext);
	}
    
    public void setShowDates(String showdatesString) throws JspException
	{
		showDates = TaglibUtil.evaluate(showdatesString, String.class, pageContext);

	}
    
    public void setShowAuthors(String showdatesString) throws JspException
	{
		showAuthors = TaglibUtil.evaluate(showdatesString, String.class, pageContext);

	}
    public void setSortDates(String sortdatesString) throws JspException
	{
		sortDates = TaglibUtil.evaluate(sortdatesString, String.class, pageContext);

	}
    
    public void setListSize(String listSizeString) throws JspException
    {
    	try
    	{
    		listSize = TaglibUtil.evaluate(listSizeString, Integer.class, pageContext);
    	}
    	catch(Exception e)
    	{
    		listSize = null;
    	}

	}
    
    public void setIntroSize(String introSizeString) throws JspException
	{
    	try
    	{
    		introSize = TaglibUtil.evaluate(introSizeString, Integer.class, pageContext);
    	}
    	catch(Exception e)
    	{
    		introSize = null;
    	}
		

	}
    
    public void setStartYear(String startYearString) throws JspException
	{
		startYear = TaglibUtil.evaluate(startYearString, Integer.class, pageContext);
	}
    public void setSearchText(String searchTextString) throws JspException
	{	
       searchText = TaglibUtil.evaluate(searchTextString, String.class, pageContext);

	}
    public void setSearchType(String searchTypeString) throws JspException
	{
    	searchType = TaglibUtil.evaluate(searchTypeString, String.class, pageContext);
	}
    public void setSearchYear(String searchYearString) throws JspException
	{
    	searchYear = TaglibUtil.evaluate(searchYearString, String.class, pageContext);

	}
    public void setSearchMonth(String searchMonthString) throws JspException
	{
    	searchMonth = TaglibUtil.evaluate(searchMonthString, String.class, pageContext);
	}
    
    public void setDocumentPageUrl(String documentPageString) throws JspException
	{
        documentPageUrl = TaglibUtil.evaluate(documentPageString, String.class, pageContext);
	}
    
    public void setFromSiteNodeId(String fromSiteNodeIdString) throws JspException
    {
    	fromSiteNodeId = TaglibUtil.evaluate(fromSiteNodeIdString, String.class, pageContext);
    }
    
    public void setRssTitle(String rssTitleString) throws JspException
    {
    	rsstitle = TaglibUtil.evaluate(rssTitleString, String.class, pageContext);
    }
    
    public void setPagination(String paginationString) throws JspException
	{
    	String tempStr = TaglibUtil.evaluate(paginationString, String.class, pageContext);
    	if(tempStr.equals("yes"))
    	{
    		pagination = true;
    	}
    	else
    	{
    		pagination = false;
    	}
	}
    
    public void setEncoding(String encodingString) throws JspException
   {
       encoding = TaglibUtil.evaluate(encodingString, String.class, pageContext);
   }
    
    public void setRssContactEmail(String emailString) throws JspException
    {
    	rssManagerEmail = TaglibUtil.evaluate(emailString, String.class, pageContext);
    }
    
    
	private static boolean notEmpty(String s)
	{
		return s != null && !s.equals("");
	}
	
	public String readFromUrl(String url) throws IOException
	{
		return readFromUrl(url, 0);
	}
	
	public String readFromUrl(String url, int timeout) throws IOException
	{
		URI server = URI.create(url);
		HttpURLConnection connection = (HttpURLConnection) server.toURL().openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setInstanceFollowRedirects(true);
		connection.setUseCaches(false);
		connection.connect();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			return null;
		}
		InputStream in = connection.getInputStream();
		return readResponse(in);
	}
	
	public String readResponse(InputStream is) throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int result = bis.read();
		while (result != -1)
		{
			byte b = (byte) result;
			buf.write(b);
			result = bis.read();
		}
		return buf.toString();
	}

	private String xslt(String xsl, String xml) throws TransformerException
	{
		if (xml == null || xml.equals(""))
		{
			return "";
		}
		Source xmlSource = new StreamSource(new StringReader(xml));
		Source xsltSource = new StreamSource(new StringReader(xsl));
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);

		Transformer transformer = TransformerFactory.newInstance().newTransformer(xsltSource);
		transformer.transform(xmlSource, result);
		return writer.toString();	
	
	}
	
}
