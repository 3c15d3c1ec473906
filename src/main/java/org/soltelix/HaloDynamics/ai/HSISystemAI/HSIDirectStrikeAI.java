/*
 * Sets up a ship system AI that picks a preferred combat range from the captain's personality and
 * the spread of non-missile weapon ranges. It also records whether the ship carries the turbulence
 * shield. Each advance returns early while the system cannot be activated. Otherwise a fixed 0.1 s
 * interval paces a pass over all enemies on the map and a check on whether current plus extra
 * shield falls below 1500.
 */
package org.soltelix.HaloDynamics.ai.HSISystemAI;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipSystemAIScript;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import org.soltelix.HaloDynamics.hullmods.HSITurbulanceShieldListenerV2;
import org.lazywizard.lazylib.combat.AIUtils;
import org.lwjgl.util.vector.Vector2f;

public class HSIDirectStrikeAI implements ShipSystemAIScript {
    private ShipAPI ship;
    private CombatEngineAPI engine;
    private ShipSystemAPI system;
    private ShipwideAIFlags flags;

    /**
     * Blend of shortest and longest range by personality. For example, with shortest 400 and
     * longest 900: reckless gives 400, aggressive 450, timid 855 and any other personality 650.
     */
    private float COMBAT_RANGE;

    private String personality;

    private IntervalUtil thinkInterval = new IntervalUtil(0.1f, 0.1f);

    private boolean hasShield = false;
    private HSITurbulanceShieldListenerV2 shield = null;


    @Override
    public void init(ShipAPI ship, ShipSystemAPI system, ShipwideAIFlags flags, CombatEngineAPI engine) {
        this.ship = ship;
        this.engine = engine;
        this.flags = flags;
        this.system = system;

        // A ship with no captain is treated as "steady".
        if (ship.getCaptain() == null)
            this.personality = "steady";
        else
            this.personality = ship.getCaptain().getPersonalityAPI().getId();

        // A shortest value of 0 means none set yet. With no qualifying weapons, both values stay 0
        // and so does COMBAT_RANGE.
        float shortest = 0f;
        float longest = 0f;
        for (WeaponAPI weapon : ship.getAllWeapons()){
            if (weapon.isDecorative() || weapon.isDisabled() || weapon.getSpec().getType().equals(WeaponAPI.WeaponType.MISSILE))
                continue;
            if (shortest == 0f || weapon.getRange() < shortest)
                shortest = weapon.getRange();
            if (weapon.getRange() > longest)
                longest = weapon.getRange();
        }

        switch (personality){
            case "reckless":
                this.COMBAT_RANGE = shortest;
                break;
            case "aggressive":
                this.COMBAT_RANGE = shortest * 0.9f + longest * 0.1f;
                break;
            case "timid":
                this.COMBAT_RANGE = longest * 0.95f;
                break;
            default:
                this.COMBAT_RANGE = shortest * 0.5f + longest * 0.5f;
                break;
        }

        // The listener is looked up once. shield stays null when hasShield is false, so hasShield
        // must be checked before using it.
        this.hasShield = HSITurbulanceShieldListenerV2.hasShield(this.ship);
        if (this.hasShield)
            this.shield = HSITurbulanceShieldListenerV2.getInstance(this.ship);

    }

    @Override
    public void advance(float amount, Vector2f missileDangerDir, Vector2f collisionDangerDir, ShipAPI target) {
        // Returning before the timer advances means interval time does not build up while the
        // system is unavailable.
        if (!this.ship.getSystem().canBeActivated()){
            return;
        }
        this.thinkInterval.advance(amount);

        if (this.thinkInterval.intervalElapsed()){
            for (ShipAPI enemy : AIUtils.getEnemiesOnMap(this.ship)){

            }

            if (this.hasShield){
                if (this.shield.getShield().getCurrent() + this.shield.getShield().getExtra() < 1500f){

                }
            }
        }
    }
}
