// Stand-in game's BeamAPI: a ray from its weapon to a point, with the entity it hits, kept as given.
package standin;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import java.awt.Color;
import org.boxutil.util.CalculateUtil;
import org.lwjgl.util.vector.Vector2f;

public class Beam implements BeamAPI {
    private final Vector2f from = new Vector2f(), to = new Vector2f(), rayEndPrevFrame = new Vector2f();
    private final ShipAPI source;
    private final WeaponAPI weapon;
    private final DamageAPI damage;
    public CombatEntityAPI damageTarget;
    public float brightness = 1f, width = 10f;
    public Color fringeColor = Color.WHITE;

    public Beam(ShipAPI source, WeaponAPI weapon, DamageAPI damage, Vector2f from, Vector2f to) {
        this.source = source;
        this.weapon = weapon;
        this.damage = damage;
        this.from.set(from);
        this.to.set(to);
        this.rayEndPrevFrame.set(to);
    }

    /** Engine hook: the ray runs from the weapon's first fire point along its angle to the nearest other ship it crosses within range, which takes the damage per second over the frame. */
    public void advance(Engine engine, float amount) {
        rayEndPrevFrame.set(to);
        from.set(weapon.getFirePoint(0));
        double a = Math.toRadians(weapon.getCurrAngle());
        Vector2f end = new Vector2f(from.x + (float) Math.cos(a) * weapon.getRange(), from.y + (float) Math.sin(a) * weapon.getRange());
        to.set(end);
        damageTarget = null;
        for (ShipAPI s : engine.getShips()) {
            Vector2f p = s == source || !s.isAlive() ? null : CalculateUtil.getNearestIntersectionSegmentShield(from, end, s.getLocation(), s.getCollisionRadius());
            if (p == null || Vector2f.sub(p, from, null).length() >= Vector2f.sub(to, from, null).length()) continue;
            to.set(p);
            damageTarget = s;
        }
        if (damageTarget != null && brightness > 0f)
            engine.applyDamage(this, damageTarget, new Vector2f(to), damage.getDamage(), damage.getType(), 0f, false, damage.isSoftFlux(), source, false);
    }

    public Vector2f getFrom() { return from; }
    public Vector2f getTo() { return to; }
    public Vector2f getRayEndPrevFrame() { return rayEndPrevFrame; }
    public float getBrightness() { return brightness; }
    public float getWidth() { return width; }
    public Color getFringeColor() { return fringeColor; }
    public DamageAPI getDamage() { return damage; }
    public CombatEntityAPI getDamageTarget() { return damageTarget; }
    public ShipAPI getSource() { return source; }
    public WeaponAPI getWeapon() { return weapon; }
}
