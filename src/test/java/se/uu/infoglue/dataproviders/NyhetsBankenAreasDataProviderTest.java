/*
 * Checks the area options provider against a local server. The options are the areas of the
 * fetched XML list, or the last good list when the server fails, or only the heading option when
 * the URL has never answered.
 */
package se.uu.infoglue.dataproviders;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.infoglue.cms.applications.databeans.GenericOptionDefinition;
import org.infoglue.deliver.integration.dataproviders.PropertyOptionsDataProvider;
import org.junit.Test;

import se.uu.infoglue.RemoteSources;

public class NyhetsBankenAreasDataProviderTest {

    private static String options(String path) throws Exception {
        // The provider is made by class name through its no-argument constructor. It is given only
        // the areaListUrl parameter, with null for the other arguments.
        PropertyOptionsDataProvider provider = (PropertyOptionsDataProvider) Class
                .forName("se.uu.infoglue.dataproviders.NyhetsBankenAreasDataProvider").getDeclaredConstructor().newInstance();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("areaListUrl", RemoteSources.url(path));
        List<GenericOptionDefinition> options = provider.getOptions(parameters, "sv", null, null);
        // Each option becomes label=value, so the heading option, whose value is empty, reads as
        // "Available areas:=".
        return options.stream().map(o -> o.getLabel() + "=" + o.getValue()).collect(Collectors.toList()).toString();
    }

    @Test
    public void areasOfTheListElseTheCachedListElseNone() throws Exception {
        RemoteSources.serve("/areas.xml", "<areas><area><name>Campus</name><id>1</id></area>"
                + "<area><name>Forskning</name><id>2</id></area></areas>");
        assertEquals("[Available areas:=, Campus=1, Forskning=2]", options("/areas.xml"));
        RemoteSources.serve("/areas.xml", 500, new byte[0]);
        // The same URL now answers 500, yet the earlier two areas are expected, so the last list
        // read for that URL is reused.
        assertEquals("[Available areas:=, Campus=1, Forskning=2]", options("/areas.xml"));
        // Nothing was ever served at this path, so the local server answers 404 and there is no
        // earlier list to fall back on.
        assertEquals("[Available areas:=]", options("/never.xml"));
    }
}
