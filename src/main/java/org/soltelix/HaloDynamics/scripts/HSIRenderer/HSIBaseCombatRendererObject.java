/*
 * Supplies the do-nothing defaults that every renderer object overrides: no per-frame work, no
 * drawing, never expired, always drawable, and ABOVE_SHIPS_LAYER unless setLayer changes it.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.combat.CombatEngineLayers;

/**
 * An effect kept by HSICombatRendererV2: advanced every frame, drawn on its layer while
 * shouldRender() is true, and dropped once isExpired() is true.
 */
public class HSIBaseCombatRendererObject {
    /**
     * Read by HSICombatRendererV2.render in each layer pass; the object is drawn only in the pass
     * whose layer equals this value.
     */
    private CombatEngineLayers layer = CombatEngineLayers.ABOVE_SHIPS_LAYER;

    public HSIBaseCombatRendererObject() {
    }

    public void advance(float amount) {
    }

    public void render() {
    }

    public boolean isExpired() {
        return false;
    }

    public boolean shouldRender() {
        return true;
    }

    public void setLayer(CombatEngineLayers layer) {
        this.layer = layer;
    }

    public CombatEngineLayers getLayer() {
        return layer;
    }
}
