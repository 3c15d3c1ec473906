/*
 * Both callbacks, the pre-combat hook and the per-frame advance, have empty bodies and keep no
 * state.
 */
package org.soltelix.HaloDynamics.scripts;

import com.fs.starfarer.api.combat.AdmiralAIPlugin;

/**
 * No-op admiral plugin.
 */
public class HSIAdmiralAIPlugin implements AdmiralAIPlugin {

    @Override
    public void preCombat() {
    }

    @Override
    public void advance(float amount) {
    }
}
