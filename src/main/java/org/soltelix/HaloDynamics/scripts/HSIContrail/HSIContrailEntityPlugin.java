/*
 * Layered rendering plugin that records a trail of points behind one ship and draws them as an
 * additive triangle strip. advance ages and drops points, tracks whether the ship has left play,
 * and samples a new point when one is due; render reads the same list. isExpired lets the engine
 * drop the plugin once the ship is gone and the last point has faded, and getInstance creates,
 * stores and registers the plugin on first use.
 */
package org.soltelix.HaloDynamics.scripts.HSIContrail;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseCombatLayeredRenderingPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

/**
 * A fading contrail left behind a moving ship: a point is laid behind the hull every 0.05 s while
 * the ship moves, each point lives 1 s, and the strip through them narrows and fades with age.
 * One plugin per ship and index, kept in the ship's custom data; with no combat engine the
 * plugin is handed out but neither kept nor registered.
 */
public class HSIContrailEntityPlugin extends BaseCombatLayeredRenderingPlugin {
    public static final String KEY = "HSIContrailEntityPlugin_";
    /**
     * The alpha is the strip's opacity at a fresh point and is scaled down with age.
     */
    public static final Color CONTRAIL_COLOR = new Color(150, 190, 255, 150);
    protected static final float SAMPLE_INTERVAL = 0.05f;
    protected static final float LIFETIME = 1f;
    protected static final float MIN_SPEED = 10f;
    protected static final float WIDTH_FACTOR = 0.25f;

    protected static class ContrailPoint {
        protected final Vector2f location;
        protected float age = 0f;

        protected ContrailPoint(Vector2f location) {
            this.location = location;
        }
    }

    private final ShipAPI ship;
    private final List<ContrailPoint> points = new ArrayList<>();
    private float sampleTimer = 0f;
    /**
     * Keeps a ship that has not yet entered play from counting as gone.
     */
    private boolean seenInPlay = false;
    /**
     * Once set it stays set: no new points are laid, and the plugin expires after the existing
     * ones fade.
     */
    private boolean shipGone = false;

    protected HSIContrailEntityPlugin(ShipAPI ship) {
        this.ship = ship;
    }

    public static HSIContrailEntityPlugin getInstance(ShipAPI ship, int index) {
        CombatEngineAPI engine = Global.getCombatEngine();
        // Without an engine the plugin is not stored, so each call makes a new one.
        if (engine == null) return new HSIContrailEntityPlugin(ship);
        String key = KEY + index;
        Object existing = ship.getCustomData().get(key);
        // The index lets one ship carry several independent contrails under separate keys.
        if (existing instanceof HSIContrailEntityPlugin) return (HSIContrailEntityPlugin) existing;
        HSIContrailEntityPlugin plugin = new HSIContrailEntityPlugin(ship);
        ship.setCustomData(key, plugin);
        engine.addLayeredRenderingPlugin(plugin);
        return plugin;
    }

    @Override
    public void advance(float amount) {
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null || engine.isPaused()) return;
        // Ageing runs before the gone check, so a trail keeps fading after its ship dies.
        for (Iterator<ContrailPoint> iter = points.iterator(); iter.hasNext(); ) {
            ContrailPoint point = iter.next();
            point.age += amount;
            // With a 1 s lifetime and a point every 0.05 s, a steadily moving ship holds about 20
            // points.
            if (point.age >= LIFETIME) iter.remove();
        }
        boolean inPlay = engine.isEntityInPlay(ship);
        if (inPlay) seenInPlay = true;
        if (!ship.isAlive() || (seenInPlay && !inPlay)) shipGone = true;
        if (shipGone || !inPlay) return;
        sampleTimer += amount;
        if (sampleTimer < SAMPLE_INTERVAL) return;
        // The timer resets to 0 instead of subtracting, so a long frame lays one point, not
        // several.
        sampleTimer = 0f;
        // A slow ship uses up its sample without laying a point, so the trail ends when the ship
        // stops.
        if (ship.getVelocity().length() < MIN_SPEED) return;
        // Points are laid half a collision radius behind the ship's centre.
        Vector2f back = Misc.getUnitVectorAtDegreeAngle(ship.getFacing() + 180f);
        back.scale(ship.getCollisionRadius() * 0.5f);
        points.add(new ContrailPoint(Vector2f.add(ship.getLocation(), back, null)));
    }

    @Override
    public void render(CombatEngineLayers layer, ViewportAPI viewport) {
        // A strip needs at least two points to have a direction.
        if (points.size() < 2) return;
        float width = ship.getCollisionRadius() * WIDTH_FACTOR;
        // Attributes are saved and restored so the blending and texture state do not carry over to
        // other renderers.
        glPushAttrib(GL_ALL_ATTRIB_BITS);
        glDisable(GL_TEXTURE_2D);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE);
        glBegin(GL_TRIANGLE_STRIP);
        for (int i = 0; i < points.size(); i++) {
            ContrailPoint point = points.get(i);
            // The first point takes its direction toward the second; every other point takes it
            // from its predecessor.
            ContrailPoint other = points.get(i == 0 ? 1 : i - 1);
            Vector2f dir = i == 0 ? Vector2f.sub(other.location, point.location, null) : Vector2f.sub(point.location, other.location, null);
            // Coincident points give no direction and are skipped.
            if (dir.lengthSquared() <= 0f) continue;
            dir.normalise();
            // Example: collision radius 80 gives a full half-width of 20; a point aged 0.25 s has
            // life 0.75, so its half-width is 15 and its alpha 75% of full.
            float life = 1f - point.age / LIFETIME;
            float w = width * life;
            glColor4ub((byte) CONTRAIL_COLOR.getRed(), (byte) CONTRAIL_COLOR.getGreen(), (byte) CONTRAIL_COLOR.getBlue(), (byte) (CONTRAIL_COLOR.getAlpha() * life));
            // The two vertices sit w to either side, perpendicular to dir, so the strip is 2w
            // wide.
            glVertex2f(point.location.x - dir.y * w, point.location.y + dir.x * w);
            glVertex2f(point.location.x + dir.y * w, point.location.y - dir.x * w);
        }
        glEnd();
        glPopAttrib();
    }

    @Override
    public EnumSet<CombatEngineLayers> getActiveLayers() {
        return EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);
    }

    @Override
    public float getRenderRadius() {
        // A huge render radius so the trail is never culled by distance.
        return 1000000f;
    }

    @Override
    public boolean isExpired() {
        return shipGone && points.isEmpty();
    }
}
