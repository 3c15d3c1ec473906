// Stand-in for the game's IntervalUtil: a timer that elapses once per random interval between min and max.
package com.fs.starfarer.api.util;

public class IntervalUtil {
    private final float minInterval, maxInterval;
    private float interval, elapsed;
    private boolean intervalElapsed;

    public IntervalUtil(float minInterval, float maxInterval) {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        pickInterval();
    }

    private void pickInterval() {
        interval = minInterval + (float) Math.random() * (maxInterval - minInterval);
    }

    public void advance(float amount) {
        intervalElapsed = false;
        elapsed += amount;
        if (elapsed >= interval) {
            elapsed -= interval;
            intervalElapsed = true;
            pickInterval();
        }
    }

    public boolean intervalElapsed() { return intervalElapsed; }

    public void forceIntervalElapsed() { elapsed = interval; }

    public void setElapsed(float elapsed) { this.elapsed = elapsed; }

    public float getIntervalDuration() { return interval; }
}
