/*
 * Answers autocomplete GET requests by searching the LDAP people base for entries whose mail or cn
 * starts with the query parameter, then writing a sorted JSON array of strings. Each request
 * reloads ldap.properties into the static connection fields and rebuilds the JNDI environment
 * before opening a context. The query is stripped of '*' and escaped before it enters the filter,
 * and each result value is escaped before it enters the JSON.
 */
package se.uu.infoglue.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.infoglue.cms.exception.SystemException;

import se.uu.infoglue.security.AKKAAuthorizationModule;

/**
 * Web servlet that returns names and email addresses in AKKA, based on a query
 * that was matched with cn and mail.
 */
public class AutoCompleteAKKAUser extends HttpServlet {

    /**
     * Counted after '*' removal: a query of ab* becomes ab, length 2, and gets an empty response.
     */
    private static final int MIN_QUERY_LENGTH = 3;

    private static final long serialVersionUID = 1L;

    private Hashtable<String, String> ldapEnvironment;

    /**
     * Static, so every servlet instance and request shares these; each call to
     * initializeLDAPEnvironment overwrites them.
     */
    private static String ldapHost = null;

    private static String ldapPort = null;

    private static String ldapDn = null;

    private static String ldapPwd = null;

    private static String roleStringPreludium = null;

    private static String ldapPeopleBase = null;

    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException  {
        // Possible wildcard symbols will be removed
        String query = req.getParameter("query");
        if (query != null) {
            // Removing every '*' keeps callers from adding wildcards, so the one the filter
            // appends makes the search a plain prefix match.
            query = query.replace("*", "");
        }
        resp.setCharacterEncoding("UTF-8");
        PrintWriter out = resp.getWriter();

        // Returns with an empty body, not an empty JSON array.
        if (query == null || query.length() < MIN_QUERY_LENGTH) {
            return;
        }

        // Ldap environment initialisation
        try {
            initializeLDAPEnvironment();
        } catch (SystemException e) {
            throw new ServletException(e);
        }

        try {

            // Filter (mail=<query>* OR cn=<query>*)
            String escapedQuery = escapeLdapFilterValue(query);
            String filter = "(|";
            filter += "(mail=" + escapedQuery + "*)";
            filter += "(cn=" + escapedQuery + "*)";
            filter += ")";

            DirContext ctx = new InitialDirContext(ldapEnvironment);

            SearchControls controls = new SearchControls();
            // Only direct children of ldapPeopleBase are searched, not entries deeper below it.
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            NamingEnumeration<SearchResult> result = ctx.search(ldapPeopleBase, filter, controls);

            ctx.close();

            int count = 0;
            List<String> persons = new ArrayList<String>();
            while(result.hasMore()) {
                // Build one person
                StringBuilder person = new StringBuilder();
                SearchResult entry = result.next();
                Attributes attributeSet = entry.getAttributes();

                // The output should be on the following format:
                // "Full Name <mail address>"
                // If there is no email address, only the name is displayed

                String mail;
                // Attribute.get() returns a single value, so an entry with several mail or cn
                // values shows only one of them.
                if (attributeSet.get("mail") != null) {
                    mail = (String) attributeSet.get("mail").get();
                } else {
                    mail = "";
                }
                String cn;
                if (attributeSet.get("cn") != null) {
                    cn = (String) attributeSet.get("cn").get();
                } else {
                    cn = "";
                }
                // Example: cn Ann Berg with mail ann@x gives "Ann Berg <ann@x>"; without a mail it
                // is just "Ann Berg".
                person.append("\"").append(escapeJsonString(cn));
                if (mail.length() > 0) {
                    person.append(" <").append(escapeJsonString(mail)).append(">");
                }
                person.append("\"");

                persons.add(person.toString());
            }

            // Sort alphabetically
            Collections.sort(persons);

            // JSON output
            out.write("[");
            // Writes ", " only between elements, so no matches yields [].
            boolean first = true;
            for (String person: persons) {
                if (first) {
                    first = false;
                } else {
                    out.write(", ");
                }
                out.write(person);
            }
            out.write("]");
        } catch (NamingException e) {
            // The error reply is a single JSON string rather than an array; no part of the array
            // precedes it, since no naming call follows the opening bracket.
            out.write("\"Ett fel uppstod\"");
        }
    }

    /**
     * Escapes backslashes and quotes for use inside a JSON string.
     */
    private static String escapeJsonString(String value) {
        // Backslashes are doubled first; escaping quotes first would also double the backslash
        // added before each quote. Example: a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Escapes characters with special meaning in LDAP search filters.
     */
    private static String escapeLdapFilterValue(String value) {
        StringBuilder escaped = new StringBuilder();
        // Each special character becomes a backslash and its two-digit hex code; '*' is not
        // handled here because doGet has already removed it.
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Initializes the ldap environment from the ldap.properties file.
     * @throws SystemException if ldap.properties is not found in the classpath.
     */
    private void initializeLDAPEnvironment() throws SystemException {
        // ldap.properties is looked up through the class loader of AKKAAuthorizationModule.
        ClassLoader loader = AKKAAuthorizationModule.class.getClassLoader();
        InputStream in = loader.getResourceAsStream("ldap.properties");
        if (in != null) {
            Properties props = new Properties();
            try {
                props.load(in);
                in.close();
                // ldapHost and ldapPort form the provider URL; ldapBindUid and ldapBindPwd become
                // the simple-bind principal and credentials.
                ldapHost = props.getProperty("ldapHost");
                ldapPort = props.getProperty("ldapPort");
                ldapDn = props.getProperty("ldapBindUid");
                ldapPwd = props.getProperty("ldapBindPwd");
                roleStringPreludium = "urn:mace:swami.se:gmai:ig";
                ldapPeopleBase = "cn=People,dc=directory,dc=example";
            } catch (IOException e) {
                throw new SystemException(e);
            }
            // filled before it replaces the field, so that a concurrent request never reads a half-filled table
            Hashtable<String, String> ldapEnvironment = new Hashtable<String, String>();
            // set for LDAP
            ldapEnvironment.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            ldapEnvironment.put(javax.naming.Context.PROVIDER_URL, "ldaps://" + ldapHost + ":" + ldapPort );
            ldapEnvironment.put(javax.naming.Context.SECURITY_PROTOCOL, "ssl");
            ldapEnvironment.put(javax.naming.Context.SECURITY_AUTHENTICATION, "simple");
            ldapEnvironment.put(javax.naming.Context.SECURITY_PRINCIPAL, ldapDn);
            ldapEnvironment.put(javax.naming.Context.SECURITY_CREDENTIALS, ldapPwd);
            this.ldapEnvironment = ldapEnvironment;
        } else {
            // doGet wraps this in a ServletException, so a missing file fails the request.
            throw new SystemException ("ldap.properties not found");
        }
    }

}
