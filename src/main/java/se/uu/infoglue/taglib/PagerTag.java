package se.uu.infoglue.taglib;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import se.uu.infoglue.taglib.util.TaglibUtil;

/**
 * 
 * The PagerTag generates a set of HTML links. The links are usually consecutive 
 * (e.g. 1,2,3,4,5 for the first page), and links to pages at multiples of ten 
 * (up to three in each direction) are added so that you can jump several pages 
 * in one move.
 */
public class PagerTag extends TagSupport
{ 
    /**
     * Tag name kept as a constant; not read anywhere in this class.
     */
    private static final String TAG_NAME = "pager";
    private static final long serialVersionUID = 1L;
    private int totalItems;
    private int itemsPerPage;
    private String baseUrl; // can be null
    private String offsetParamName;
    private String extraOutput = "";
    private static final int QUICK_JUMP_COUNT = 3;
    private static final int PAGES_PER_QUICK_JUMP = 10;
    //Constants for the content of some static Html-elements.
    private static final String FIRST_LINK       = "&lt;&lt;";
    private static final String PREV_LINK        = "&lt;";
    private static final String LAST_LINK        = "&gt;&gt;";
    private static final String NEXT_LINK        = "&gt;";
    //Constants for CSS-classes references from the HTML-code
    private static final String PAGER_CURRENT_CLASS = "pagerCurrent"; 
    private static final String PAGER_LINK_CLASS    = "pagerLink";
    private static final String PAGER_JUMP_CLASS    = "pagerJump";
    private static final String PAGER_PAGES_CLASS   = "pagerPages";
    private static final String PAGER_CLASS         = "pagerBlock";
    private static final String SEPARATOR           = " - ";
    private static final String emptyDotImage  = "http://static.campus.example/infoglue/emptyDot.png"; //Used to fill in "emptyness" with valid image, to maintain vertical alignment.

    /**
     * The constructor resets once so that itemsPerPage starts at -1, which validateArguments
     * rejects unless the attribute was set.
     */
    public PagerTag()
    {
        super();
        resetParameters();
    }

