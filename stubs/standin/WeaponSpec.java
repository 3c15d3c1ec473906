// Stand-in game's weapon spec (WeaponSpecAPI, BeamWeaponSpecAPI): kept values for type, range, offsets, tags and beam looks.
package standin;

import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.BeamWeaponSpecAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A spec built here starts from fixed defaults (range 600, damage 100, one zero fire offset and
 * one zero angle offset per mount type) rather than values loaded from the game's weapon data
 * files.
 */
public class WeaponSpec implements BeamWeaponSpecAPI {
    public String weaponId;
    public WeaponType type = WeaponType.ENERGY;
    public WeaponSize size = WeaponSize.MEDIUM;
    public DamageType damageType = DamageType.ENERGY;
    public float maxRange = 600f, burstDuration = 1f, projectileSpeed = 800f, fluxCostToFire = 100f, turnRate = 30f,
            cooldown = 1f, damage = 100f;
    public boolean beam;
    public int maxAmmo;
    public Color glowColor = Color.WHITE, fringeColor = Color.WHITE;
    public BeamEffectPlugin beamEffect;
    public final Set<String> tags = new LinkedHashSet<>();
    public List<Vector2f> hardpointFireOffsets = new ArrayList<>(List.of(new Vector2f())), turretFireOffsets = new ArrayList<>(List.of(new Vector2f()));
    public List<Float> hardpointAngleOffsets = new ArrayList<>(List.of(0f)), turretAngleOffsets = new ArrayList<>(List.of(0f));

    public WeaponSpec(String weaponId) { this.weaponId = weaponId; }

    public WeaponSpec copy() {
        WeaponSpec s = new WeaponSpec(weaponId);
        s.type = type; s.size = size; s.maxRange = maxRange; s.burstDuration = burstDuration; s.projectileSpeed = projectileSpeed;
        s.fluxCostToFire = fluxCostToFire; s.turnRate = turnRate; s.cooldown = cooldown; s.damage = damage; s.damageType = damageType; s.beam = beam;
        s.maxAmmo = maxAmmo; s.glowColor = glowColor; s.fringeColor = fringeColor; s.beamEffect = beamEffect; s.tags.addAll(tags);
        s.hardpointFireOffsets = new ArrayList<>(); s.turretFireOffsets = new ArrayList<>();
        for (Vector2f v : hardpointFireOffsets) s.hardpointFireOffsets.add(new Vector2f(v));
        for (Vector2f v : turretFireOffsets) s.turretFireOffsets.add(new Vector2f(v));
        s.hardpointAngleOffsets = new ArrayList<>(hardpointAngleOffsets); s.turretAngleOffsets = new ArrayList<>(turretAngleOffsets);
        return s;
    }

    public String getWeaponId() { return weaponId; }
    public WeaponType getType() { return type; }
    public float getMaxRange() { return maxRange; }
    public float getBurstDuration() { return burstDuration; }
    public Color getGlowColor() { return glowColor; }
    public Set<String> getTags() { return tags; }
    public boolean hasTag(String tag) { return tags.contains(tag); }
    public List<Vector2f> getHardpointFireOffsets() { return hardpointFireOffsets; }
    public List<Float> getHardpointAngleOffsets() { return hardpointAngleOffsets; }
    public List<Vector2f> getTurretFireOffsets() { return turretFireOffsets; }
    public List<Float> getTurretAngleOffsets() { return turretAngleOffsets; }
    public BeamEffectPlugin getBeamEffect() { return beamEffect; }
    public Color getFringeColor() { return fringeColor; }
}
