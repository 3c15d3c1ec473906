// Stand-in for the game's FaderUtil: brightness moving between 0 and 1 at set fade-in/fade-out durations.
package com.fs.starfarer.api.util;

public class FaderUtil {
    private enum State { IN, OUT, IDLE }

    private float brightness, durationIn, durationOut;
    private State state = State.IDLE;

    public FaderUtil(float currBrightness, float durationIn, float durationOut) {
        this.brightness = currBrightness;
        this.durationIn = durationIn;
        this.durationOut = durationOut;
    }

    /**
     * bounceUp and bounceDown are ignored here, unlike the game's FaderUtil, where they turn the
     * fade around on reaching full or zero brightness.
     */
    public FaderUtil(float currBrightness, float durationIn, float durationOut, boolean bounceUp, boolean bounceDown) {
        this(currBrightness, durationIn, durationOut);
    }

    public void fadeIn() { state = brightness >= 1f ? State.IDLE : State.IN; }

    public void fadeOut() { state = brightness <= 0f ? State.IDLE : State.OUT; }

    public void advance(float amount) {
        if (state == State.IN) {
            brightness = durationIn <= 0f ? 1f : Math.min(1f, brightness + amount / durationIn);
            if (brightness >= 1f) state = State.IDLE;
        } else if (state == State.OUT) {
            brightness = durationOut <= 0f ? 0f : Math.max(0f, brightness - amount / durationOut);
            if (brightness <= 0f) state = State.IDLE;
        }
    }

    public float getBrightness() { return brightness; }
    public boolean isFadingIn() { return state == State.IN; }
    public boolean isFadingOut() { return state == State.OUT; }
    public boolean isFadedIn() { return brightness >= 1f && state != State.OUT; }
    public boolean isFadedOut() { return brightness <= 0f && state != State.IN; }
}