    /**
     * Rendering happens in doEndTag, after every attribute setter has run, and only once the
     * attributes pass validation.
     */
    public int doEndTag() throws JspException
    {
        validateArguments();
        
        try
        {
            String result = generatePageLinks(getQueryString());
            JspWriter out = pageContext.getOut();
            out.println(result);
        }
        catch (IOException ioe)
        {
            throw new JspException("pager could not print.", ioe);
        }
        finally
        {
            // Runs even when writing fails, so a reused handler instance never carries baseUrl,
            // offsetParamName or itemsPerPage into its next use.
            resetParameters();
        }
        
        return EVAL_PAGE;
    }
    /**
     * Top level method to generate the HTML.
     * 
     * @param originalQueryString
     *        The query string of the previous request
     *        (http parameters could have been added for e.g. chosen item per
     *        page and sorting field and such).
     * @return A String of HTML code
     */
    private String generatePageLinks(String originalQueryString)
    {
        //Parse HTTP parameters into a hash table (with parameter names as 
        //keys), to not destroy previous http parameters
        Map<String, String> paramMap =  splitQueryString(originalQueryString);
        //Get the current offset used
        int offset = extractCurrentOffset(paramMap);
        //Remake the query string, now without the "offset" parameter 
        String queryString =  escapeAttribute(createQueryString(paramMap));

        // Page numbers are 1-based; start is the lowest page that can be shown.
        int start = 1;
        //Calculate the page number of the last page
        int end = (totalItems / itemsPerPage) + (((totalItems % itemsPerPage) > 0) ? 1 : 0);
        //Calculate the current page number from the offset
        int currentPage = (offset / itemsPerPage) + 1;
        //Create the filled (with page no) links, but only if appropriate
        int showStart = currentPage - 2;
        // The window covers up to five pages centred on the current page.
        int showEnd = currentPage + 2;
        //If no previous page, then extend next link to compensate
        if (showStart < start) 
        {
            // Shifts the window right near the first page. For current page 1, -1..3 becomes 1..5.
            showEnd += start - showStart;
            showStart = start;
        }
        //If no next page, then extend previous link to compensate
        if (showEnd > end) 
        {
            // Shifts the window left near the last page, never below start. For end 7 and current
            // page 7, 5..9 becomes 3..7.
            showStart = Math.max(start, showStart - (showEnd - end));
            showEnd = end;
        }
        // Create the page number links
        Set<Integer> pages = new HashSet<Integer>();
        //Fill the Set with page numbers to show
        for (int i = showStart; i <= showEnd; i++)
        {
            // A Set, so a quick-jump page that falls inside the window is not listed twice.
            pages.add(i);
        }
        //Step below the first shown page
        showStart--;
        //Round down to a multiple of ten to find the first point to jump to
        showStart -= (showStart % PAGES_PER_QUICK_JUMP);
        /*
         * Only loop if: 1) we have not already found enough jumps 2) after an
         * decrement (for the 1st pass) result (first rendered page) is still
         * higher than start (no 0 allowed)
         */
        for (int jumpCounter = 0; jumpCounter < QUICK_JUMP_COUNT && showStart > start; jumpCounter++)
        {
            //Add one of the quick jumps (always denote 10 pages)
            pages.add(showStart); 
            //Calculate the next point to jump to
            showStart -= PAGES_PER_QUICK_JUMP;
        }
        //Step ten pages beyond the last shown page
        showEnd += PAGES_PER_QUICK_JUMP;
        //Round down to a multiple of ten to find the first point to jump to
        showEnd -= (showEnd % PAGES_PER_QUICK_JUMP);
        /*
         * Only loop if: 1) we have not already found enough jumps 2) after an
         * increment (for the 1st pass) result (first rendered page) is still
         * lower than end (this is the max value allowed)
         */
        for (int jumpCounter = 0; jumpCounter < QUICK_JUMP_COUNT && showEnd < end; jumpCounter++)
        {
            //Add one of the quick jumps (always denote 10 pages)
            pages.add(showEnd);
            //Calculate the next point to jump to
            showEnd += PAGES_PER_QUICK_JUMP;
        }
        
        //If there already was query parameters in the original query string, 
        //use & to append the new parameter, if not skip it(no parameters exists)
        String paramPrefix = queryString.equals("") ? "" : "&";
        //Sort all the rendered buttons garantee that they are rendered in order.
        SortedMap<Integer,String> sortedItems = new TreeMap<Integer,String>();
        
        //Make the middle chunk (numbered links), by iterating over the page list
        for (int page : pages)
        {
            //If this is the current page, then generate a "no link" string
            if (page == currentPage)
            {
                // The current page is rendered as a plain span rather than a link; createElement
                // appends a trailing space.
                sortedItems.put(page,createElement(PAGER_CURRENT_CLASS,""+page));
            }
            //Else, create a valid link, with ordinary text
            else
            {
                // Offset of a page's first item. Page 3 at 10 per page gives offset 20.
                String currentQueryString = (queryString + paramPrefix
                        + offsetParamName + "=" + ((page - 1) * itemsPerPage));
                String url = "?" + currentQueryString;
                sortedItems.put(page, "<a class=\"" + PAGER_LINK_CLASS
                        + "\" href=\"" + url + "\">" + page + "</a>");
            }
        }
        // Stays empty when there is at most one page (end <= start), so a single page or zero
        // items produces no markup.
        String result = "";
        //Only create links if there is more than one page
        if (end > start)
        {
            result += "<div class=\"" + PAGER_CLASS + "\">";
            //Make the left chunk (start and previous links)
            //Check if / at which point to start showing the "<<" and "<" links 
            if (currentPage != start)
            {
                result += "<div class=\"" + PAGER_JUMP_CLASS +"\">";
                //Create the start link
                String url = "?" + queryString + paramPrefix + offsetParamName + "=0";
                result = result + "<a class=\"" + PAGER_LINK_CLASS 
                        + "\" href=\"" + url +"\">" + FIRST_LINK + "</a>";
                //Create the previous link
                url = "?" + queryString + paramPrefix + offsetParamName + "=" + ((currentPage- 2) * itemsPerPage );
                result = result + "<a class=\"" + PAGER_LINK_CLASS 
                        + "\" href=\"" + url + "\">" + PREV_LINK + "</a>";
                result += "</div>";
                //Middle part
            }
            else
            {
                // The placeholder image takes the place of the missing first/previous links.
                result += "<div class=\"" + PAGER_JUMP_CLASS
                        + "\"><img src=\"" + emptyDotImage + "\"></div>";
            }
            
            boolean addSeparator = false;
            result += "<div class=\"" + PAGER_PAGES_CLASS + "\">";
            
            // TreeMap values come out in ascending page order, whatever order the HashSet produced
            // them in.
            for(String item : sortedItems.values())
            {
                if(item != null)
                {
                    //Add the separator before all others,...
                    if ( addSeparator )
                    {
                        result += SEPARATOR;
                    }
                    //...since we don't want any separator first.
                    addSeparator = true;
                    result += item;
                }
            }
          
            result += "</div>";
            //Right part
            //Check if / at which point to start showing the ">" and ">>" links
            if (currentPage != end)
            {
                result += "<div class=\"" + PAGER_JUMP_CLASS + "\">";
                //Create the next link
                String url = "?" + queryString + paramPrefix + offsetParamName + "=" + (currentPage * itemsPerPage);
                result = result + "<a class=\"" + PAGER_LINK_CLASS
                        + "\" href=\"" + url + "\">" + NEXT_LINK
                        + "</a>";
                //Create the end link
                url = "?" + queryString + paramPrefix + offsetParamName + "=" + ((end - 1) * itemsPerPage);
                result += "<a class=\"" + PAGER_LINK_CLASS
                        + "\" href=\"" + url + "\">" + LAST_LINK
                        + "</a>";
                result += "</div>";
            }
            else
            {
                result += "<div class=\"" + PAGER_JUMP_CLASS
                        + "\"><img src=\"" + emptyDotImage + "\"></div>";
            }
            
            result += "</div>";
        }
        return result;
    }

