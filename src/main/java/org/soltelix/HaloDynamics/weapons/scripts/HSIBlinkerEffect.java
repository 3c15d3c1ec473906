/*
 * Per-frame weapon effect that makes a weapon sprite blink by stepping through fade-in, a short
 * hold at full brightness, fade-out and, for beacons without light, a dark interval. It writes the
 * resulting 0..1 brightness into the sprite's alpha. Tags on the weapon spec choose interval and
 * blink lengths on the first valid frame. Beacons tagged with light also drive a StandardLight
 * whose intensity and size follow the brightness, registered with LightShader only while
 * brightness is above zero. Overload or venting doubles the cycle speed, a paused engine freezes
 * it, and a missing sprite or dead ship removes the light.
 */
package org.soltelix.HaloDynamics.weapons.scripts;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;

import org.dark.shaders.light.LightShader;
import org.dark.shaders.light.StandardLight;
import org.lwjgl.util.vector.Vector2f;

public class HSIBlinkerEffect implements EveryFrameWeaponEffectPlugin {
    private static final float DEFAULT_INTERVAL_DURATION = 4f;
    private static final float SHORT_INTERVAL_DURATION = 2f;
    private static final float LONG_INTERVAL_DURATION = 8f;
    private static final float DEFAULT_BLINK_DURATION = 2f;
    private static final float RAPID_BLINK_DURATION = 0.8f;
    private static final float MAX_BRIGHTNESS_HOLD_DURATION = 0.6f;
    private static final float PANEL_MINIMUM_ALPHA = 0.12f;
    private static final float LIGHT_MAXIMUM_INTENSITY = 1.6f;
    private static final float LIGHT_MAXIMUM_SIZE = 100f;
    private static final Vector2f ZERO = new Vector2f();

    private enum BlinkPhase {
        FADE_IN,
        MAXIMUM_HOLD,
        FADE_OUT,
        INTERVAL
    }

    /**
     * The cycle starts at the beginning of a fade-in with brightness 0.
     */
    private BlinkPhase phase = BlinkPhase.FADE_IN;
    private float phaseElapsed = 0f;
    /**
     * Both fade lengths are overwritten in initialize with half the blink duration.
     */
    private float fadeInDuration = 1f;
    private float fadeOutDuration = 1f;
    private float intervalDuration = DEFAULT_INTERVAL_DURATION;
    /**
     * Current blink brightness in 0..1, set by advanceCycle and read by both the sprite and the
     * light.
     */
    private float brightness = 0f;
    private boolean initialized = false;
    private boolean withLight = false;
    private StandardLight light;
    /**
     * Tracks whether the light is registered with LightShader, so it is added and removed only
     * once per bright/dark transition.
     */
    private boolean lightAdded = false;
    private Color lightColor;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (weapon == null || weapon.getShip() == null || weapon.getSprite() == null) {
            removeLight();
            return;
        }

        // Deferred to the first valid frame because the tags and glow color come from the weapon
        // spec.
        if (!initialized) {
            initialize(weapon);
        }

        ShipAPI ship = weapon.getShip();
        if (!ship.isAlive()) {
            removeLight();
            return;
        }

        // While paused the cycle does not advance, but the current brightness is reapplied so the
        // sprite and light hold their state.
        if (engine != null && engine.isPaused()) {
            applySpriteBrightness(weapon);
            updateLight(weapon);
            return;
        }

        float adjustedAmount = amount;
        // Counting twice the frame time makes the whole blink cycle run twice as fast during
        // overload or venting.
        if (ship.getFluxTracker().isOverloadedOrVenting()) {
            adjustedAmount *= 2f;
        }

