// Stand-in for InfoGlue (the host CMS, not served): its request statistics, summed in memory
package org.infoglue.deliver.util;

import java.util.HashMap;
import java.util.Map;

public class RequestAnalyser {
    private static final RequestAnalyser ANALYSER = new RequestAnalyser();
    private final Map<String, Long> componentTimes = new HashMap<String, Long>();

    public static RequestAnalyser getRequestAnalyser() {
        return ANALYSER;
    }

    public synchronized void registerComponentStatistics(String componentName, long elapsedTime) {
        componentTimes.merge(componentName, elapsedTime, Long::sum);
    }
}