    /**
     * Escapes characters that would break out of a quoted HTML attribute value.
     * 
     * @param value
     *            the value to escape
     * @return the escaped value
     */
    private static String escapeAttribute(String value)
    {
        // Applied to the rebuilt query string before it is placed inside double-quoted href
        // attributes.
        return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Creates span-wrapped String, of a HTML element to use in the pager.
     * 
     * @param cssClass
     *            The CSS-class that the element take its portrayal from
     * @param content
     *            The content that will be wrapped in the span tag
     * @return the span wrapped String
     */
    private String createElement(String cssClass, String content)
    {
        return ("<span class=\"" + cssClass + "\">" + content + "</span> ");
    }

    /**
     * Returns the current offset according to the supplied HTTP query string.
     * 
     * @param paramMap
     * @return the offset or 0 if no offset parameter is present in the query
     *         table.
     */
    private int extractCurrentOffset(Map<String, String> paramMap)
    {
        int offset = 0;

        if (paramMap.containsKey(offsetParamName))
        {
            String offsetValue = paramMap.get(offsetParamName);

            try
            {
                // A non-numeric offset leaves 0, so the first page is treated as current.
                offset = Integer.parseInt(offsetValue);
            }
            catch (NumberFormatException nfe)
            {
            }

            // Removed whether or not it parsed, so the rebuilt query string does not repeat it
            // next to the new offset each link adds.
            paramMap.remove(offsetParamName);
        }

        return offset;
    }

    /**
     * Get the HTTP query string of present request, or parse the query string
     * of a supplied base url.
     * 
     * @return The query string.
     * @throws JspException
     *             If the jsp engine isn't using HTTP.
     */
    private String getQueryString() throws JspException
    {
    	String queryString;
        
        if (this.baseUrl != null)
        {
            int indexOfQueryString = baseUrl.indexOf('?');
            if(indexOfQueryString == -1)
            {
            	queryString = "";
            }
            else
            {
	            // The URL contains '?', so split returns at least two parts. The -1 limit keeps an
	            // empty part for a trailing '?'. Only the text between the first and second '?' is
	            // used.
	            String[] urlParts = baseUrl.split("\\?", -1); //TODO fix so that it could cope with multiple ? for queryparameters
	            queryString = urlParts[1];
            }
        }
        else
        {
            try
            {
                // The cast fails for non-HTTP requests; that failure becomes the JspException
                // below.
                HttpServletRequest request = (HttpServletRequest) pageContext
                        .getRequest();
                queryString = request.getQueryString();
            }
            catch (ClassCastException cce)
            {
                throw new JspException("pager can only be used with HTTP.");
            }
        }

        // HttpServletRequest.getQueryString returns null when the request has no query string;
        // callers always get a non-null string.
        if (queryString == null)
            queryString = "";

        return queryString;
    }

    /**
     * Splits the HTTP query string into parameter plairs, and stores parameter
     * name and value in a hash map. Parameter names are used as keys.
     * 
     * @param queryString
     *            the HTTP query string
     * @return a Map with the parameter name/value pairs
     */
    private Map<String,String> splitQueryString(String queryString)
    {
        Map<String, String> result = new HashMap<String, String>();
        extraOutput += "qs before: " + queryString + "<br/>";
        // Turns HTML-escaped separators back into plain '&' so pairs split correctly.
        queryString = queryString.replace("&amp;","&");
        extraOutput += "qs after: " + queryString + "<br/>";

        String[] parameterPairs = queryString.split("&");
        for (String s : parameterPairs) {
            extraOutput += "s: " + s + "<br/>";
            // The limit of 2 keeps any '=' inside the value. Pairs without '=' are dropped.
            String[] namesAndValues = s.split("=", 2);
            extraOutput += "nv: " + namesAndValues.length + "<br/>";
            if(namesAndValues.length > 1)
            {
                // A repeated parameter keeps all its values
                String previous = result.get(namesAndValues[0]);
                // "a=1&a=2" is stored as a -> "1&a=2", so createQueryString's "a=" + value
                // rebuilds "a=1&a=2".
                result.put(namesAndValues[0], previous == null ? namesAndValues[1]
                        : previous + "&" + namesAndValues[0] + "=" + namesAndValues[1]);
            }
        }

        return result;
    }

    /**
     * Creates a string representation of a HTTP query string using the supplied
     * hash table.
     * 
     * @param queryTable
     *            the table with the query parameter names and values
     * @return the query string
     */
    private String createQueryString(Map<String, String> queryTable)
    {
        // HashMap order, so parameters may come out in a different order from the original query
        // string.
        Set<String> keys = queryTable.keySet();
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0)
                builder.append("&");

            builder.append(key).append("=").append(queryTable.get(key));
        }
        
