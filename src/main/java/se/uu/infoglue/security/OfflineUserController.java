/*
 * Keeps a cache of directory users, plus an in-memory email-to-username index, so users can still
 * be resolved while the AKKA directory is marked offline. One instance is built by create and
 * reached through getController. storeUser and storeCmsUsers fill the cache and the index, while
 * getUserByEmail reads them and falls back to AKKAAuthorizationModule lookups when an entry is
 * unknown or stale and the status is USE_ONLINE. The status lives in the same cache under its own
 * key and expires after statusTimeout seconds, which returns it to USE_ONLINE.
 */
package se.uu.infoglue.security;

import com.opensymphony.oscache.base.Cache;
import com.opensymphony.oscache.base.Config;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.base.persistence.PersistenceListener;
import com.opensymphony.oscache.plugins.diskpersistence.DiskPersistenceListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.infoglue.cms.security.InfoGluePrincipal;

public final class OfflineUserController {

    public enum Status {USE_ONLINE, USE_OFFLINE};

    private static final Logger LOGGER = Logger.getLogger(OfflineUserController.class.getName());
    /**
     * The only instance; it stays null until create is first called, so getController returns null
     * before then.
     */
    private static OfflineUserController singleton = null;

    /**
     * Holds the status entry and one entry per user; init creates it once, and only when a cache
     * path is given.
     */
    private Cache cache = null;

    /**
     * Refresh periods in seconds passed to getFromCache, so 300 means an entry older than five
     * minutes counts as stale; init overrides them from extraProperties.
     */
    private static final int DEFAULT_STATUS_TIMEOUT = 300;
    private static final int DEFAULT_USER_TIMEOUT = 300;

    private int statusTimeout = DEFAULT_STATUS_TIMEOUT;
    private int userTimeout = DEFAULT_USER_TIMEOUT;

    private static final String STATUS_KEY = "status";
    private static final String USER_KEY = "user";
    
    /**
     * Maps a lower-cased email to the principal's getName(); a later mapping for the same address
     * replaces the earlier one, and unlike the cache it exists only in memory.
     */
    private Map<String, String> emailToUserNameMap;
    
    /**
     * Volatile so a thread calling getUsersAreStored sees the value set at the end of
     * storeCmsUsers without taking the lock; nothing resets it to false.
     */
    private volatile boolean usersAreStored = false;
    
    public static final String IS_CMS_USER = "isCmsUser";

    private Properties extraProperties;

