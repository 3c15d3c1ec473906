// Stand-in for BoxUtil's RenderingUtil: a flare field becomes kept FlareEntities, nothing is drawn.
package org.boxutil.util;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.FlareEntity;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector4f;

import java.awt.Color;

public class RenderingUtil {
    /** {@code count} flares at random points within {@code radius} of loc and {@code arc}/2 degrees of facing. */
    public static void addCombatFlareField(Vector2f loc, int count, float facing, float arc, float radius, Vector4f sizeRange,
                                           Color fringe, Color core, float full, float fadeOut, CombatEngineLayers layer) {
        for (int i = 0; i < count; i++) {
            double a = Math.toRadians(facing + (Math.random() - 0.5) * arc);
            float d = (float) Math.random() * radius;
            FlareEntity flare = new FlareEntity();
            flare.setLocation(new Vector2f(loc.x + (float) Math.cos(a) * d, loc.y + (float) Math.sin(a) * d));
            flare.setCoreColor(core);
            flare.setSize(sizeRange.x, sizeRange.y);
            flare.setGlobalTimer(0f, full, fadeOut);
            flare.setLayer(layer);
            CombatRenderingManager.addEntity((byte) 4, flare);
        }
    }
}