        return builder.toString();
    }

    /**
     * Validates the arguments of the pager
     * 
     * @throws JspException
     *             if one or more arguments are invalid.
     */
    private void validateArguments() throws JspException
    {
        // Requires totalItems >= 0, itemsPerPage > 0 (it is used as a divisor) and a non-empty
        // offsetParamName.
        if (!(totalItems < 0 || itemsPerPage <= 0 || offsetParamName == null || offsetParamName.equals(""))) return;
        
        throw new JspException("Invalid arguments");
    }
    
    /**
     * Sets the values of all parameters that will have no effect if reused in
     * the next invocation of the tag.
     */
    private void resetParameters()
    {
        //Arguments that can be reused unset are:
        //totalItems;
        itemsPerPage = -1;
        // totalItems is deliberately left out and keeps its previous value.
        baseUrl = null;
        offsetParamName = null;
        //For debugging purposes, 
        //reset this to avoid accumulation over multiple uses.
        extraOutput = "";
    }

    //****************Getters and Setters
    public void setBaseUrl(String baseUrl) throws JspException
    {
        // Each attribute is evaluated against the page context when the container sets it.
        this.baseUrl = TaglibUtil.evaluate(baseUrl, String.class, pageContext);
    }

    public void setItemsPerPage(String itemsPerPage) throws JspException
    {
        this.itemsPerPage = TaglibUtil.evaluate(itemsPerPage, Integer.class, pageContext);
    }

    public void setOffsetParamName(String offsetParamName) throws JspException
    {
        this.offsetParamName = TaglibUtil.evaluate(offsetParamName, String.class, pageContext);
    }

    public void setTotalItems(String totalItems) throws JspException
    {
        this.totalItems = TaglibUtil.evaluate(totalItems, Integer.class, pageContext);
    }
}
