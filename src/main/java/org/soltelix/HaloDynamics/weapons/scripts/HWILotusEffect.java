package org.soltelix.HaloDynamics.weapons.scripts;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import org.lazywizard.lazylib.MathUtils;

/**
 * Frame 0 while ready to fire; frames 1 to 5 step through the cooldown.
 */

public class HWILotusEffect implements EveryFrameWeaponEffectPlugin {
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        int frame;
        if (weapon.getCooldownRemaining() > 0) {
            // t is the remaining cooldown fraction: t=1 gives frame 1, t=0.5 gives frame 3, t=0.1
            // gives frame 5.
            float t = (weapon.getCooldownRemaining() / weapon.getCooldown());
            frame = (int) (1 + MathUtils.clamp((float) Math.floor(5f - t * 5f), 0f, 4f));
        } else {
            frame = 0;
        }

        // Weapons without an animation skip the frame update.
        if (weapon.getAnimation() != null) {
            weapon.getAnimation().setFrame(frame);
        }
    }
}
