/*
 * Resolves InfoGlue users, roles and groups from an LDAP directory reached over ldaps, and refuses
 * or ignores every attempt to create, delete or change them. A single-user lookup first asks the
 * OfflineUserController's disk store and falls back to a uid search, writing each user found back
 * to that store; a connection failure marks the controller offline. resultToInfoGluePrincipal
 * turns an LDAP entry into a principal from its departmentNumber, eduPersonAffiliation and
 * application-prefixed swamiGmaiAssertion values. The LDAP environment, role prefix and role-code
 * maps are built lazily from ldap.properties and extraProperties, so setExtraProperties must come
 * before any lookup that reaches them. Role and group lists and group display names are kept in
 * the CacheController advanced cache.
 */
package se.uu.infoglue.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;
import org.exolab.castor.jdo.Database;
import org.infoglue.cms.controllers.kernel.impl.simple.GroupController;
import org.infoglue.cms.controllers.kernel.impl.simple.RoleController;
import org.infoglue.cms.entities.management.GroupVO;
import org.infoglue.cms.entities.management.RoleVO;
import org.infoglue.cms.entities.management.SystemUserVO;
import org.infoglue.cms.exception.SystemException;
import org.infoglue.cms.security.AuthorizationModule;
import org.infoglue.cms.security.InfoGlueGroup;
import org.infoglue.cms.security.InfoGluePrincipal;
import org.infoglue.cms.security.InfoGlueRole;
import org.infoglue.cms.util.CmsPropertyHandler;
import org.infoglue.deliver.util.CacheController;

/**
 * Authorization module that reads users, roles and groups from the AKKA LDAP.
 */

@SuppressWarnings("unused")
public class AKKAAuthorizationModule implements AuthorizationModule, Serializable {
	
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(AKKAAuthorizationModule.class.getName());

	/**
	 * Classpath resource read by loadProperties for the host, port, bind identity, password and
	 * the two search bases.
	 */
	private static final String LDAP_PROPERTIES = "ldap.properties";
	/**
	 * Advanced-cache region holding the role list, the group list and one display name per group;
	 * GROUP_CACHE_KEY also serves as the prefix of the per-group keys, so group id "123" is cached
	 * under "groups123".
	 */
	private static final String CACHE_NAME = "AKKAAuthorizationCache";
	private static final String GROUP_CACHE_KEY = "groups";
	private static final String ROLE_CACHE_KEY = "roles";
	/**
	 * Fallback for the cacheTimeout extra property; it is parsed as an integer and passed as the
	 * timeout of every CacheController lookup in this class.
	 */
	private static final String CACHE_DEFAULT_TIMEOUT = "300";
	/**
	 * Role names that make a user a cmsUser in resultToInfoGluePrincipal, and the names the
	 * cmsUser pseudo-role expands to in the getFilteredUsers filter. Matching is exact and
	 * case-sensitive, so "Webbansvarig" must appear with that capital letter.
	 */
	private final static Set<String> IMPLIES_CMS_USER = new HashSet<String>();
	static {
		IMPLIES_CMS_USER.add("administrators");
		IMPLIES_CMS_USER.add("administrator");
		IMPLIES_CMS_USER.add("skribent");
		IMPLIES_CMS_USER.add("editor");
		IMPLIES_CMS_USER.add("Webbansvarig");
	}	
	/**
	 * Connection settings are static, so every call to initializeLDAPEnvironment overwrites them
	 * for all instances of the module.
	 */
	private static String ldapHost = null;
	private static String ldapPort = null;
	private static String ldapDn = null;
	private static String ldapPwd = null;
	/**
	 * Set to "urn:mace:swami.se:gmai:" plus akkaApplId plus ":"; every role assertion is matched
	 * against this prefix, and it stays null until initializeLDAPEnvironment has run.
	 */
	private static String roleStringPreludium = null;
	private static String ldapUserBase = null;
	private static String ldapBase = null;
	/**
	 * JNDI environment for InitialDirContext; null means it has not been built yet, and each
	 * search path checks it first.
	 */
	private Hashtable<String, String> ldapEnvironment;
	// role codes are abbreviations like "akkg",  for ex., that makes up part
	// of the urn:mace:swami.se:gmai role attribute. The following two
	// variables are maps between full role names and their codes.
	private Map<String, String> roleCodeToRole = null;
	private Map<String, String> roleToRoleCode = null;	
	/**
	 * allRoles and allGroups are always assigned together by initRoleAndGroupLists; allUsers is
	 * written only by the paged getFilteredUsers.
	 */
	private List<InfoGlueRole> allRoles = null;
	private List<InfoGlueGroup> allGroups = null;
	private List<InfoGluePrincipal> allUsers = null;
	/**
	 * Meta-info keys under which resultToInfoGluePrincipal stores the employee number and the list
	 * of all mail values.
	 */
	private static final String METAINFO_EMPLOYEE_NUMBER_KEY = "employeeNumber";
	static final String METAINFO_EMAILS_KEY = "emails";

	/**
	 * Transient, so it is not serialized with the module; setTransactionObject casts whatever it
	 * receives to a Castor Database.
	 */
	private transient Database transactionObject = null;
	/**
	 * Supplies akkaApplId, the LDAP timeouts, offline.users.path, cacheTimeout and the role.<code>
	 * mappings; several methods dereference it without a null check.
	 */
	private Properties extraProperties = null;

	/**
	 * The group is not checked for existence; only its display name is resolved, through
	 * getNiceGroupName, which may run an LDAP search and caches the result.
	 */
	public InfoGlueGroup getAuthorizedInfoGlueGroup(String groupName) throws Exception {
		debug("getAuthorizedInfoGlueGroup called");
		return new InfoGlueGroup(groupName, getNiceGroupName(groupName), "", this);
	}

