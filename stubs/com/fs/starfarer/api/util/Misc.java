// Stand-in for the game's Misc: the helpers the mod calls, computing for real.
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import java.awt.Color;
import java.util.Map;
import java.util.Random;
import org.lwjgl.util.vector.Vector2f;

public class Misc {
    public static Color FLOATY_ARMOR_DAMAGE_COLOR = new Color(255, 255, 0, 255);

    public static class Token {
        public final String string;

        public Token(String string) { this.string = string; }

        public String getString(Map<String, MemoryAPI> memoryMap) {
            if (!string.startsWith("$") || memoryMap == null) return string;
            String key = string;
            int dot = string.indexOf('.');
            if (dot > 0 && memoryMap.containsKey(string.substring(1, dot))) {
                Object v = memoryMap.get(string.substring(1, dot)).get("$" + string.substring(dot + 1));
                return v == null ? string : v.toString();
            }
            for (MemoryAPI m : memoryMap.values()) {
                Object v = m == null ? null : m.get(key);
                if (v != null) return v.toString();
            }
            return string;
        }

        public float getFloat(Map<String, MemoryAPI> memoryMap) { return Float.parseFloat(getString(memoryMap)); }
    }

    /**
     * The highlight and gray colours are fixed values in this stub, while the game's Misc reads
     * them from its loaded settings.
     */
    public static Color getHighlightColor() { return new Color(255, 200, 0, 255); }
    public static Color getPositiveHighlightColor() { return new Color(110, 230, 80, 255); }
    public static Color getNegativeHighlightColor() { return new Color(255, 70, 60, 255); }
    public static Color getGrayColor() { return new Color(140, 140, 140, 255); }
    public static Color getBasePlayerColor() { return new Color(170, 220, 255, 255); }
    public static Color getDarkPlayerColor() { return new Color(40, 80, 110, 255); }
    public static Color getBrightPlayerColor() { return new Color(210, 240, 255, 255); }

    public static float getDistance(Vector2f v1, Vector2f v2) {
        float dx = v1.x - v2.x, dy = v1.y - v2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float normalizeAngle(float angle) {
        angle %= 360f;
        return angle < 0f ? angle + 360f : angle;
    }

    public static float getAngleInDegrees(Vector2f v) {
        return normalizeAngle((float) Math.toDegrees(Math.atan2(v.y, v.x)));
    }

    public static float getAngleInDegrees(Vector2f from, Vector2f to) {
        return getAngleInDegrees(Vector2f.sub(to, from, new Vector2f()));
    }

    public static Vector2f getUnitVectorAtDegreeAngle(float degrees) {
        double rad = Math.toRadians(degrees);
        return new Vector2f((float) Math.cos(rad), (float) Math.sin(rad));
    }

    public static Vector2f getUnitVector(Vector2f from, Vector2f to) {
        Vector2f d = Vector2f.sub(to, from, new Vector2f());
        if (d.lengthSquared() > 0f) d.normalise();
        return d;
    }

    public static Vector2f getPointAtRadius(Vector2f from, float r) {
        return getPointAtRadius(from, r, new Random());
    }

    private static Vector2f getPointAtRadius(Vector2f from, float r, Random random) {
        Vector2f d = getUnitVectorAtDegreeAngle(random.nextFloat() * 360f);
        return new Vector2f(from.x + d.x * r, from.y + d.y * r);
    }

    public static Vector2f getPointWithinRadius(Vector2f from, float r) {
        return getPointWithinRadiusUniform(from, 0f, r, new Random());
    }

    public static Vector2f getPointWithinRadiusUniform(Vector2f from, float minR, float maxR, Random random) {
        float r = (float) Math.sqrt(minR * minR + random.nextFloat() * (maxR * maxR - minR * minR));
        return getPointAtRadius(from, r, random);
    }

    public static boolean shouldShowDamageFloaty(ShipAPI source, CombatEntityAPI target) {
        CombatEngineAPI engine = Global.getCombatEngine();
        ShipAPI player = engine == null ? null : engine.getPlayerShip();
        return player != null && (player == source || player == target);
    }

    public static void makeImportant(SectorEntityToken entity, String reason) {
        entity.getMemoryWithoutUpdate().set("$important", true);
        entity.getMemoryWithoutUpdate().set("$important_" + reason, true);
    }
}
