package se.uu.infoglue.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static se.uu.infoglue.util.CategoryUtilTest.page;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.infoglue.cms.controllers.kernel.impl.simple.ContentController;
import org.infoglue.cms.controllers.kernel.impl.simple.DigitalAssetController;
import org.infoglue.cms.controllers.kernel.impl.simple.SiteNodeController;
import org.infoglue.cms.entities.content.ContentVO;
import org.junit.Test;

import example.ExampleSite;
import se.uu.infoglue.HostPages;

public class InfoGlueUtilTest {

    @Test
    public void templateControllerOfTheRequest() throws Exception {
        // The start page's id, then the language id taken from the request.
        assertEquals("10|2", HostPages.get("/t/templateController.jsp?languageId=2"));
    }

    @Test
    public void decoratedUrlFromTheWorkingDnsNameElseThePreviewUrl() throws Exception {
        // Both URLs use the renderDecoratedPage action of the working deliver with the node's id;
        // only the host differs between the two nodes.
        assertEquals("http://cms.site.example/infoglueDeliverWorking/ViewPage!renderDecoratedPage.action?siteNodeId=10",
                InfoGlueUtil.getDecoratedCurrentUrl(page(ExampleSite.SV)));
        assertEquals("http://cms.uu.example/infoglueDeliverWorking/ViewPage!renderDecoratedPage.action?siteNodeId=1",
                InfoGlueUtil.getDecoratedPageUrl(SiteNodeController.getController().getSiteNodeVOWithId(1)));
    }

    @Test
    public void attributeAndItsLabelsInThePageLanguage() throws Exception {
        ContentVO article = ContentController.getContentController().getContentVOWithId(ExampleSite.ARTICLE);
        assertEquals("textfield", InfoGlueUtil.getAttribute(article, "Title").getInputType());
        // The label follows the language of the page.
        assertEquals("Rubrik", InfoGlueUtil.getAttributeLabel(page(ExampleSite.SV), article, "Title"));
        assertEquals("Heading", InfoGlueUtil.getAttributeLabel(page(ExampleSite.EN), article, "Title"));
        assertEquals("Red", InfoGlueUtil.getAttributeValueLabel(page(ExampleSite.EN), article, "Color", "red"));
        // A value without a label gives null.
        assertNull(InfoGlueUtil.getAttributeValueLabel(page(ExampleSite.EN), article, "Color", "blue"));
    }

    @Test
    public void attributeTypeIsCategoryForCategoryKeys() throws Exception {
        page(ExampleSite.SV);
        assertEquals("select", InfoGlueUtil.getAttributeType("Color", "Article"));
        // An attribute listed as a category key reports "category" rather than its input type. An
        // unknown attribute gives null.
        assertEquals("category", InfoGlueUtil.getAttributeType("Subject", "Article"));
        assertNull(InfoGlueUtil.getAttributeType("Nothing", "Article"));
    }

    @Test
    public void imageOfADigitalAsset() throws Exception {
        File file = File.createTempFile("asset", ".png");
        // A 3x2 image, so a width of 3 shows the asset's own file was read.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        DigitalAssetController.addAsset(7, file.getAbsolutePath());
        assertEquals(3, InfoGlueUtil.getImage(7).getWidth());
    }
}
