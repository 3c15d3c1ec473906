// Stand-in game's weapon (WeaponAPI, its ammo tracker): spec, ship, slot, angle, ammo, cooldown and beams as kept values.
package standin;

import com.fs.starfarer.api.combat.AmmoTrackerAPI;
import com.fs.starfarer.api.combat.AnimationAPI;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.WeaponSlotAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Weapon implements WeaponAPI, AmmoTrackerAPI {
    public static class Animation implements AnimationAPI {
        public int frame;
        public void setFrame(int frame) { this.frame = frame; }
    }

    public WeaponSpec spec;
    public final ShipAPI ship;
    public final WeaponSlot slot;
    public final Vector2f location = new Vector2f();
    public float currAngle, cooldownRemaining, burstFireTimeRemaining, glowAmount;
    public Color glowColor;
    public int ammo;
    public boolean decorative, disabled, firing, burstBeam, forceFireOneFrame, forceNoFireOneFrame;
    public DamageAPI damage;
    public final List<BeamAPI> beams = new ArrayList<>();
    public SpriteAPI sprite;
    public final Animation animation = new Animation();

    public Weapon(WeaponSpec spec, ShipAPI ship, WeaponSlot slot) {
        this.spec = spec;
        this.ship = ship;
        this.slot = slot;
        this.ammo = spec.maxAmmo;
        this.damage = new Damage(spec.damage, spec.damageType, 0f, spec.beam, spec.beam ? 1f : 0f, ship == null ? null : ship.getMutableStats());
        this.sprite = new Sprite("graphics/weapons/" + spec.weaponId + ".png");
        if (ship != null) {
            location.set(ship.getLocation());
            currAngle = ship.getFacing() + slot.angle;
        }
    }

    public String getId() { return spec.weaponId; }
    public WeaponType getType() { return spec.type; }
    public WeaponSize getSize() { return spec.size; }
    public WeaponSpecAPI getSpec() { return spec; }
    public void ensureClonedSpec() { spec = spec.copy(); }
    public ShipAPI getShip() { return ship; }
    public WeaponSlotAPI getSlot() { return slot; }
    public Vector2f getLocation() { return location; }
    public Vector2f getFirePoint(int index) {
        List<Vector2f> offsets = slot.hardpoint ? spec.hardpointFireOffsets : spec.turretFireOffsets;
        Vector2f off = index >= 0 && index < offsets.size() ? offsets.get(index) : new Vector2f();
        double a = Math.toRadians(currAngle);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        return new Vector2f(location.x + off.x * cos - off.y * sin, location.y + off.x * sin + off.y * cos);
    }
    public float getCurrAngle() { return currAngle; }
    public void setCurrAngle(float angle) { currAngle = angle; }
    public float getTurnRate() { return spec.turnRate; }
    public float getRange() {
        if (ship == null) return spec.maxRange;
        return switch (spec.type) {
            case BALLISTIC -> ship.getMutableStats().getBallisticWeaponRangeBonus().computeEffective(spec.maxRange);
            case ENERGY -> ship.getMutableStats().getEnergyWeaponRangeBonus().computeEffective(spec.maxRange);
            default -> spec.maxRange;
        };
    }
    public float getProjectileSpeed() { return spec.projectileSpeed; }
    public float getFluxCostToFire() { return spec.fluxCostToFire; }
    public DamageAPI getDamage() { return damage; }
    public List<BeamAPI> getBeams() { return beams; }

    public boolean isBeam() { return spec.beam; }
    public boolean isBurstBeam() { return burstBeam; }
    public float getBurstFireTimeRemaining() { return burstFireTimeRemaining; }
    /** Degrees by which the direction to loc lies outside the slot's arc, 0 inside it. */
    public float distanceFromArc(Vector2f loc) {
        float to = (float) Math.toDegrees(Math.atan2(loc.y - location.y, loc.x - location.x));
        float center = (ship == null ? 0f : ship.getFacing()) + slot.angle;
        float diff = Math.abs(((to - center) % 360f + 540f) % 360f - 180f);
        return Math.max(0f, diff - slot.arc / 2f);
    }
    public void setGlowAmount(float glow, Color color) { glowAmount = glow; glowColor = color; }
    public boolean isDecorative() { return decorative; }
    public boolean isDisabled() { return disabled; }
    public boolean isFiring() { return firing; }
    public void disable() { disabled = true; }
    public void repair() { disabled = false; }
    /**
     * Only stored in this stub, unlike the game, which makes the weapon fire, or hold fire, on the
     * next frame.
     */
    public void setForceFireOneFrame(boolean force) { forceFireOneFrame = force; }
    public void setForceNoFireOneFrame(boolean force) { forceNoFireOneFrame = force; }

    public boolean usesAmmo() { return spec.maxAmmo > 0; }
    public int getAmmo() { return ammo; }
    public void setAmmo(int ammo) { this.ammo = ammo; }
    public int getMaxAmmo() { return spec.maxAmmo; }
    public AmmoTrackerAPI getAmmoTracker() { return this; }
    public void addOneAmmo() { if (ammo < spec.maxAmmo) ammo++; }
    public float getCooldown() { return spec.cooldown; }
    public float getCooldownRemaining() { return cooldownRemaining; }

    public SpriteAPI getSprite() { return sprite; }
    public AnimationAPI getAnimation() { return animation; }
}
