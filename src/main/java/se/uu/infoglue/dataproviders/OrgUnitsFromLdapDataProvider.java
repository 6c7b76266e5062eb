/*
 * Lists organizational units from an LDAP directory as options for a component property. Every
 * call to getOptions first reloads the connection settings from an ldap.properties resource on the
 * classpath into static fields and builds the JNDI environment from them. It then searches the
 * whole subtree under a base DN for organizationalUnit entries. Each unit found becomes an option
 * whose label and value are both its unit identifier and common name joined by a dash, after a
 * leading prompt entry. The base DN comes from the encoded ldapBase request parameter or, failing
 * that, from the properties file.
 */
package se.uu.infoglue.dataproviders;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.exolab.castor.jdo.Database;
import org.infoglue.cms.applications.databeans.GenericOptionDefinition;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.deliver.applications.databeans.ComponentPropertyOption;
import org.infoglue.deliver.integration.dataproviders.PropertyOptionsDataProvider;

public class OrgUnitsFromLdapDataProvider implements PropertyOptionsDataProvider {
	/**
	 * Static settings shared by all instances and overwritten on every getOptions call by
	 * initializeLDAPEnvironment; a key missing from the file leaves its field null.
	 */
	private static String ldapHost = null;
	private static String ldapPort = null;
	private static String ldapDn = null;
	private static String ldapPwd = null;
	private static String ldapBase = null;

	/**
	 * JNDI environment that stays unset until initializeLDAPEnvironment has run, so getOptions
	 * must call that before opening a context.
	 */
	private Hashtable<String, String> ldapEnvironment;
	
	@Override
	public List<GenericOptionDefinition> getOptions(Map parameters,
			String languageCode, InfoGluePrincipal principal, Database db)
			throws Exception {

		// A missing or unreadable ldap.properties ends the call here with a SystemException,
		// before any search is made.
		initializeLDAPEnvironment();
		List<GenericOptionDefinition> options = new ArrayList<GenericOptionDefinition>();
		
		// Fixed prompt entry with an empty value, placed before the units that are found.
		options.add(new ComponentPropertyOption("V&auml;lj enhet", ""));
		
		// Get the starting point for the ldap search. Can be passed as a parameter 
		// in the url, or we can use a default if that is missing.
		// Note that the '=' should be encoded with ! and the ',' with ? in the url.
		// Example of an ldapBase parameter in the url:
		// ldapBase=ou!bis?ou!person -> ou=bis,ou=person
		String paramsLdapBase = (String) parameters.get("ldapBase");
		// Only a missing parameter falls back to the base read from the properties file.
		if(paramsLdapBase == null) {
			paramsLdapBase = ldapBase;
		} else {
			paramsLdapBase = paramsLdapBase.replace('!', '=');
			paramsLdapBase = paramsLdapBase.replace('?', ',');
		}
		
		DirContext ctx = new InitialDirContext(ldapEnvironment);
		SearchControls controls = new SearchControls();
		// Subtree scope returns matching entries at every depth below the base, plus the base
		// entry itself if it matches the filter.
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String filter = "(objectClass=organizationalUnit)";
		NamingEnumeration<SearchResult> result = ctx.search(paramsLdapBase, filter, controls);
		ctx.close();
		
		while(result.hasMore()) {
			SearchResult entry = result.next();
			Attributes attributeSet = entry.getAttributes();
			String orgCode, cn;
			// Attribute.get returns a single value, so for a multi-valued attribute only one of
			// its values is used; a missing identifier becomes an empty string.
			if (attributeSet.get("norEduOrgUnitUniqueIdentifier") != null) {
				orgCode = (String) attributeSet.get("norEduOrgUnitUniqueIdentifier").get();
			} else {
				orgCode = "";
			}
			if(attributeSet.get("cn") != null) {
				cn = (String) attributeSet.get("cn").get();
			} else {
				// Placeholder label used when the entry has no cn attribute.
				cn = "(Namn saknas)";
			}
			// For example, identifier 123 and cn Physics give 123 - Physics, and with no
			// identifier the text starts with a space and a dash. Label and value are the same
			// string, so the stored property value is this combined text.
			String orgUnit = orgCode + " - " + cn;
			options.add(new ComponentPropertyOption(orgUnit, orgUnit));
		}

		return options;
	}
	
	/**
	 * Loads the five connection settings and builds an LDAPS environment that uses SSL and a
	 * simple bind with the configured bind uid and password. A missing resource, or an IOException
	 * while reading it, becomes a SystemException.
	 */
	private void initializeLDAPEnvironment() throws SystemException {
		ClassLoader loader = OrgUnitsFromLdapDataProvider.class.getClassLoader();
		InputStream in = loader.getResourceAsStream("ldap.properties");
		if(in != null) {
			Properties props = new Properties();
			try {
				props.load(in);
				in.close();
				ldapHost = props.getProperty("ldapHost");
				ldapPort = props.getProperty("ldapPort");
				ldapDn = props.getProperty("ldapBindUid");
				ldapPwd = props.getProperty("ldapBindPwd");
				ldapBase = props.getProperty("ldapBase");
			} catch(IOException e) {
				throw new SystemException(e);
			}
			
			ldapEnvironment = new Hashtable<String, String>();
			ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			// The provider URL uses the ldaps scheme with the configured host and port.
			ldapEnvironment.put(Context.PROVIDER_URL, "ldaps://" + ldapHost + ":" + ldapPort);
			ldapEnvironment.put(Context.SECURITY_PROTOCOL, "ssl");
			ldapEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
			ldapEnvironment.put(Context.SECURITY_PRINCIPAL, ldapDn);
			ldapEnvironment.put(Context.SECURITY_CREDENTIALS, ldapPwd);
			
		}else {
			throw new SystemException("ldap.properties not found");
		}
	}
}
