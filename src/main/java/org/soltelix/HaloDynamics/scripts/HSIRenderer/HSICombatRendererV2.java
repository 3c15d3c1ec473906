/*
 * Runs one shared list of HSIBaseCombatRendererObject effects inside the combat engine.
 * getInstance finds the renderer in the engine's custom data under KEY, or registers a new one
 * there. Callers add effects with addFxObject. Each frame, advance steps every live effect and
 * prunes the expired ones. The engine calls render once per layer, and each effect draws only in
 * its own layer. The renderer itself never expires, so it lasts as long as the engine.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ViewportAPI;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * One renderer per battle, kept in the engine's custom data. It advances its objects, draws each
 * one on its own layer and drops the expired ones. With no engine (refit, campaign) getInstance
 * hands out a detached renderer that keeps nothing.
 */
public class HSICombatRendererV2 extends BaseCombatLayeredRenderingPlugin {
    public static final String KEY = "HSICombatRendererV2";

    private final List<HSIBaseCombatRendererObject> objects = new ArrayList<>();
    /**
     * False for the instance handed out without an engine; addFxObject then drops every object, so
     * nothing is kept or drawn.
     */
    private final boolean attached;

    private HSICombatRendererV2(boolean attached) {
        this.attached = attached;
    }

    public static HSICombatRendererV2 getInstance() {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null) return new HSICombatRendererV2(false);
        Object existing = engine.getCustomData().get(KEY);
        // A missing entry (null) also fails instanceof and falls through to creating one. Later
        // calls find this entry, so registration with the engine happens once per engine.
        if (existing instanceof HSICombatRendererV2) return (HSICombatRendererV2) existing;
        HSICombatRendererV2 renderer = new HSICombatRendererV2(true);
        engine.getCustomData().put(KEY, renderer);
        engine.addLayeredRenderingPlugin(renderer);
        return renderer;
    }

    public void addFxObject(HSIBaseCombatRendererObject object) {
        if (!attached || object == null) return;
        objects.add(object);
    }

    @Override
    public void advance(float amount) {
        // Index loop: objects added while advancing are advanced in the same frame.
        for (int i = 0; i < objects.size(); i++) {
            HSIBaseCombatRendererObject object = objects.get(i);
            // Expired objects are skipped rather than advanced. All of them are then removed in
            // one pass after the loop, so indices stay valid during it.
            if (!object.isExpired()) object.advance(amount);
        }
        objects.removeIf(HSIBaseCombatRendererObject::isExpired);
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        for (HSIBaseCombatRendererObject object : objects) {
            // The list is walked with a for-each here, so objects must not be added from inside an
            // object's render.
            if (object.getLayer() == layer && !object.isExpired() && object.shouldRender()) object.render();
        }
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.allOf(CombatEngineLayers.class);
    }

    @Override
    public float getRenderRadius() {
        return 1000000f;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}
