/*
 * Per-frame weapon effect that gives the weapon sprite a slow breathing alpha pulse whose peak
 * rises with the ship's flux level. It pushes the alpha toward full opacity while the ship system
 * or the first MagicLib subsystem is on. A FaderUtil smooths that switch, fading in over 0.2s and
 * out over 0.45s.
 */
package org.soltelix.HaloDynamics.weapons.scripts;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.FaderUtil;

import java.awt.Color;
import java.util.List;

import org.magiclib.subsystems.MagicSubsystem;
import org.magiclib.subsystems.MagicSubsystemsManager;

public class HSISystemAndActivatorRelatedBlinker implements EveryFrameWeaponEffectPlugin {
    private static final float MIN_BREATH_ALPHA = 0.08f;
    private static final float LOW_FLUX_BREATH_PEAK = 0.22f;
    private static final float HIGH_FLUX_BREATH_PEAK = 0.70f;
    private static final float BREATH_CYCLE_DURATION = 4f;
    private static final float ACTIVE_FADE_IN_DURATION = 0.2f;
    private static final float ACTIVE_FADE_OUT_DURATION = 0.45f;

    private final FaderUtil activeFader = new FaderUtil(0f, ACTIVE_FADE_IN_DURATION, ACTIVE_FADE_OUT_DURATION);
    private float breathPhase = 0f;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        ShipAPI ship = weapon.getShip();
        if (ship == null || weapon.getSprite() == null) {
            return;
        }

        boolean active = isFirstSubsystemOn(ship) || (ship.getSystem() != null && ship.getSystem().isOn());
        updateActiveFader(active, amount);

        // The phase advances one full turn per 4-second cycle and is wrapped into 0..2π.
        breathPhase += amount * ((float) Math.PI * 2f) / BREATH_CYCLE_DURATION;
        if (breathPhase >= (Math.PI * 2)) {
            breathPhase %= ((float) Math.PI * 2f);
        }

        float fluxLevel = clamp(ship.getFluxLevel(), 0f, 1f);
        // The peak scales linearly with flux: at 50% flux it is 0.22 + 0.48 × 0.5 = 0.46.
        float breathPeak = LOW_FLUX_BREATH_PEAK + (HIGH_FLUX_BREATH_PEAK - LOW_FLUX_BREATH_PEAK) * fluxLevel;
        // The sine is mapped from -1..1 to 0..1.
        float breathLevel = 0.5f + 0.5f * (float) Math.sin(breathPhase);
        float breathAlpha = MIN_BREATH_ALPHA + (breathPeak - MIN_BREATH_ALPHA) * breathLevel;

        // Fader brightness 1 gives alpha 1 whatever the breath value; 0 leaves the breath alpha
        // unchanged.
        float alpha = breathAlpha + (1f - breathAlpha) * activeFader.getBrightness();

        Color color = weapon.getSprite().getColor();
        weapon.getSprite().setColor(new Color(
                color.getRed(),
                color.getGreen(),
                color.getBlue(),
                Math.round(clamp(alpha, 0f, 1f) * 255f)
        ));
    }

    private void updateActiveFader(boolean active, float amount) {
        if (active) {
            // A fade starts only when the fader is not already at or heading to its target, so
            // calling this every frame does not restart it.
            if (!activeFader.isFadedIn() && !activeFader.isFadingIn()) {
                activeFader.fadeIn();
            }
        } else {
            if (!activeFader.isFadedOut() && !activeFader.isFadingOut()) {
                activeFader.fadeOut();
            }
        }
        activeFader.advance(amount);
    }

    private boolean isFirstSubsystemOn(ShipAPI ship) {
        // Only the first subsystem in the list counts; a null or empty list means inactive.
        List<MagicSubsystem> subsystems = MagicSubsystemsManager.getSubsystemsForShipCopy(ship);
        if (subsystems == null || subsystems.isEmpty()) {
            return false;
        }

        MagicSubsystem subsystem = subsystems.get(0);
        return subsystem != null && subsystem.isOn();
    }

    private float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