    private OfflineUserController(String offLineCachePath, Properties extraProperties) {
        LOGGER.info("Creating new offline controller for path " + offLineCachePath);
        emailToUserNameMap = Collections.synchronizedMap(new HashMap<String, String>());
        
        this.extraProperties = extraProperties;
        // extraProperties must be assigned before this call, because init reads the timeouts from
        // it.
        init(offLineCachePath);
        LOGGER.debug("Finished creating offline controller for path " + offLineCachePath);
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance
     * whatever path or properties they pass.
     */
    public static synchronized OfflineUserController create(String offLineCachePath, Properties extraProperties) {
        if (singleton == null) {
            singleton = new OfflineUserController(offLineCachePath, extraProperties);
        }
        return singleton;
    }

    public static OfflineUserController getController() {
        return singleton;
    }

    public synchronized Status checkStatus() {
        Status status;
        try {
            // getFromCache throws NeedsRefreshException when the status is missing or older than
            // statusTimeout seconds, and the putInCache inside setStatus completes that refresh
            // and restarts the period. Example: after setStatusToOffline, calls within 300 s
            // return USE_OFFLINE, and the first call after that resets it to USE_ONLINE.
            status = (Status) cache.getFromCache(STATUS_KEY, statusTimeout);
        } catch (NeedsRefreshException nre) {
            // Some default
            status = Status.USE_ONLINE;
            // Add default status to cache
            setStatus(status);
            // Do not do cancelUpdate for the status
        }
        LOGGER.debug("Checking status: " + status);
        return status;
    }


    public synchronized void setStatusToOffline() {
        setStatus(Status.USE_OFFLINE);
    }

    /**
     * Not synchronized itself; both callers already hold the instance lock.
     */
    private void setStatus(Status status) {
        LOGGER.debug("Setting status to " + status);
        cache.putInCache(STATUS_KEY, status);
    }

    private void init(String offLineCachePath) {
        LOGGER.debug("init called");
        try {
            // A missing property makes new Integer(null) throw NumberFormatException just as a
            // non-numeric value does, so either case keeps the default of 300.
            setStatusTimeout(new Integer(extraProperties.getProperty("offline.users.statusTimeout")));
        } catch (NumberFormatException nfe) {
            LOGGER.warn("Could not use statusTimeout value " + statusTimeout, nfe);
            // value will remain the default value
        }
        try {
            setUserTimeout(new Integer(extraProperties.getProperty("offline.users.userTimeout")));
        } catch (NumberFormatException nfe) {
            LOGGER.warn("Could not use userTimeout value " + userTimeout, nfe);
            // value will remain the default value
        }

        // Locking the class object keeps cache creation from interleaving with another instance's
        // init; with a null path the cache is left unset.
        synchronized (getClass()) {
            if (cache == null && offLineCachePath != null) {
                cache = new Cache(true, true, false);
                // init disk persistence
                if (offLineCachePath != null) {
                    Config cacheConfig = new Config();
                    cacheConfig.set("cache.path", offLineCachePath);
                    // Entries are also written through DiskPersistenceListener under
                    // offLineCachePath, given to it as the cache.path config key.
                    PersistenceListener persistenceListener = new DiskPersistenceListener();
                    persistenceListener.configure(cacheConfig);
                    cache.setPersistenceListener(persistenceListener);
                }
            }
        }
    }


    public synchronized void storeUser(final InfoGluePrincipal user) {
        // The principal's name serves as the employee number: it is the cache key suffix and the
        // value of every email mapping made for this user.
        String employeeNumber = user != null ? user.getName() : null;
        LOGGER.debug("Storing user " + employeeNumber);
        if (user != null && employeeNumber != null) {
            if (user.getEmail() != null) {
                addEmailUserMapping(user.getEmail(), employeeNumber);
            }
            // Check if the user has extra mail adresses.
            @SuppressWarnings("unchecked")
            Map<String, Object> metaInformation = user.getMetaInformation();
            if (metaInformation != null) {
                try {
                    // Adress should be there as a List<String>
                    List<String> emails = (List<String>) metaInformation.get("emails");
                    if (emails != null && emails.size() > 0) {
                        LOGGER.debug("User " + employeeNumber + " has these extra mail addresses: " + emails);
                        for (String email : emails) {
                            // Extra addresses are trimmed before being lower-cased, while the
                            // primary email above is only lower-cased.
                            addEmailUserMapping(email.trim(), employeeNumber);
                        }
                    }
                } catch (ClassCastException cce) {
                    LOGGER.warn("storeUser: Invalid data stored in 'emails' in metaInformation for user " + employeeNumber, cce);
                }
            }
            // Example: user name abc gives cache key user_abc.
            String cacheKey = createUserCacheKey(employeeNumber);
            LOGGER.debug("Put in cache: " + cacheKey);
            cache.putInCache(cacheKey, user);
        }
    }

    private void addEmailUserMapping(String email, String employeeNumber) {
        String lowerCaseEmail = email.toLowerCase();
        LOGGER.debug("Add username mapping for email '" + lowerCaseEmail + "' (" + email + ") to user " + employeeNumber);
        emailToUserNameMap.put(lowerCaseEmail, employeeNumber);
    }

    private String createUserCacheKey(String userName) {
        return USER_KEY + "_" + userName;
    }


    public InfoGluePrincipal getUserByEmail(String email) {
        LOGGER.debug("getUserByEmail: Get user by email: " + email);
        if (email == null) {
            return null;
        }
        InfoGluePrincipal user = null;
        String userName = getUserNameFromEmail(email);
        // Unknown address: AKKA is asked only while the status is USE_ONLINE, otherwise null is
        // returned; the user AKKA returns is not stored here.
        if (userName == null) {
            LOGGER.debug("No user found for email address " + email);
            AKKAAuthorizationModule akkaModule = new AKKAAuthorizationModule();
            akkaModule.setExtraProperties(extraProperties);
            if (checkStatus() == Status.USE_ONLINE) {
                user = akkaModule.getUserFromAKKAByEmail(email);
            }
        } else {
            // Known address whose entry is stale or absent: when offline, the stale data carried
            // by DataTooOldException is returned (null if it was never cached); when online, the
            // user is fetched again by name.
            try {
                user = getUserByUserName(userName);
            } catch (DataTooOldException e) {
                if (checkStatus() == Status.USE_OFFLINE) {
                    LOGGER.debug("getUserByEmail: AKKA is offline, using cached value for: " + userName);
                    user = (InfoGluePrincipal) e.getData();
                } else {
                    // Update user from AKKA.
                    AKKAAuthorizationModule akkaModule = new AKKAAuthorizationModule();
                    akkaModule.setExtraProperties(extraProperties);
                    user = akkaModule.getUserFromAKKAByUserName(userName);
                }
            }
        }
        return user;
    }

    public InfoGluePrincipal getUserByUserName(String userName) throws DataTooOldException {
        LOGGER.debug("Get user by name: " + userName);
        if (userName == null) {
            return null;
        }
        String cacheKey = createUserCacheKey(userName);
        InfoGluePrincipal user;
        try {
            LOGGER.debug("Get from cache: " + cacheKey + " with timeout " + userTimeout);
            // Returns the cached principal if it is younger than userTimeout seconds; otherwise
            // the exception carries whatever content the cache still holds.
            user = (InfoGluePrincipal) cache.getFromCache(cacheKey, userTimeout);
        } catch (NeedsRefreshException nre) {
            LOGGER.debug("Get from cache: " + cacheKey + " needs a refresh");
            // cancelUpdate releases the refresh claim OSCache takes on this key when it throws, so
            // other threads asking for the same user are not left waiting; the caller decides
            // whether to refetch.
            cache.cancelUpdate(cacheKey);
            throw new DataTooOldException("User " + userName + " needs to be refreshed",
                    nre.getCacheContent(), nre);
        }
        return user;
    }

    public String getUserNameFromEmail(String email) {
        // email must not be null; getUserByEmail checks this before calling.
        String lowerCaseEmail = email.toLowerCase();
        LOGGER.debug("Get username for email: '" + lowerCaseEmail + "' (" + email + ")");
        return emailToUserNameMap.get(lowerCaseEmail);
    }


    public void setStatusTimeout(int timeout) {
        LOGGER.debug("Set status timeout: " + timeout);
        this.statusTimeout = timeout;
    }

    public void setUserTimeout(int timeout) {
        LOGGER.debug("Set user timeout: " + timeout);
        this.userTimeout = timeout;
    }

    /**
     * This method 'stores' all users with at least one entry, named by key 'isCmsUser' in its meta
     * information, in the user cache.
     * @param allUsers all users that should be considered for the cache.
     */
    void storeCmsUsers(final List<InfoGluePrincipal> allUsers) {
        LOGGER.debug("storeCmsUsers(allUsers) called");
        // The lock is held across the whole list; storeUser re-enters it because Java monitors are
        // reentrant, and other synchronized callers wait until the batch is done.
        synchronized (this) {
            LOGGER.debug("Going to store " + allUsers.size() + " users");
            int stored = 0;
            int skipped = 0;
            for (InfoGluePrincipal user:allUsers) {
                // Any non-null value under isCmsUser marks a CMS user; users without it are
                // neither cached nor indexed by email.
                boolean cmsUser = user.getMetaInformation().get(IS_CMS_USER) != null;
                if (cmsUser) {
                    storeUser(user);
                    stored++;
                } else {
                    LOGGER.debug("Skipped user " + user.getName());
                    skipped++;
                }
                LOGGER.debug("Stored " + stored + " cms users and skipped " + skipped + " other users of a total " + (stored + skipped) + " users.");
            }
        }
        // Set outside the lock after every user has been processed, including when the list is
        // empty.
        usersAreStored = true;
    }

    /**
     *
     * @return true if the cms users have been stored
     */
    public boolean getUsersAreStored() {
        return this.usersAreStored;
    }
}
