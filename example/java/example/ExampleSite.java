package example;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.infoglue.cms.controllers.kernel.impl.simple.CategoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentTypeDefinitionController;
import org.infoglue.cms.controllers.kernel.impl.simple.ContentVersionController;
import org.infoglue.cms.controllers.kernel.impl.simple.GroupController;
import org.infoglue.cms.controllers.kernel.impl.simple.LanguageController;
import org.infoglue.cms.controllers.kernel.impl.simple.RepositoryController;
import org.infoglue.cms.controllers.kernel.impl.simple.RoleController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeVersionController;
import org.infoglue.cms.controllers.kernel.impl.simple.UserControllerProxy;
import org.infoglue.cms.entities.content.ContentVO;
import org.infoglue.cms.entities.content.ContentVersionVO;
import org.infoglue.cms.entities.management.CategoryVO;
import org.infoglue.cms.entities.management.ContentTypeDefinitionVO;
import org.infoglue.cms.entities.management.LanguageVO;
import org.infoglue.cms.entities.management.RepositoryVO;
import org.infoglue.cms.entities.structure.SiteNodeVO;
import org.infoglue.cms.entities.structure.SiteNodeVersionVO;
import org.infoglue.cms.security.AuthorizationModule;
import org.infoglue.cms.util.CmsPropertyHandler;
import org.infoglue.deliver.applications.actions.InfoGlueComponent;
import org.infoglue.deliver.applications.databeans.Slot;
import org.infoglue.deliver.controllers.kernel.impl.simple.ComponentLogic;
import org.infoglue.deliver.controllers.kernel.impl.simple.RepositoryDeliveryController;

/**
 * The example site that the host puts in the InfoGlue stand-in: the repositories UU Common and Example site in
 * Swedish and English, a page tree, a configuration, an article with categories, and a page component with slots.
 */
public final class ExampleSite {
    public static final Integer SV = 1, EN = 2;
    public static final Integer UU_COMMON = 1, SITE = 2;
    public static final Integer START_PAGE = 10, ABOUT = 11, STAFF = 12, NEWS = 13, HIDDEN = 14, ARCHIVE = 15;
    public static final Integer CONFIGURATION = 101, ARTICLE = 103;
    public static final Integer MAIN_COMPONENT = 2;
    /**
     * Definition of the Article type (type id 4). Title has labels in both languages, and Color is
     * a select with the single value red and only a Swedish title label. The Subject category
     * attribute points at category 1, the Subjects root that seed adds.
     */
    public static final String ARTICLE_SCHEMA = "<contentType>"
            + "<attribute name='Title' inputType='textfield'><parameter name='title'><value name='0'>"
            + "<label lang='sv'>Rubrik</label><label lang='en'>Heading</label></value></parameter></attribute>"
            + "<attribute name='Color' inputType='select'><parameter name='title'><value name='0'><label lang='sv'>Färg</label>"
            + "</value></parameter><parameter name='values'><value name='red'><label lang='sv'>Röd</label>"
            + "<label lang='en'>Red</label></value></parameter></attribute>"
            + "<category attribute='Subject' categoryId='1'/></contentType>";

    /**
     * Page components by id, filled near the end of seed; component gives null for any id not put
     * here, such as 6.
     */
    private static final Map<Integer, InfoGlueComponent> COMPONENTS = new HashMap<Integer, InfoGlueComponent>();
    private static AuthorizationModule authorizationModule;
    private static File dataFolder;

    private ExampleSite() {
    }

    public static InfoGlueComponent component(Integer id) {
        return COMPONENTS.get(id);
    }

    public static AuthorizationModule authorizationModule() {
        return authorizationModule;
    }

    /** Where the host keeps its files (the offline users, InfoGlue's logs). */
    public static File dataFolder() {
        return dataFolder;
    }

