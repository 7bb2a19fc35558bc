/* Stand-in for networktools' PingStats. */
package com.stealthcopter.networktools.ping;

/**
 * Keeps only the average, unlike networktools, which also reports counts, losses and min/max
 * times.
 */
public class PingStats {
    private final float averageTimeTaken;

    public PingStats(float averageTimeTaken) {
        this.averageTimeTaken = averageTimeTaken;
    }

    public float getAverageTimeTaken() {
        return averageTimeTaken;
    }
}