        advanceCycle(adjustedAmount);
        applySpriteBrightness(weapon);
        updateLight(weapon);
    }

    private void initialize(WeaponAPI weapon) {
        // If both interval tags are present, the short interval wins.
        if (weapon.getSpec().getTags().contains("HSI_SIB")) {
            intervalDuration = SHORT_INTERVAL_DURATION;
        } else if (weapon.getSpec().getTags().contains("HSI_LIB")) {
            intervalDuration = LONG_INTERVAL_DURATION;
        }

        float blinkDuration = DEFAULT_BLINK_DURATION;
        if (weapon.getSpec().getTags().contains("HSI_RB")) {
            blinkDuration = RAPID_BLINK_DURATION;
        }

        // A beacon with light rises to full brightness, holds briefly,
        // then fades out into a very dim base instead of hard-cutting off.
        fadeInDuration = blinkDuration * 0.5f;
        // Example: the default 2s blink gives a 1s fade-in and 1s fade-out around the 0.6s hold;
        // the rapid 0.8s blink gives 0.4s each.
        fadeOutDuration = blinkDuration * 0.5f;

        withLight = weapon.getSpec().getTags().contains("HSI_WithLight");
        lightColor = weapon.getSpec().getGlowColor();

        if (withLight) {
            // Created once and made permanent; updateLight adds and removes it from the shader as
            // brightness changes.
            light = new StandardLight(weapon.getLocation(), ZERO, ZERO, null);
            light.makePermanent();
        }

        initialized = true;
    }

    private void advanceCycle(float amount) {
        // Frame time is spread across phase boundaries so none is lost. With a 1s fade-in at 0.9s
        // elapsed and 0.3s to spend, 0.1s finishes the fade-in and the other 0.2s counts into the
        // hold. Negative time is treated as zero.
        float remaining = Math.max(0f, amount);

        while (remaining > 0f) {
            float duration = getPhaseDuration();
            float step = Math.min(remaining, duration - phaseElapsed);
            phaseElapsed += step;
            remaining -= step;
            // Brightness is set before any phase switch, so a frame that ends exactly on a
            // boundary shows the finished phase's end value.
            updateBrightnessForPhase(duration);

            if (phaseElapsed >= duration) {
                advancePhase();
            }
        }
    }

    private float getPhaseDuration() {
        switch (phase) {
            case FADE_IN:
                return fadeInDuration;
            case MAXIMUM_HOLD:
                return MAX_BRIGHTNESS_HOLD_DURATION;
            case FADE_OUT:
                return fadeOutDuration;
            case INTERVAL:
            default:
                return intervalDuration;
        }
    }

    private void updateBrightnessForPhase(float duration) {
        switch (phase) {
            case FADE_IN:
                // Linear ramp: halfway through a 1s fade-in gives brightness 0.5; fade-out mirrors
                // this from 1 down to 0.
                brightness = clamp(phaseElapsed / duration, 0f, 1f);
                break;
            case MAXIMUM_HOLD:
                brightness = 1f;
                break;
            case FADE_OUT:
                brightness = 1f - clamp(phaseElapsed / duration, 0f, 1f);
                break;
            case INTERVAL:
            default:
                brightness = 0f;
                break;
        }
    }

    private void advancePhase() {
        switch (phase) {
            case FADE_IN:
                phase = BlinkPhase.MAXIMUM_HOLD;
                break;
            case MAXIMUM_HOLD:
                phase = BlinkPhase.FADE_OUT;
                break;
            case FADE_OUT:
                // Light beacons skip the dark interval and start the next fade-in at once; others
                // wait intervalDuration at brightness 0.
                phase = withLight ? BlinkPhase.FADE_IN : BlinkPhase.INTERVAL;
                break;
            case INTERVAL:
            default:
                phase = BlinkPhase.FADE_IN;
                break;
        }
        phaseElapsed = 0f;
    }

    private void applySpriteBrightness(WeaponAPI weapon) {
        float spriteBrightness = brightness;
        if (withLight) {
            // Light beacons never turn fully transparent: brightness 0..1 maps to 0.12..1, so 0.5
            // gives 0.56, or alpha 143 of 255.
            spriteBrightness = PANEL_MINIMUM_ALPHA + (1f - PANEL_MINIMUM_ALPHA) * brightness;
        }

        // The sprite's RGB is kept and only its alpha is replaced.
        Color color = weapon.getSprite().getColor();
        weapon.getSprite().setColor(new Color(
                color.getRed(),
                color.getGreen(),
                color.getBlue(),
                Math.round(clamp(spriteBrightness, 0f, 1f) * 255f)
        ));
    }

    private void updateLight(WeaponAPI weapon) {
        if (!withLight || light == null) {
            return;
        }

        // At zero brightness the light is shrunk to nothing and unregistered instead of staying in
        // the shader invisible.
        if (brightness <= 0f) {
            light.setIntensity(0f);
            light.setSize(0f);
            if (lightAdded) {
                LightShader.removeLight(light);
                lightAdded = false;
            }
            return;
        }

        // The light follows the weapon's current position every bright frame.
        light.setLocation(weapon.getLocation());
        if (lightColor != null) {
            light.setColor(lightColor);
        }
        light.setIntensity(LIGHT_MAXIMUM_INTENSITY * brightness);
        light.setSize(LIGHT_MAXIMUM_SIZE * brightness);

        if (!lightAdded) {
            LightShader.addLight(light);
            lightAdded = true;
        }
    }

    private void removeLight() {
        // Called when the weapon, sprite or ship goes missing or the ship dies, so no light is
        // left behind.
        if (light != null && lightAdded) {
            LightShader.removeLight(light);
            lightAdded = false;
        }
    }

    private float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
