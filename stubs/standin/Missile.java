// Stand-in game's MissileAPI: a projectile with an optional AI, flare and guidance flags, and an explode call.
package standin;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpecAPI;
import org.lwjgl.util.vector.Vector2f;

public class Missile extends Projectile implements MissileAPI {
    public MissileAIPlugin ai;
    public boolean flare, decoyFlare, fizzling, guided, exploded;
    public float spriteAlphaOverride = 1f;

    public Missile(ShipAPI source, WeaponAPI weapon, ProjectileSpecAPI spec, Vector2f loc, float facing,
                   float damageAmount, DamageType type, float speed) {
        super(source, weapon, spec, loc, facing, damageAmount, type, speed);
        collisionClass = CollisionClass.MISSILE_FF;
    }

    public MissileAIPlugin getAI() { return ai; }
    public ProjectileSpecAPI getSpec() { return spec; }
    /**
     * Only sets flags here; the game's missile also detonates with its explosion when this is
     * called.
     */
    public void explode() { exploded = true; expired = true; }
    public boolean isFlare() { return flare; }
    public boolean isDecoyFlare() { return decoyFlare; }
    public boolean isFizzling() { return fizzling; }
    public boolean isGuided() { return guided; }
    public void setSpriteAlphaOverride(float alpha) { spriteAlphaOverride = alpha; }
}
