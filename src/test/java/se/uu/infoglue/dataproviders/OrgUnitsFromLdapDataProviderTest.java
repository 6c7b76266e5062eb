/*
 * Checks the organisational unit options read from the example directory, first under the
 * configured base and then under a base given as the ldapBase parameter.
 */
package se.uu.infoglue.dataproviders;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.infoglue.cms.applications.databeans.GenericOptionDefinition;
import org.infoglue.deliver.integration.dataproviders.PropertyOptionsDataProvider;
import org.junit.Test;

import se.uu.infoglue.HostPages;

public class OrgUnitsFromLdapDataProviderTest {

    private static List<String> labels(Map<String, String> parameters) throws Exception {
        // Starting the host also starts the LDAPS directory the provider reads, and makes the JVM
        // trust that directory's temporary certificate.
        HostPages.port();
        PropertyOptionsDataProvider provider = (PropertyOptionsDataProvider) Class
                .forName("se.uu.infoglue.dataproviders.OrgUnitsFromLdapDataProvider").getDeclaredConstructor().newInstance();
        List<GenericOptionDefinition> options = provider.getOptions(parameters, "sv", null, null);
        List<String> labels = options.stream().map(GenericOptionDefinition::getLabel).collect(Collectors.toList());
        // The first label is the prompt and stays first. The rest are sorted so the check does not
        // depend on the order the directory returns entries in.
        Collections.sort(labels.subList(1, labels.size()));
        return labels;
    }

    @Test
    public void orgUnitsUnderTheConfiguredBaseOrTheParameter() throws Exception {
        assertEquals("[V&auml;lj enhet, BIO - Biologiska sektionen, IT1 - IT-avdelningen, UU - Uppsala universitet]",
                labels(new HashMap<String, String>()).toString());
        Map<String, String> parameters = new HashMap<String, String>();
        // The parameter writes the base with ! and ? where = and commas would stand. Only the BIO
        // unit lies under it, so the prompt and that unit are the only labels.
        parameters.put("ldapBase", "ou!BIO?ou!Organisation?dc!directory?dc!example");
        assertEquals("[V&auml;lj enhet, BIO - Biologiska sektionen]", labels(parameters).toString());
    }
}
