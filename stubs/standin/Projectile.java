// Stand-in game's DamagingProjectileAPI: a moving shot that keeps its damage, source, weapon and spec.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public class Projectile extends CombatEntity implements DamagingProjectileAPI {
    protected final ShipAPI source;
    protected final WeaponAPI weapon;
    protected final ProjectileSpecAPI spec;
    protected Damage damage;
    protected float damageAmount, empAmount, elapsed, moveSpeed;
    protected boolean didDamage, fading;

    public Projectile(ShipAPI source, WeaponAPI weapon, ProjectileSpecAPI spec, Vector2f loc, float facing,
                      float damageAmount, DamageType type, float speed) {
        this.source = source;
        this.weapon = weapon;
        this.spec = spec;
        this.damageAmount = damageAmount;
        this.damage = new Damage(damageAmount, type, 0f, false, 0f, source == null ? null : source.getMutableStats());
        this.moveSpeed = speed;
        location.set(loc);
        this.facing = facing;
        double rad = Math.toRadians(facing);
        velocity.set((float) Math.cos(rad) * speed, (float) Math.sin(rad) * speed);
        owner = source == null ? 100 : source.getOwner();
        collisionClass = CollisionClass.PROJECTILE_FF;
        collisionRadius = 5f;
    }

    /** Engine hook: time since spawn. */
    public void advance(float amount) { elapsed += amount; }

    public DamageAPI getDamage() { return damage; }
    public float getDamageAmount() { return damageAmount; }
    public void setDamageAmount(float damageAmount) {
        this.damageAmount = damageAmount;
        damage = new Damage(damageAmount, damage.getType(), damage.getFluxComponent(), damage.isSoftFlux(), 0f, damage.getStats());
    }
    public DamageType getDamageType() { return damage.getType(); }
    public float getEmpAmount() { return empAmount; }
    public void setEmpAmount(float empAmount) { this.empAmount = empAmount; }
    public boolean didDamage() { return didDamage; }
    public void setDidDamage(boolean didDamage) { this.didDamage = didDamage; }
    public float getElapsed() { return elapsed; }
    public float getMoveSpeed() { return moveSpeed; }
    public boolean isFading() { return fading; }
    public void setFading(boolean fading) { this.fading = fading; }
    public ShipAPI getSource() { return source; }
    public WeaponAPI getWeapon() { return weapon; }
    public ProjectileSpecAPI getProjectileSpec() { return spec; }
}