	/**
	 * Checks run in order: empty name, the anonymous user, the configured administrator, and only
	 * then getUser. The first three never touch LDAP, so they work before extraProperties is set.
	 */
	public InfoGluePrincipal getAuthorizedInfoGluePrincipal(String userName) throws SystemException {
		debug("getAuthorizedInfoGluePrincipal called");
		
		// userName is the only unique user identifier, so an empty one
		// must never be resolved to a user.
		if (userName == null || userName.equals("")) {
			LOGGER.warn("userName was null or empty - fix your templates:" + userName);
			return null;
		}
		
		// The anonymous user is not found in LDAP, so create it here
		if ("anonymous".equals(userName)) {
			// The anonymous role is built with a null module, unlike the roles built with this
			// module elsewhere.
			InfoGlueRole igRole = new InfoGlueRole("anonymous", "Anonymous", null);
			List<InfoGlueRole> roleList = new ArrayList<InfoGlueRole>();
			roleList.add(igRole);
			return new InfoGluePrincipal(userName, "Anonymous", "Anonymous", null, roleList, new ArrayList(), false, this);
		}
		
		// Return the InfoGlue administrator
		String administratorUserName = CmsPropertyHandler.getAdministratorUserName();
		String administratorEmail = CmsPropertyHandler.getAdministratorEmail();
		if (userName != null && userName.equalsIgnoreCase(administratorUserName)) {
			return new InfoGluePrincipal(userName, "System", "Administrator", administratorEmail, new ArrayList(), new ArrayList(), true, this);
		}

		return getUser(userName);
	}

	/**
	 * The role name is used as both id and display name and is not translated through the
	 * role-code maps.
	 */
	public InfoGlueRole getAuthorizedInfoGlueRole(String roleName) throws Exception {
		debug("getAuthorizedInfoGlueRole called");
		return new InfoGlueRole(roleName, roleName, this);
	}
	
	public Properties getExtraProperties() {
		return extraProperties;
	}

	/**
	 * Before the first lookup, if the offline store reports that no users are stored yet, every
	 * application user is fetched in one search and stored; a naming failure there is only logged
	 * and the single lookup still proceeds.
	 */
	private InfoGluePrincipal getUser(String userName) throws SystemException {
		debug("getUser called");
		OfflineUserController offlineController = OfflineUserController.getController();
		if (offlineController != null && !offlineController.getUsersAreStored()) {
			try {
				storeCmsUsers();
			}
			catch (NamingException ne) {
				LOGGER.error("getUser: could not connect to AKKA", ne);
			}
		}

		// First look on disk
		InfoGluePrincipal user = getUserFromDisk(userName);

		// If not found on disk, or the offline user controller was not
		// initialized, try in the AKKA LDAP.
		if (user != null) {
			return user;
		}
		else {
			// Returns null when no entry matches or when the directory cannot be reached or
			// configured.
			return getUserFromAKKAByUserName(userName);			
		}
	}
	
	/**
	 * Wildcards are escaped here, so a name cannot widen the search: "jdoe" gives "(uid=jdoe)" and
	 * "a*b" gives "(uid=a\2ab)". getUserFromAKKA uses only the first entry that matches.
	 */
	InfoGluePrincipal getUserFromAKKAByUserName(String userName) {
		debug("getUserFromAKKA called");
		String filter = "(uid=" + escapeFilterValue(userName) + ")";
		return getUserFromAKKA(filter);
	}

	InfoGluePrincipal getUserFromAKKAByEmail(String email) {
		debug("getUserFromAKKA called");
		
		// Match both the mail and the mail;x-primary attribute
		String escapedEmail = escapeFilterValue(email);
		String filter = "(|(mail=" + escapedEmail + ")(mail;x-primary=" + escapedEmail + "))";
		return getUserFromAKKA(filter);
	}
	
	// Escapes characters with a special meaning in LDAP search filters
	private static String escapeFilterValue(String value) {
		// Always escapes '*', for exact-match lookups.
		return escapeFilterValue(value, false);
	}

	// Escapes characters with a special meaning in LDAP search filters,
	// optionally keeping '*' as a substring wildcard
	private static String escapeFilterValue(String value, boolean keepWildcards) {
		if (value == null) {
			return null;
		}
		// Each special character becomes a backslash and two hex digits in one pass, so the
		// backslashes it adds are never escaped again: "a(b)" becomes "a\28b\29". With
		// keepWildcards, "smi*" stays a substring pattern; without it, "smi*" becomes "smi\2a".
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append(keepWildcards ? "*" : "\\2a");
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
	 * Runs a one-level search under ldapUserBase with the given filter and converts only the first
	 * entry. Every user found is written to the offline store, and a naming error marks the store
	 * offline. Both failure paths return null instead of throwing.
	 */
	private InfoGluePrincipal getUserFromAKKA(String filter) {
		OfflineUserController offlineController = OfflineUserController.getController();
		InfoGluePrincipal user = null;
		DirContext ctx = null;
		NamingEnumeration<SearchResult> result = null;
		try {
			if (ldapEnvironment == null) {
				// A missing ldap.properties throws SystemException here, which the second catch
				// below logs.
				initializeLDAPEnvironment();
			}
			debug("getUserFromAKKA: Setting up LDAP connection");
			// Role codes must be loaded before resultToInfoGluePrincipal calls extractRole.
			initRoleCodes();
			ctx = new InitialDirContext(ldapEnvironment);
			SearchControls controls = new SearchControls();
			// One-level scope searches only the direct children of ldapUserBase, not deeper
			// entries.
			controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			debug("getUserFromAKKA: Searching for " + ldapUserBase + ", with filter " + filter + " with scope " + controls.getSearchScope());

			result = ctx.search(ldapUserBase, filter, controls);
			debug("getUserFromAKKA: done searching");
			// Further matches, for example several entries sharing an email address, are ignored.
			if (result.hasMore()) {
				user = resultToInfoGluePrincipal(result.next());
				debug("getUserFromAKKA: found user " + user.getName());
				if (offlineController != null) {
					debug("getUserFromAKKA: storing user " + user.getName());
					offlineController.storeUser(user);
				}
			}
		}
		catch (NamingException ne) {
			LOGGER.error("getUserFromAKKA: could not connect to AKKA", ne);
			// getUserFromDisk consults the controller's status through checkStatus before it
			// serves stored data that is too old.
			if (offlineController != null) {
				debug("getUserFromAKKA: setting AKKA status to offline");
				offlineController.setStatusToOffline();
			}
		} catch (org.infoglue.cms.exception.SystemException se1) {
			LOGGER.error("getUserFromAKKA: could not initialize LDAP environment", se1);
		} finally {
			// The context and the enumeration are closed in separate try blocks, so a failure
			// closing one does not skip the other.
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ne) {
					LOGGER.error("getUserFromAKKA: could not close connection", ne);
				}
			}
			if (result != null) {
				try {
					result.close();
				} catch (NamingException ne) {
					LOGGER.error("getUserFromAKKA: could not close result", ne);
				}
			}
		}
		
