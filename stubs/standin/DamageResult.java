// Stand-in game's ApplyDamageResultAPI: what one applied hit took from shields, armor and hull.
package standin;

import com.fs.starfarer.api.combat.listeners.ApplyDamageResultAPI;

public class DamageResult implements ApplyDamageResultAPI {
    public float damageToShields, totalDamageToArmor, damageToHull;

    public float getDamageToShields() { return damageToShields; }
    public float getTotalDamageToArmor() { return totalDamageToArmor; }
    public float getDamageToHull() { return damageToHull; }
}
