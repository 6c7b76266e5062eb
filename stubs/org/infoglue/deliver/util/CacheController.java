// Stand-in for InfoGlue (the host CMS, not served): its named caches, held in memory, whose entries are read within an age limit
package org.infoglue.deliver.util;

import java.util.HashMap;
import java.util.Map;

public class CacheController {
    private static final Map<String, Map<Object, Object[]>> CACHES = new HashMap<String, Map<Object, Object[]>>();

    public static synchronized void clearCaches() {
        CACHES.clear();
    }

    public static synchronized void cacheObjectInAdvancedCache(String cacheName, Object key, Object value) {
        CACHES.computeIfAbsent(cacheName, name -> new HashMap<Object, Object[]>())
                .put(key, new Object[] {value, System.currentTimeMillis()});
    }

    /**
     * Groups are ignored in this stub; InfoGlue's cache files the entry under them for flushing.
     */
    public static void cacheObjectInAdvancedCache(String cacheName, Object key, Object value, String[] groups,
            boolean useGroups) {
        cacheObjectInAdvancedCache(cacheName, key, value);
    }

    /** The cached value whatever its age, or null. */
    public static Object getCachedObjectFromAdvancedCache(String cacheName, Object key) {
        return getCachedObjectFromAdvancedCache(cacheName, key, Integer.MAX_VALUE);
    }

    /** The cached value if it is younger than updateInterval seconds, else null. */
    public static synchronized Object getCachedObjectFromAdvancedCache(String cacheName, Object key, int updateInterval) {
        Object[] entry = CACHES.getOrDefault(cacheName, new HashMap<Object, Object[]>()).get(key);
        if (entry == null || System.currentTimeMillis() - (Long) entry[1] >= updateInterval * 1000L) {
            return null;
        }
        return entry[0];
    }
}