    static void seed() throws Exception {
        // A fresh temporary folder on each seed; InfoGlue's context root below and the offline
        // users file of the security settings both point into it.
        dataFolder = Files.createTempDirectory("example-host").toFile();
        CmsPropertyHandler.setProperty("administratorUserName", "administrator");
        CmsPropertyHandler.setProperty("administratorEmail", "webmaster@uu.example");
        CmsPropertyHandler.setProperty("contextRootPath", dataFolder.getAbsolutePath() + File.separator);
        CmsPropertyHandler.setProperty("componentRendererUrl", "/infoglueDeliverWorking/");
        CmsPropertyHandler.setProperty("previewDeliveryUrl", "http://cms.uu.example/infoglueDeliverWorking/ViewPage.action");
        // Names NavigationTitle, the attribute that page writes into every meta info version.
        CmsPropertyHandler.setProperty("niceURIAttributeName", "NavigationTitle");
        CmsPropertyHandler.setProperty("setDerivedLastModifiedInLive", "true");
        CmsPropertyHandler.setProperty("maxNumberOfVersionsForDerivedLastModifiedInLive", "50");

        RepositoryController.getController().add(new RepositoryVO(UU_COMMON, "UU Common", null, "http://www.uu.example", ""));
        // Only the site repository gets a live and a working host and the path /site; UU Common
        // gets neither.
        RepositoryController.getController().add(new RepositoryVO(SITE, "Example site",
                "live=http://www.site.example,working=http://cms.site.example", "http://www.site.example", "/site"));
        // Both repositories get Swedish as id 1 and English as id 2, added in that order.
        for (Integer repository : Arrays.asList(UU_COMMON, SITE)) {
            LanguageController.getController().addLanguage(repository, new LanguageVO(SV, "sv"));
            LanguageController.getController().addLanguage(repository, new LanguageVO(EN, "en"));
        }
        RepositoryDeliveryController extra = RepositoryDeliveryController.getRepositoryDeliveryController();
        extra.setExtraProperty(UU_COMMON, "docReaderAllowedFiles", "pdf|txt");
        extra.setExtraProperty(UU_COMMON, "docReaderPagesOfDocument", "10");
        extra.setExtraProperty(SITE, "siteTheme", "green");

        // Type ids are the array position plus one: HTMLTemplate 1, Configuration 2, Meta info 3,
        // Article 4. Only Article (i == 3) gets a schema; the others get the empty definition.
        String[] types = {"HTMLTemplate", "Configuration", "Meta info", "Article"};
        for (int i = 0; i < types.length; i++) {
            ContentTypeDefinitionController.getController().add(new ContentTypeDefinitionVO(i + 1, types[i],
                    i == 3 ? ARTICLE_SCHEMA : "<contentType/>"));
        }
        // Content tree of the site: root 100 holds the configuration (type 2), the Articles folder
        // 102 with article 103 (type 4), and the page template 104 (type 1). Content 150 is the UU
        // Common root, where page puts that repository's meta info.
        content(100, "Example site", null, SITE, null);
        content(CONFIGURATION, "Configuration", 100, SITE, 2);
        content(102, "Articles", 100, SITE, null);
        content(ARTICLE, "Welcome", 102, SITE, 4);
        content(104, "Page template", 100, SITE, 1);
        content(150, "UU Common", null, UU_COMMON, null);
        // The configuration and the page template have only a Swedish version. The article has
        // both: the Swedish one is newer (March against February) and tagged with Physics and
        // Biology, the English one with Physics only.
        version(1001, CONFIGURATION, SV, "2024-01-10 09:00", attributes("Properties", "color=blue\nsize=10\n"), null);
        version(1002, ARTICLE, SV, "2024-03-05 10:30", attributes("Title", "Välkommen", "Color", "red"),
                Map.of("Subject", Arrays.asList(2, 3)));
        version(1003, ARTICLE, EN, "2024-02-01 08:00", attributes("Title", "Welcome"), Map.of("Subject", Arrays.asList(2)));
        version(1004, 104, SV, "2025-06-01 12:00", attributes("Template", "<%-- template --%>"), null);

        // Page tree: Start (10) is the site root with About, News and Hidden below it, Staff sits
        // under About and Archive under News; page 1 is the root of UU Common. Each call also adds
        // a meta info content with id 200 + page id, so Start gets content 210.
        page(1, "UU Common", null, UU_COMMON, "UU", "UU", false);
        page(START_PAGE, "Start", null, SITE, "Start", "Home", false);
        page(ABOUT, "About", START_PAGE, SITE, "Om", "About", false);
        page(STAFF, "Staff", ABOUT, SITE, "Personal", "Staff", false);
        page(NEWS, "News", START_PAGE, SITE, "Nyheter", "News", false);
        page(HIDDEN, "Hidden", START_PAGE, SITE, "Dolt", "Hidden", true);
        page(ARCHIVE, "Archive", NEWS, SITE, "Arkiv", "Archive", false);
        // Start gets two page versions by different users, About gets one and the other pages get
        // none.
        SiteNodeVersionController.getController().add(new SiteNodeVersionVO(30, START_PAGE, "asmith"));
        SiteNodeVersionController.getController().add(new SiteNodeVersionVO(31, START_PAGE, "jdoe"));
        SiteNodeVersionController.getController().add(new SiteNodeVersionVO(32, ABOUT, "asmith"));
        // ComponentLogic.getBoundSiteNodes gives these back for Start's relatedPages in this
        // order, News before About.
        ComponentLogic.bindPages(START_PAGE, "relatedPages", Arrays.asList(NEWS, ABOUT));

        // Category tree: Subjects (1) holds Physics (2) and Biology (3), and Biology holds Botany
        // (4) and Zoology (5). Each description carries a sort= line, which for Physics follows a
        // first text line, and Biology has no English name.
        category(1, "Subjects", "", null, "Ämnen", "Subjects");
        category(2, "Physics", "Natural science\nsort=2", 1, "Fysik", "Physics");
        category(3, "Biology", "sort=1", 1, "Biologi", null);
        category(4, "Botany", "sort=2", 3, "Botanik", "Botany");
        category(5, "Zoology", "sort=1", 3, "Zoologi", "Zoology");

        // Every component shares this slot list of main and sidebar. Component 1 is the page
        // component with no slot and no parent, and 2 to 5 hang under it; 5 names the slot footer,
        // which the list lacks.
        List<Slot> slots = Arrays.asList(new Slot("main", false), new Slot("sidebar", true));
        InfoGlueComponent pageComponent = new InfoGlueComponent(1, null, false, null, slots);
        COMPONENTS.put(1, pageComponent);
        COMPONENTS.put(MAIN_COMPONENT, new InfoGlueComponent(MAIN_COMPONENT, "main", false, pageComponent, slots));
        COMPONENTS.put(3, new InfoGlueComponent(3, "sidebar", false, pageComponent, slots));
        COMPONENTS.put(4, new InfoGlueComponent(4, "main", true, pageComponent, slots));
        COMPONENTS.put(5, new InfoGlueComponent(5, "footer", false, pageComponent, slots));

        RoleController.getController().add("cmsUser");
        GroupController.getController().add("_Staff");
        // Settings handed to the authorization module: the application id, three role.* entries,
        // the file for offline users inside the data folder, and three timeouts.
        Properties security = new Properties();
        security.setProperty("akkaApplId", "ig");
        security.setProperty("role.skr", "skribent");
        security.setProperty("role.adm", "administrators");
        security.setProperty("role.wa", "Webbansvarig");
        security.setProperty("offline.users.path", new File(dataFolder, "offline-users").getAbsolutePath());
        // seconds: AKKA marked offline stays so for 2 s; a stored user is read from AKKA again after 1 s
        security.setProperty("offline.users.statusTimeout", "2");
        security.setProperty("offline.users.userTimeout", "1");
        security.setProperty("cacheTimeout", "300");
        // The module is built by reflection through its no-argument constructor, so a failure to
        // load or build it ends seed with that exception. It gets its settings before
        // UserControllerProxy is given it.
        authorizationModule = (AuthorizationModule) Class.forName("se.uu.infoglue.security.AKKAAuthorizationModule")
                .getDeclaredConstructor().newInstance();
        authorizationModule.setExtraProperties(security);
        UserControllerProxy.setAuthorizationModule(authorizationModule);
    }

