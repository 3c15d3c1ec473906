// Stand-in game's BeamAPI: a ray from its weapon to a point, with the entity it hits, kept as given.
package standin;

import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import java.awt.Color;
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