		return user;
	}

	/**
	 * Returns the stored user when it is fresh. When the store throws DataTooOldException, the
	 * stale copy it carries is used only if checkStatus says USE_OFFLINE. Otherwise the result is
	 * null, which makes getUser query LDAP again. The result is also null when no offline
	 * controller exists.
	 */
	private InfoGluePrincipal getUserFromDisk(String userName) {
		debug("getUserFromDisk called");
		InfoGluePrincipal user = null;
		OfflineUserController offlineController = OfflineUserController.getController();
		if (offlineController != null) {
			try {
				debug("getUserFromDisk: trying to get " + userName + " from offline user controller");
				user = offlineController.getUserByUserName(userName);
			} catch (DataTooOldException dtoe) {
				debug("getUserFromDisk: " + userName + " needs a refresh");
				OfflineUserController.Status akkaStatus = offlineController.checkStatus();
				if (akkaStatus == OfflineUserController.Status.USE_OFFLINE) {
					user = (InfoGluePrincipal) dtoe.getData();
					if (user != null) {
						debug("getUserFromDisk: we are offline, use the stored value");
					} else {
						debug("getUserFromDisk: we are offline, but " + userName + " could not be found");
					}
				} else {
					// Leaving user null makes getUser fetch from LDAP, and that fetch also stores
					// the fresh copy.
					debug("getUserFromDisk: We are online, refresh");
				}
			}
		}
		
		return user;
	}
	
	/**
	 * Environment setup comes first because initializeLDAPEnvironment ends by creating the offline
	 * controller, so the controller check below can succeed on a first call. All users with an
	 * application role, plus the synthetic anonymous user, are handed to the store.
	 */
	public void storeCmsUsers() throws SystemException, NamingException {
		debug("storeCmsUsers called");
		if (ldapEnvironment == null) {
			initializeLDAPEnvironment();
		}

		OfflineUserController offlineController = OfflineUserController.getController();
		if (offlineController != null) {
			debug("offlineController is initialized in storeCmsUsers");
			offlineController.storeCmsUsers(getUsers());
		} else {
			LOGGER.error("The OfflineUserController was not initialized when in storeCMSUsers");
		}
	}
		
	/**
	 * offset, limit, sortProperty, direction and populateRolesAndGroups play no part here: every
	 * match is returned. The search string is tried against givenName, sn, uid and mail with
	 * wildcards kept, and it is ANDed with the application role prefix. For "and*" the filter is
	 * "(&(swamiGmaiAssertion=<prefix>*)(|(givenName=and*)(sn=and*)(uid=and*)(mail=and*)))".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<InfoGluePrincipal> getFilteredUsers(Integer offset, Integer limit, String sortProperty, String direction, String searchString, boolean populateRolesAndGroups) throws Exception {
		List<InfoGluePrincipal> users = new ArrayList<InfoGluePrincipal>();
		initRoleCodes();

		// Only the exact string "anonymous" adds the synthetic anonymous principal, because that
		// user has no LDAP entry.
		if (searchString != null && searchString.equals("anonymous")) {
			List<InfoGlueRole> roles = new ArrayList<InfoGlueRole>();
			roles.add(new InfoGlueRole("anonymous", "anonymous", this));
			users.add(new InfoGluePrincipal("anonymous", "anonymous", "anonymous", "", roles, new ArrayList(), false, this));
		}

		// Must run before the filter is built, since roleStringPreludium is null until the
		// environment is initialized.
		if (ldapEnvironment == null) {
			initializeLDAPEnvironment();
		}
		String filter = "(&";
		filter += "(swamiGmaiAssertion=" + roleStringPreludium + "*)";
		if(searchString != null){
			String escapedSearchString = escapeFilterValue(searchString, true);
			filter += "(|";
			filter += "(givenName=" + escapedSearchString + ")";
			filter += "(sn=" + escapedSearchString + ")";
			filter += "(uid=" + escapedSearchString + ")";
			filter += "(mail=" + escapedSearchString + ")";
			filter += ")";
		}
		
		filter += ")";

		DirContext ctx = new InitialDirContext(ldapEnvironment);

		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		NamingEnumeration<SearchResult> result = ctx.search(ldapUserBase, filter, controls);

		ctx.close();

		while (result.hasMore()) {
			InfoGluePrincipal infoGluePrincipal = resultToInfoGluePrincipal(result.next());
			if (infoGluePrincipal != null) {
				users.add(infoGluePrincipal);
			}
		}
		result.close();
		
		// allUsers is replaced on every call with the latest, possibly filtered, result.
		allUsers = users;
		
		return users;
	}

	/**
	 * Retrieves users matching the parameters provided. This is where the actual search takes place.
	 */
	public List<InfoGluePrincipal> getFilteredUsers(String firstName, String lastName, String userName, String email, String[] roleIds) throws SystemException, NamingException {
		// All supplied criteria are ANDed. A null roleIds means any application role, each empty
		// roleId is skipped, and the name fields may contain '*' for substring matches.
		debug("getFilteredUsers called");
		initRoleCodes();
		
		List<InfoGluePrincipal> users = new ArrayList<InfoGluePrincipal>();
		
		// && binds tighter than ||, so the anonymous principal is added when (userName is null and
		// the first role is missing or "anonymous") or when userName is "anonymous". getUsers()
		// therefore includes it and getRoleUsers("editor") does not.
		if (userName == null && (roleIds == null || roleIds.length == 0 || roleIds[0].equals("anonymous")) ||
		    userName != null && userName.equals("anonymous")) {
			// anonymous user is not found through AKKA, so fake it here.
			List<InfoGlueRole> roles = new ArrayList<InfoGlueRole>();
			roles.add(new InfoGlueRole("anonymous", "anonymous", this));
			users.add(new InfoGluePrincipal("anonymous", "Anonymous", "Anonymous", "", roles, new ArrayList(), false, this));
		}		

		// Create LDAP search filter
		if (ldapEnvironment == null) {
			initializeLDAPEnvironment();
		}
		String filter = "(&";
		// An empty roleIds array, unlike null, adds no role condition at all.
		if (roleIds == null) {
			// We want to find all users with role attributes belonging to
			// our application
			filter += "(swamiGmaiAssertion=" + roleStringPreludium + "*)";
		} else {
			// We want to find users with a specific role
			for (String roleId : roleIds) {
				// Each role adds its own clause inside the outer "(&", so a user must hold every
				// listed role.
				if (roleId.length() > 0) {
					if (roleId.equals("cmsUser")) {
						// this is the role that Infoglue uses to find the users
						// it is used in the filter in the browser BB.
						filter += "(|";
						// cmsUser becomes an OR over the five role names, for example
						// "(|(swamiGmaiAssertion=<prefix>editor*)...)"; the unspecified HashSet
						// order does not change an OR.
						Iterator<String> i = IMPLIES_CMS_USER.iterator();
						while (i.hasNext()){
							filter += "(swamiGmaiAssertion=" + roleStringPreludium + i.next() + "*)";
						}
						filter += ")";
					}
					else {
						// a role without a configured code is named by its code (see extractRole)
						roleId = roleToRoleCode.getOrDefault(roleId, roleId);
						// The trailing '*' lets the clause match assertions that carry a group
						// after the role, such as "<prefix>editor:x=1".
						filter += "(swamiGmaiAssertion=" + roleStringPreludium + roleId + "*)";
					}
				}
			}
		}
		// Wildcards are kept so that callers can pass patterns like "Ann*"; parentheses,
		// backslashes and NUL are still escaped.
		if (firstName != null && firstName.length() > 0) {
			filter += "(givenName=" + escapeFilterValue(firstName, true) + ")";
		}
		if (lastName != null && lastName.length() > 0) {
			filter += "(sn=" + escapeFilterValue(lastName, true) + ")";
		}
		if (userName != null && userName.length() > 0) {
			filter += "(uid=" + escapeFilterValue(userName, true) + ")";
		}
		if (email != null && email.length() > 0) {
			filter += "(mail=" + escapeFilterValue(email, true) + ")";
		}
		filter += ")";

		// Open connection
		DirContext ctx = new InitialDirContext(ldapEnvironment);

		// Fetch LDAP search result
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		NamingEnumeration<SearchResult> result = ctx.search(ldapUserBase, filter, controls);

		ctx.close();

		// Process the result
		while (result.hasMore()) {
			InfoGluePrincipal infoGluePrincipal = resultToInfoGluePrincipal(result.next());
			if (infoGluePrincipal != null) {
				users.add(infoGluePrincipal);
			}
		}
		result.close();
		
		return users;
	}

	/**
	 * Missing single-valued attributes become placeholder text, never null. Every user gets the
	 * anonymous role. Roles are gathered in a list, so an entry that is both employee and student
	 * receives akkaUser twice. Groups are gathered in a set and come from departments,
	 * affiliations, assertions and, for administrators, the full group list.
	 */
	private InfoGluePrincipal resultToInfoGluePrincipal(SearchResult entry) throws NamingException {
		debug("resultToInfoGluePrincipal called");
		debug("LDAP search result entry: " + entry);
		Attributes attributeSet = entry.getAttributes();

		boolean isAdmin = false;
		boolean isCmsUser = false;
		// Only the first value of each attribute is taken.
		String userName = getFirstAttribute(attributeSet, "uid", "(anv&auml;ndarnamn saknas)");
		String firstName = getFirstAttribute(attributeSet, "givenName", "(f&ouml;rnamn saknas)");
		String lastName = getFirstAttribute(attributeSet, "sn", "(efternamn saknas)");
		String displayName = getFirstAttribute(attributeSet, "displayName", "(displayName saknas)");
		// The principal's email is the primary mail value, while the emails meta-info entry holds
		// all mail values, or null when the entry has no mail attribute.
		String email = getFirstAttribute(attributeSet, "mail;x-primary", "(epostadress saknas)");
		String employeeNumber = getFirstAttribute(attributeSet, "employeeNumber", "(anv\u00ef\u00bf\u00bdndarid saknas)");
		Map<String,Object> metaInfo = new HashMap<String,Object>();
		metaInfo.put(METAINFO_EMPLOYEE_NUMBER_KEY, employeeNumber);
		List<?> emails = getAttributeValues(attributeSet, "mail");
		metaInfo.put(METAINFO_EMAILS_KEY, emails);

		Set<InfoGlueGroup> groups = new HashSet<InfoGlueGroup>();
		// User member of organizational units specified with a "department"
		// value (the "departmentNumber" attribute is misleading)
		Attribute departmentNumbers = attributeSet.get("departmentNumber");
		if (departmentNumbers != null) {
			NamingEnumeration<?> depNumbers = departmentNumbers.getAll();
			while (depNumbers.hasMore()) {
				String departmentNumber = (String)depNumbers.next();
				groups.add(new InfoGlueGroup(departmentNumber, getNiceGroupName(departmentNumber), "", this));
				// A value "ABC:123" yields the group "ABC:123" and also the top group "ABC"; a
				// value that starts with ':' yields no top group. Each group name may cost one
				// LDAP search in getNiceGroupName.
				int sepIndex = departmentNumber.indexOf(':');
				if (sepIndex > 0) {
					String topDepartment = departmentNumber.substring(0, sepIndex);
					groups.add(new InfoGlueGroup(topDepartment, getNiceGroupName(topDepartment), "", this));
				}
			}
		}
		
		List<InfoGlueRole> roles = new ArrayList<InfoGlueRole>();
		roles.add(new InfoGlueRole("anonymous", "Anonymous", null));
		// User affiliations: employees and students get the 'akkaUser' role
		// and the staff or student group; employees are also cms users.
		Attribute eduPersonAffiliation = attributeSet.get("eduPersonAffiliation");
		if (eduPersonAffiliation != null) {
			NamingEnumeration<?> affiliations = eduPersonAffiliation.getAll();
			while (affiliations.hasMore()) {
				String affiliation = (String) affiliations.next();
				if ("employee".equals(affiliation)) {				
					roles.add(new InfoGlueRole("akkaUser", "akkaUser", this));
					isCmsUser = true;
					groups.add(new InfoGlueGroup("_Staff", "Alla anst&auml;llda", this));
				}
				else if ("student".equals(affiliation)) {
					roles.add(new InfoGlueRole("akkaUser", "akkaUser", this));
					groups.add(new InfoGlueGroup("_Student", "Alla studenter", this));
				}
			}
		}

		// User roles and groups
		if (attributeSet.get("swamiGmaiAssertion") != null) {
			NamingEnumeration<?> roleAttr = attributeSet.get("swamiGmaiAssertion").getAll();
			while (roleAttr.hasMore()) {
				String attrVal = (String) roleAttr.next();
				// Assertions without the application prefix belong to other applications and are
				// skipped. "<prefix>ed:x=123", with role.ed=editor configured, gives role "editor"
				// and group "123".
				if (attrVal.startsWith(roleStringPreludium)) {
					String role = attrVal.substring(roleStringPreludium.length());

					// The part of the role string that comes after the
					// delimiter, if present, represents a group.
					InfoGlueGroup igGroup = extractGroup(role);
					if (igGroup != null){
						groups.add(igGroup);
					}
					
					InfoGlueRole igRole = extractRole(role);
					// The check uses the full name after code mapping, so a configured role code
					// counts once it maps to, for example, "editor".
					if (IMPLIES_CMS_USER.contains(igRole.getName())) {
						isCmsUser = true;
					}
					if (igRole.getName().equals("administrators")) {
						isAdmin = true;
						// Administrators are added to all groups
						try {
							// getGroups may run the full role and group search; a failure there is
							// only logged, so the principal is still built without the extra
							// groups.
							groups.addAll(getGroups());
						} catch (Exception e) {
							LOGGER.error("resultToInfoGluePrincipal", e);
						}
					}

					roles.add(igRole);
				}
			}
		}
		
		// cmsUser is added once, however many qualifying roles or affiliations the user has.
		if (isCmsUser) {
			roles.add(new InfoGlueRole("cmsUser", "cmsUser", this));
			metaInfo.put("isCmsUser", "true");
		}

		return new InfoGluePrincipal(userName, displayName, firstName, lastName, email, roles, new ArrayList(groups),
				metaInfo, isAdmin, this);
	}

	/**
	 * Returns the attribute's first value cast to String, or the default when the attribute is
	 * absent.
	 */
	private String getFirstAttribute(Attributes attributeSet, String attributeName, String defaultValue)
		throws NamingException {
		debug("getStringAttribute called");
		Attribute attribute = attributeSet.get(attributeName);
		if (attribute != null) {
			return (String) attribute.get();
		}
		return defaultValue;
	}

	/**
	 * Returns every value of the attribute, or null rather than an empty list when the attribute
	 * is absent.
	 */
	private ArrayList<?> getAttributeValues(Attributes attributeSet, String attributeName)
		throws NamingException {
		debug("getStringAttribute called");
		Attribute attribute = attributeSet.get(attributeName);
		if (attribute != null) {
			return Collections.list(attribute.getAll());
		}
		return null;
	}

	/**
	 * Always returns an empty list; group membership is not searched in LDAP.
	 */
	public List<InfoGluePrincipal> getGroupUsers(String groupName) throws Exception {
		debug("getGroupUsers called");
		return new ArrayList<InfoGluePrincipal>();
	}

	/**
	 * Once allGroups is set, this instance keeps returning the same list even after the cache
	 * entry has timed out.
	 */
	public List<InfoGlueGroup> getGroups() throws Exception {
		debug("getGroups called");
		if (allGroups == null) {
			initRoleAndGroupLists();
		}
		return allGroups;
	}

	/**
	 * Delegates to the criteria search; the role name is translated to its code there, or used
	 * as-is when no code is configured.
	 */
	public List<InfoGluePrincipal> getRoleUsers(String roleName) throws Exception {
		debug("getRoleUsers called");
		return getFilteredUsers(null, null, null, null, new String[]{roleName});
	}

	/**
	 * Like getGroups, the list is fetched once per instance and then reused.
	 */
	public List<InfoGlueRole> getRoles() throws Exception {
		debug("getRoles called");
		if (allRoles == null) {
			initRoleAndGroupLists();
		}

		return allRoles;
	}

	/**
	 * Users, roles and groups live in LDAP, so all three support flags are false.
	 */
	public boolean getSupportCreate() {
		debug("getSupportCreate called");
		return false;
	}

	public boolean getSupportDelete() {
		debug("getSupportDelete called");
		return false;
	}

	public boolean getSupportUpdate() {
		debug("getSupportUpdate called");
		return false;
	}

	public Object getTransactionObject() {
		debug("getTransactionObject called");
		return transactionObject;
	}

	/**
	 * Returns every user with any application role assertion, plus the synthetic anonymous
	 * principal.
	 */
	public List<InfoGluePrincipal> getUsers() throws SystemException, NamingException {
		debug("getUsers called");
		return getFilteredUsers(null, null, null, null, null);
	}

	@Deprecated
	public List<InfoGluePrincipal> getUsers(String roleName) throws Exception {
		debug("getUsers(roleName) called (this method is deprecated)");
		return getFilteredUsers(null, null, null, null, new String[]{roleName});
	}

	public void setExtraProperties(Properties properties) {
		extraProperties = properties;
	}

	/**
	 * Any argument that is not a Castor Database throws ClassCastException.
	 */
	public void setTransactionObject(Object transactionObject) {
		this.transactionObject = (Database) transactionObject;
	}
	
	/**
	 * Returns null when ldap.properties is not on the classpath of this class's loader;
	 * initializeLDAPEnvironment turns that null into a SystemException.
	 */
	static Properties loadProperties() {
		debug("loadProperties called");
		Properties props = null;
		try {
			ClassLoader loader = AKKAAuthorizationModule.class.getClassLoader();
			InputStream in = loader.getResourceAsStream(LDAP_PROPERTIES);
			if (in != null) {
				props = new Properties();
				props.load(in);
				in.close();
			}
		}
		catch (IOException e) {
			LOGGER.warn("Could not load properties " + LDAP_PROPERTIES, e);
		}

		return props;
	}

	private void initializeLDAPEnvironment() throws SystemException {
		debug("initializeLDAPEnvironment called");
		Properties props = loadProperties();
		
		if (props != null) {
			ldapHost = props.getProperty("ldapHost");
			ldapPort = props.getProperty("ldapPort");
			ldapDn = props.getProperty("ldapBindUid");
			ldapPwd = props.getProperty("ldapBindPwd");
			ldapUserBase = props.getProperty("ldapUserBase");
			ldapBase = props.getProperty("ldapBase");
			// With akkaApplId "web", the prefix becomes "urn:mace:swami.se:gmai:web:".
			roleStringPreludium = "urn:mace:swami.se:gmai:" + extraProperties.getProperty("akkaApplId") + ":";
	
			// Connect and read timeouts
			// Set default values in case they are missing
			String ldapConnectTimeout = extraProperties.getProperty("ldapConnectTimeout", "5000"); // 5 sec to connect
			String ldapReadTimeout = extraProperties.getProperty("ldapReadTimeout", "7000"); // 7 sec to read data
	
			ldapEnvironment = new Hashtable<String, String>();
			ldapEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			ldapEnvironment.put(Context.PROVIDER_URL, "ldaps://" + ldapHost + ":" + ldapPort);
			ldapEnvironment.put("java.naming.security.protocol", "ssl");
			ldapEnvironment.put(Context.SECURITY_AUTHENTICATION, "simple");
			ldapEnvironment.put(Context.SECURITY_PRINCIPAL, ldapDn);
			ldapEnvironment.put(Context.SECURITY_CREDENTIALS, ldapPwd);
			ldapEnvironment.put("com.sun.jndi.ldap.connect.timeout", ldapConnectTimeout);
			ldapEnvironment.put("com.sun.jndi.ldap.read.timeout", ldapReadTimeout);
		
			// The bind password is replaced by "<hidden>" before the environment is logged.
			if (LOGGER.isDebugEnabled()) {
				debug("Initialized ldapEnvironment:");
				Iterator<String> iterator = ldapEnvironment.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = ldapEnvironment.get(key);
					if (key.equals(Context.SECURITY_CREDENTIALS)) {
						value = "<hidden>";
					}
					debug("key: " + key + ", value: " + value);
				}
			}
		}
		else {
			throw new SystemException("ldap.properties ldap.properties not found");
		}

		// Creating the offline controller here means the first LDAP use also sets up the disk
		// store.
		initializeOfflineUserController();
	}
	
	/**
	 * The controller is global and is created only once. When offline.users.path is empty it stays
	 * null, and every caller then skips the offline store because each checks for null.
	 */
	private void initializeOfflineUserController() {
		debug("initializeOfflineUserController called");
		if (OfflineUserController.getController() == null) {
			// Get the path to the offline user storage
			String userStorePath = extraProperties.getProperty("offline.users.path");
			if (userStorePath == null || userStorePath.equals("")) {
				LOGGER.error("userCache.path was empty in security extra properties");
			}
			else {
				OfflineUserController.create(userStorePath, extraProperties);
			}
		}
	}

	/**
	 * The cached lists are used only when both are present and fresh. Otherwise one search over
	 * all users with application assertions collects unique roles and groups, fixed entries are
	 * appended, and the lists are cached only if the search succeeded.
	 */
	private void initRoleAndGroupLists() throws Exception {
		debug("initRoleAndGroupLists called");
		// get the cached role and group lists, if present and not too old
		int cacheTimeout = new Integer(extraProperties.getProperty("cacheTimeout", CACHE_DEFAULT_TIMEOUT)).intValue();
		List<InfoGlueGroup> groups = (List)CacheController.getCachedObjectFromAdvancedCache(CACHE_NAME, GROUP_CACHE_KEY, cacheTimeout);
		List<InfoGlueRole> roles = (List)CacheController.getCachedObjectFromAdvancedCache(CACHE_NAME, ROLE_CACHE_KEY, cacheTimeout);
		if (groups != null && roles != null) {
			allGroups = groups;
			allRoles = roles;
			return;
		}
		
		// The lists are either not present in the cache or too old,
		// make sure they aren't both null
		roles = new LinkedList<InfoGlueRole>();
		groups = new LinkedList<InfoGlueGroup>();

		if (ldapEnvironment == null) {
			initializeLDAPEnvironment();
		}

		// Search for all role assertions pertaining to our application
		String filter = "(swamiGmaiAssertion=" + roleStringPreludium + "*)";
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
		DirContext ctx = null;
		NamingEnumeration<SearchResult> result = null;
		boolean searched = false;
		try{
			ctx = new InitialDirContext(ldapEnvironment);
			
			result = ctx.search(ldapUserBase, filter, controls);
			
			ctx.close();
		
			// Loop the list of role assertions
			while (result.hasMore()) {
				SearchResult entry = result.next();
				debug("LDAP search result entry: " + entry);
				Attributes attributeSet = entry.getAttributes();
				NamingEnumeration<?> roleAttr = attributeSet.get("swamiGmaiAssertion").getAll();
				while (roleAttr.hasMore()) {
					String attrVal = (String) roleAttr.next();
					if (attrVal.startsWith(roleStringPreludium)) {
						String roleAndGroup = attrVal.substring(roleStringPreludium.length());
		
						// The part of the role string that comes after the
						// delimiter, if present, represents a group.
						InfoGlueGroup igGroup = extractGroup(roleAndGroup);
						// Duplicate groups are skipped by contains, so the list holds each group
						// once per its equality.
						if (igGroup != null && !groups.contains(igGroup)) {
								groups.add(igGroup);
						}

						// Add all unique roles
						InfoGlueRole igRole = extractRole(roleAndGroup);
						if (igRole != null && !roles.contains(igRole)) {
							roles.add(igRole);
						}
					}
				}
			}
			result.close();
			searched = true;
		}catch(NamingException e){
			LOGGER.error(e);
			if(ctx != null)
				ctx.close();
			if(result != null)
				result.close();
		}
		
		// Add some extra groups and roles to the lists
		groups.add(new InfoGlueGroup("_Staff", "Alla anst&auml;llda", "", this));
		groups.add(new InfoGlueGroup("_Student", "Alla studenter", "", this));
		
		roles.add(new InfoGlueRole("anonymous", "anonymous", "", this));
		roles.add(new InfoGlueRole("cmsUser", "cmsUser", "", this));
		roles.add(new InfoGlueRole("akkaUser", "akkaUser", "", this));
	
		// lists from a failed search are not cached as the full ones
		if (searched) {
			CacheController.cacheObjectInAdvancedCache(CACHE_NAME, GROUP_CACHE_KEY, groups, null, false);
			CacheController.cacheObjectInAdvancedCache(CACHE_NAME, ROLE_CACHE_KEY, roles, null, false);
		}

		allGroups = groups;
		allRoles = roles;
	}
	
	/**
	 * Looks up the cached name under "groups" plus the id. On a miss it runs a subtree search
	 * under ldapBase by norEduOrgUnitUniqueIdentifier; cn "Physics" for id "123" gives "Physics
	 * (123)", and no cn or a failure gives the bare id. The fallback is cached too, so it stays
	 * until the timeout.
	 */
	private String getNiceGroupName(String groupId) {
		debug("getNiceGroupName called");
		String niceGroupName = groupId;

		int cacheTimeout = new Integer(extraProperties.getProperty("cacheTimeout", CACHE_DEFAULT_TIMEOUT)).intValue();
		String cachedName = (String)CacheController.getCachedObjectFromAdvancedCache(CACHE_NAME, GROUP_CACHE_KEY + groupId, cacheTimeout);
		if (cachedName != null) {
			debug(groupId + " found in cache: " + cachedName);
			return cachedName;
		}
		
		debug(groupId + " not found in cache");

		// Search for the group name for this id
		String filter = "(norEduOrgUnitUniqueIdentifier=" + escapeFilterValue(groupId) + ")";
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		DirContext ctx = null;
		NamingEnumeration<SearchResult> result = null;
		try{
			if (ldapEnvironment == null) {
				initializeLDAPEnvironment();
			}
			
			ctx = new InitialDirContext(ldapEnvironment);
			result = ctx.search(ldapBase, filter, controls);
			
			ctx.close();

			if (result.hasMore()) {
				SearchResult entry = result.next();
				Attributes attributeSet = entry.getAttributes();
				if (attributeSet.get("cn") != null) {
					niceGroupName = (String) attributeSet.get("cn").get() + " (" + groupId + ")";
				}
			}
			result.close();
		}catch(NamingException e){
			LOGGER.error(e);
		}catch(SystemException e){
			LOGGER.error(e);
		}finally{
			if(ctx != null){
				try{
					ctx.close();
				}catch(NamingException e){};
			}
		}

		CacheController.cacheObjectInAdvancedCache(CACHE_NAME, GROUP_CACHE_KEY + groupId, niceGroupName, null, false);
		
		return niceGroupName;
	}
	
	/**
	 * A ':' form needs an '=' in the part after it: "editor:x=123" gives group "123" with a name
	 * resolved from LDAP, while "editor:123" gives null. Without a ':' at a positive index, an '_'
	 * splits the string: "editor_web" gives group "web", whose name equals its id.
	 */
	private InfoGlueGroup extractGroup(String roleAndGroup) {
		debug("extractGroup called");
		InfoGlueGroup igGroup = null;
		
		int groupDelim = roleAndGroup.indexOf(':');
		if (groupDelim > 0) {
			// Role and group separated by ':', and group has a
			// "predicateId=groupId" notation, so we have to extract the groupId
			// part of it.
			String group = roleAndGroup.substring(groupDelim + 1);
			int groupNameDelim = group.indexOf('=');
			if (groupNameDelim > 0) {
				// Well, finally extract the group name
				group = group.substring(groupNameDelim + 1);
				igGroup = new InfoGlueGroup(group, getNiceGroupName(group), "", this);
			}
		}
		else {
			// Some entries use an underscore as the delimiter between
			// role and group.
			groupDelim = roleAndGroup.indexOf('_');
			if (groupDelim > 0) {
				String group = roleAndGroup.substring(groupDelim + 1);
				igGroup = new InfoGlueGroup(group, group, "", this);
			}
		}
		
		return igGroup;
	}
	
	/**
	 * Takes the text before the first ':', or before the first '_' when there is no ':', and maps
	 * it through the role codes. With role.ed=editor, "ed:x=1" yields "editor"; an unmapped code
	 * is used as the name. It never returns null.
	 */
	private InfoGlueRole extractRole(String roleAndGroup) {
		debug("extractRole called");
		initRoleCodes();
		
		String role = roleAndGroup;
		int groupDelim = roleAndGroup.indexOf(':');
		if (groupDelim < 0) {
			groupDelim = roleAndGroup.indexOf('_');
		}
		if (groupDelim > 0) {
			role = roleAndGroup.substring(0, groupDelim);
		}

		String fullRoleName = roleCodeToRole.get(role);
		if (fullRoleName == null) {
			fullRoleName = role;
		}
		
		return new InfoGlueRole(fullRoleName, fullRoleName, "", this);
	}

	/**
	 * Runs once per instance. Each "role.<code>=<name>" property fills both maps; when two codes
	 * share a name, the reverse map keeps whichever comes last in the unspecified property order.
	 */
	private void initRoleCodes() {
		if (roleCodeToRole != null) {
			return;
		}
		
		roleCodeToRole = new HashMap<String, String>();
		roleToRoleCode = new HashMap<String, String>();
		Set<String> propNames = extraProperties.stringPropertyNames();
		for (String propName : propNames) {
			if (propName.startsWith("role.")) {
				String roleCode = propName.substring("role.".length());
				String role = extraProperties.getProperty(propName);
				roleCodeToRole.put(roleCode, role);
				roleToRoleCode.put(role, roleCode);
			}
		}
	}

	private static void debug(String message){
		LOGGER.debug(message);
	}
	
	/**
	 * Always throws, so callers cannot test whether a user exists.
	 */
	public boolean userExists(String userName) throws Exception {
		debug("userExists called");
		throw new SystemException("This method is not supported in AKKAAuthorizationModule");
	}

	/**
	 * Role and group existence is checked in InfoGlue's own database through its controllers, not
	 * in LDAP.
	 */
	public boolean roleExists(String roleName) throws Exception {
		debug("roleExists called");
		return RoleController.getController().roleExists(roleName);
	}

	public boolean groupExists(String groupName) throws Exception {
		debug("groupExists called");
		return GroupController.getController().groupExists(groupName);
	}
	
	/**
	 * Membership and profile changes that do not throw are silently ignored.
	 */
	public void updateInfoGlueGroup(GroupVO roleVO, String[] userNames) throws Exception {
		debug("updateInfoGlueGroup called");
	}

	public void updateInfoGluePrincipal(SystemUserVO systemUserVO, String oldPassword, String[] roleNames, String[] groupNames) throws Exception {
		debug("updateInfoGluePrincipal called");
	}

	public void addUserToRole(String roleName, String userName) throws Exception {
		debug("addUserToRole called");
	}
	
	public void addUserToGroup(String groupName, String userName) throws Exception {
		debug("addUserToGroup called");
	}

	public void removeUserFromRole(String roleName, String userName) throws Exception {
		debug("removeUserFromRole called");
	}
	
	public void removeUserFromGroup(String groupName, String userName) throws Exception {
		debug("removeUserFromGroup called");
	}
	
	/**
	 * Always returns null.
	 */
	public List<InfoGlueRole> authorizeUser(String userName) throws Exception {
		debug("authorizeUser called");
		return null;
	}

	/**
	 * Creation and deletion of users, roles and groups always throw SystemException.
	 */
	public void createInfoGlueGroup(GroupVO groupVO) throws Exception {
		debug("createInfoGlueGroup called");
		throw new SystemException("The AKKA Authorization module does not support creation of groups ...");
	}

	public void createInfoGluePrincipal(SystemUserVO systemUserVO) throws Exception {
		debug("createInfoGluePrincipal called");
		throw new SystemException("The AKKA Authorization module does not support creation of users ...");
	}

	public void createInfoGlueRole(RoleVO roleVO) throws Exception {
		debug("createInfoGlueRole called");
		throw new SystemException("The AKKA Authorization module does not support creation of roles ...");
	}

	public void deleteInfoGlueGroup(String groupName) throws Exception {
		debug("deleteInfoGlueGroup called");
		throw new SystemException("The AKKA Authorization module does not support deletion of groups ...");
	}

	public void deleteInfoGluePrincipal(String userName) throws Exception {
		debug("deleteInfoGluePrincipal called");
		throw new SystemException("The AKKA Authorization module does not support deletion of users ...");
	}

	public void deleteInfoGlueRole(String roleName) throws Exception {
		debug("deleteInfoGlueRole called");
		throw new SystemException("The AKKA Authorization module does not support deletion of roles ...");
	}

	public void updateInfoGlueAnonymousPrincipalPassword() throws Exception {
		debug("updateInfoGlueAnonymousPrincipalPassword called");
	}

	public void updateInfoGluePrincipal(SystemUserVO systemUserVO, String[] roleNames, String[] groupNames) throws Exception {
		debug("updateInfoGluePrincipal called");
		throw new SystemException("Users should be updated through AKKA ...");
	}
	
	public void updateInfoGluePrincipalPassword(String userName) throws Exception {
		debug("updateInfoGluePrincipal called");
		throw new SystemException("Users should be updated through AKKA ...");
	}

	public void updateInfoGluePrincipalPassword(String userName, String oldPassword, String newPassword) throws Exception {
		debug("updateInfoGluePrincipalPassword called");
		throw new SystemException("Passwords should be updated through AKKA ...");
	}

	public void updateInfoGlueRole(RoleVO roleVO, String[] userNames) throws Exception {
		debug("updateInfoGlueRole called");
		throw new SystemException("Roles should be updated through AKKA ...");
	}
	
	@Override
	public void changeInfoGluePrincipalUserName(String oldUserName, String newUserName) throws SystemException {
		debug("changeInfoGluePrincipalUserName called");
	}

	/**
	 * The count and paged membership methods below all return null.
	 */
	@Override
	public Integer getGroupCount(String searchString) throws Exception {
		debug("getGroupCount called");
		return null;
	}

	@Override
	public Integer getGroupUserCount(String groupName, String searchString) throws Exception {
		debug("getGroupUserCount called");
		return null;
	}

	@Override
	public Integer getGroupUserInvertedCount(String groupName, String searchString) throws Exception {
		debug("getGroupUserInvertedCount called");
		return null;
	}

	@Override
	public List<InfoGluePrincipal> getGroupUsers(String groupName, Integer offset, Integer limit, String sortProperty, String direction, String searchString) throws Exception {
		debug("getGroupUsers called");
		return null;
	}

	@Override
	public List<InfoGluePrincipal> getGroupUsersInverted(String groupName, Integer offset, Integer limit, String sortProperty, String direction, String searchString) throws Exception {
		debug("getGroupUsersInverted called");
		return null;
	}

	@Override
	public Integer getRoleCount(String searchString) throws Exception {
		debug("getRoleCount called");
		return null;
	}

	@Override
	public Integer getRoleUserCount(String groupName, String searchString) throws Exception {
		debug("getRoleUserCount called");
		return null;
	}

	@Override
	public Integer getRoleUserInvertedCount(String groupName, String searchString) throws Exception {
		debug("getRoleUserInvertedCount called");
		return null;
	}

	@Override
	public List<InfoGluePrincipal> getRoleUsers(String groupName, Integer offset, Integer limit, String sortProperty, String direction, String searchString) throws Exception {
		debug("getRoleUsers called");
		return null;
	}

	@Override
	public List<InfoGluePrincipal> getRoleUsersInverted(String groupName, Integer offset, Integer limit, String sortProperty, String direction, String searchString) throws Exception {
		debug("getRoleUsersInverted called");
		return null;
	}

	/**
	 * The search string plays no part: the count is that of a full getUsers search, which includes
	 * the anonymous principal and queries LDAP on every call.
	 */
	@Override
	public Integer getUserCount(String searchString) throws Exception {
		return this.getUsers().size();
	}
}