    /**
     * Takes the arguments as alternating names and values. For example, ("Title", "Välkommen",
     * "Color", "red") gives {Title=Välkommen, Color=red}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    private static Map<String, String> attributes(String... namesAndValues) {
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            attributes.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return attributes;
    }

    /**
     * ContentController keys its map by id, so reusing an id replaces the earlier content; a null
     * parent marks a repository root.
     */
    private static void content(Integer id, String name, Integer parentId, Integer repositoryId, Integer typeId) {
        ContentController.getContentController().add(new ContentVO(id, name, parentId, repositoryId, typeId));
    }

    private static void version(Integer id, Integer contentId, Integer languageId, String modified,
            Map<String, String> attributes, Map<String, List<Integer>> categories) throws Exception {
        // The modified time is parsed as yyyy-MM-dd HH:mm in the JVM's default time zone, and a
        // bad string fails with ParseException. Null categories become an empty map, so readers
        // such as TemplateController.getAssignedCategories can look up keys without a null check.
        ContentVersionController.getContentVersionController().add(new ContentVersionVO(id, contentId, languageId,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(modified), attributes,
                categories != null ? categories : new HashMap<String, List<Integer>>()));
    }

    /** A page with its meta info content (id 200 + page id) holding its navigation titles. */
    private static void page(Integer id, String name, Integer parentId, Integer repositoryId, String svTitle,
            String enTitle, boolean hidden) throws Exception {
        // The Swedish version gets id 2000 + 2 × page id and the English one 2001 + 2 × page id,
        // so Hidden (14) gets 2028 and 2029 and no two pages share a version. The meta info
        // content goes under root 100 for the site and 150 otherwise, as type 3 (Meta info).
        int metaInfo = 200 + id;
        content(metaInfo, name + " meta info", repositoryId.equals(SITE) ? 100 : 150, repositoryId, 3);
        version(2000 + 2 * id, metaInfo, SV, "2024-01-01 00:00",
                attributes("NavigationTitle", svTitle, "HideInNavigation", String.valueOf(hidden)), null);
        version(2001 + 2 * id, metaInfo, EN, "2024-01-01 00:00",
                attributes("NavigationTitle", enTitle, "HideInNavigation", String.valueOf(hidden)), null);
        SiteNodeController.getController().add(new SiteNodeVO(id, name, parentId, repositoryId, metaInfo));
    }

    private static void category(Integer id, String name, String description, Integer parentId, String sv, String en) {
        // A null English name is left out rather than stored as null, so such a category has only
        // an sv name.
        Map<String, String> names = new HashMap<String, String>();
        names.put("sv", sv);
        if (en != null) {
            names.put("en", en);
        }
        CategoryController.getController().add(new CategoryVO(id, name, description, parentId, names));
    }
}
