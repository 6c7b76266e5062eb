/*
 * Rewrites an HTML fragment so that each link to an allowed document type under /digitalAssets/
 * gets a document-reader link appended inside it. The end tag reads the allowed extensions from a
 * repository extra property and parses the fragment with Jsoup. It then selects the matching
 * anchors, turns each href into an absolute URL and finds the asset's language, caching it per URL
 * in a shared OSCache store. The link markup comes from placeholders in a template field, which
 * are filled for one anchor and then put back for the next. Without content or a template
 * controller, the content is returned unchanged.
 */
package se.uu.infoglue.taglib;

import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;

import org.apache.commons.validator.UrlValidator;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;
import org.infoglue.deliver.controllers.kernel.impl.simple.TemplateController;
import org.infoglue.deliver.taglib.TemplateControllerTag;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DocReaderAssetURLAppender extends TemplateControllerTag {

  private static final long serialVersionUID = -4713805437732774260L;

  /**
   * Static, so the language cache is shared by every tag instance and request. Keys are absolute
   * asset URLs, and values are reader language codes or null.
   */
  private static GeneralCacheAdministrator admin = new GeneralCacheAdministrator();

  /**
   * Maximum age in seconds that OSCache accepts for a cached language before it treats the entry
   * as stale.
   */
  private final int myRefreshPeriod = 1000;

    private final Integer uuCommonID = Integer.valueOf("67");
    private static final String repositoryName = "UU Common";
    private final String docReaderAllowedFiles = "docReaderAllowedFiles";
    /**
     * Accepts one three-letter extension, or several joined by |. For example, pdf|doc matches,
     * while docx or pdf,doc does not, so the default list is used instead.
     */
    private final String regExpFilesTypes = "([a-zA-Z]{3}(\\|[a-zA-Z]{3})+)|[a-zA-Z]{3}";
    private String allowedFileTypesConfig;  // value of docReaderAllowedFiles

    private String content;

    private final String imgURL = "http://static.example/readspeaker/readspeakerikon.png";
    private final String allowedFileTypesDefault = "(doc|odt|pdf|rtf|docx)";

    private final String assetValidUrl = "/digitalAssets/";
    private final String userID = "YOUR_READSPEAKER_CUSTOMER_ID";
    /**
     * Maps page language codes to reader language codes. The title_ and hrefLabel_ keys hold link
     * texts for each page language.
     */
    private final Map<String, String> propertiesMap = new HashMap<String, String>();

    /**
     * Holds the [LANG], [ASSET_URL] and [TITLE] placeholders, which doEndTag fills for one link
     * and then puts back.
     */
    private String docReaderURLTemplate = "<a class=\"docreaderlink\" href=\"http://docreader.readspeaker.com/docreader/?cid="+userID+"&lang=[LANG]&url=[ASSET_URL]\" onclick=\"window.open(this.href); return false;\" target=\"_blank\" title=\"[TITLE]\" style=\"text-decoration: none; margin-left: 6px; color: #3333aa; font-weight: bold;\"> <img src=\""+imgURL+"\" style=\"border-style: none; vertical-align: text-bottom;\" alt=\"ReadSpeaker\"></a>";

    private void initProperties() {
        propertiesMap.put("sv", "sv_se");
        propertiesMap.put("en", "en_uk");
        propertiesMap.put("fr", "fr_fr");
        propertiesMap.put("title_sv", "Öppna detta dokument med ReadSpeaker docReader");
        propertiesMap.put("title_en", "Open this document with ReadSpeaker docReader");

        propertiesMap.put("hrefLabel_sv", "Lyssna");
        propertiesMap.put("hrefLabel_en", "Listen");
    }

    @Override
    public int doEndTag() throws JspException {

      TemplateController tc = (TemplateController)this.pageContext.getRequest().getAttribute("org.infoglue.cms.deliver.templateLogic");

      // Always uses http with the request's server name and port, and serves to make relative
      // asset hrefs absolute.
      String domain = "http://"+this.pageContext.getRequest().getServerName()+':'+this.pageContext.getRequest().getServerPort();

      // Refilled on every call, so the keys exist before the lookups below.
      initProperties();

      if(tc!=null) {
          int repoID = tc.getRepositoryWithName(this.repositoryName).getId();

          // When there is no controller, this field keeps its value from an earlier call, but it
          // is only read below when a controller exists.
          allowedFileTypesConfig = RepositoryDeliveryController.getRepositoryDeliveryController().getExtraPropertyValue(repoID, this.docReaderAllowedFiles);
      }

      if(this.content!=null && tc!=null && ! content.equals("")) {

          String localeLang = "";
          try {
              localeLang = tc.getLanguageCode(tc.getLanguageId()).toString();
            } catch (Exception e) {
               e.printStackTrace();
            }
          // A page language with no title entry falls back to the English texts. This includes the
          // empty code left by a failed lookup.
          if (!this.propertiesMap.containsKey("title_"+ localeLang)) {
              localeLang = "en"; // no title in the page's language: the English one
          }

          Document docContentParsed = Jsoup.parse(tc.getParsedText(this.content));

          String allowFiles;

          if(this.allowedFileTypesConfig!=null && ! this.allowedFileTypesConfig.equals("") && this.allowedFileTypesConfig.matches(this.regExpFilesTypes)) {
              allowFiles = '('+this.allowedFileTypesConfig+')';
          }else {
              allowFiles = this.allowedFileTypesDefault;
          }

          // Selects anchors whose href contains, anywhere and ignoring case, a dot followed by an
          // allowed type. With the default list, that is a dot followed by doc, odt, pdf, rtf or
          // docx.
          Elements linksFilteredByExtension = docContentParsed.select("a[href~=(?i)\\."+allowFiles+"]");
          docContentParsed.getAllElements();

          String assetLang = null;

          for (Element e : docContentParsed.getAllElements()) {
              for (Element ep : linksFilteredByExtension) {
                  // Only selected anchors whose href also contains /digitalAssets/ get a reader
                  // link.
                  if(e.equals(ep) && ep.attr("href").contains(this.assetValidUrl)) {

                      final String assetCompleteURL = validatedURL(e.attr("href"), domain);

                      String cachedValue=null;

                      try {
                          // OSCache throws NeedsRefreshException for a missing or stale entry, and
                          // the catch leaves cachedValue null. The language is then computed and
                          // put back, and that putInCache also releases the entry for other
                          // threads.
                          cachedValue = (String)admin.getFromCache(assetCompleteURL, this.myRefreshPeriod);
                          assetLang = cachedValue;
                        } catch (NeedsRefreshException nr) {}

                      if(cachedValue == null) {
                          // The detected language is looked up in propertiesMap, so a result with
                          // no entry there gives null, and no link is added for that anchor.
                          assetLang = this.propertiesMap.get( AssetLanguage.identifyLanguageAssetContent(assetCompleteURL, tc) );
                          admin.putInCache(assetCompleteURL, assetLang);
                      }
                      if (assetLang != null){

                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace("[TITLE]", this.propertiesMap.get("title_"+ localeLang));
                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace("[HREFLABEL]", this.propertiesMap.get("hrefLabel_"+ localeLang));
                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace("[LANG]", assetLang);
                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace("[ASSET_URL]", assetCompleteURL);

                          // A DataNode is written out without escaping, so the filled template
                          // appears as real HTML inside the original anchor.
                          e.appendChild( new DataNode(this.docReaderURLTemplate, ""));

                          // restore the placeholders for the next link
                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace(assetCompleteURL, "[ASSET_URL]");
                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace(assetLang, "[LANG]");
                          this.docReaderURLTemplate = this.docReaderURLTemplate.replace(this.propertiesMap.get("title_"+ localeLang), "[TITLE]");

                      }
                  }
              }
          }

          // Produces the whole re-serialized Jsoup document, including the html, head and body
          // wrappers that Jsoup.parse adds.
          this.produceResult(docContentParsed.toString());

      }
      else{
          this.produceResult(this.content);
       }
        return super.doEndTag();
    }

    private String validatedURL(String url, String thisDomain){
        final String[] schemes = {"http","https"};
      final UrlValidator urlValidator = new UrlValidator(schemes);
          if (urlValidator.isValid(url)) {
              return url;
          } else {
              return thisDomain+url;
          }
    }

    @Override
    public int doStartTag() throws JspException {
        return super.doStartTag();
    }

    @Override
    public int doAfterBody() throws JspException {
        return super.doAfterBody();
    }

    public void setContent(String contentStr) throws JspException {
        // The attribute is evaluated as an EL expression as soon as it is set, so content holds
        // the resulting string.
        this.content = this.evaluate(contentStr, String.class);
    }

    protected <T> T evaluate(String expression, Class<T> expectedClass) throws JspException {
        final ExpressionEvaluator evaluator = this.pageContext.getExpressionEvaluator();
        Object value = null;
        try {
            // On an evaluation error, the stack trace is printed and a JspException naming the
            // expression and the expected class is thrown.
            value = evaluator.evaluate(expression, expectedClass, this.pageContext.getVariableResolver(), null);
        } catch (final ELException e) {
            e.printStackTrace();
                throw new JspException("Can not evaluate '" + expression + "' as " + expectedClass.getName());
        }
        return this.autocast(value, expectedClass);
    }

    private <T> T autocast(Object object, Class<T> expectedClass) {
        // An unchecked cast, which relies on the evaluator having already been asked for
        // expectedClass.
        return (T)object;
    }

}
