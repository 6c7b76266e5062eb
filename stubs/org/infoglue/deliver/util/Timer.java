// Stand-in for InfoGlue (the host CMS, not served): measures elapsed time
package org.infoglue.deliver.util;

public class Timer {
    private final long startTime = System.currentTimeMillis();

    public long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }
}
