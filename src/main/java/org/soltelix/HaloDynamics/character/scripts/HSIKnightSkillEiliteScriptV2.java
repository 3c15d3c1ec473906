/*
 * Listens on one ship, tracking how much base damage it deals to each enemy ship and how much
 * damage it takes. Damage dealt is summed per target in a timeout tracker. Each advance call drops
 * dead or out-of-play ships and refills three target slots by a weighted random pick over those
 * sums. Damage taken builds a counter that, on reaching a share of max flux, resets and clears the
 * first set status flag.
 */
package org.soltelix.HaloDynamics.character.scripts;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.listeners.AdvanceableListener;
import com.fs.starfarer.api.combat.listeners.DamageDealtModifier;
import com.fs.starfarer.api.combat.listeners.DamageTakenModifier;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import org.lwjgl.util.vector.Vector2f;

public class HSIKnightSkillEiliteScriptV2 implements AdvanceableListener, DamageDealtModifier, DamageTakenModifier {
    private ShipAPI ship;//记录骑士的船
    public HSIKnightSkillEiliteScriptV2(ShipAPI ship) {
        this.ship=ship;
    }

    /**
     * Maps each enemy ship hit to its summed base damage, stored as the tracker's remaining value
     * and used as pick weight.
     */
    private TimeoutTracker<ShipAPI> potentialTargets = new TimeoutTracker<>();
    private float damage_taken_count = 0;
    private int self_stabbed = 0;
    private IntervalUtil targetChecker = new IntervalUtil(10f,15f);
    /**
     * Share of the ship's max flux that the taken-damage counter must reach.
     */
    public static final float RATIO = 0.66f;

    /**
     * Slots start as null, not false; the checks below use Boolean.TRUE.equals, so null counts as
     * unset.
     */
    private Boolean[] status= new Boolean[3];
    /**
     * Three target slots, filled in index order from the weighted picker.
     */
    private ShipAPI[] targets = {null,null,null};

    @Override
    public void advance(float amount) {
        WeightedRandomPicker<ShipAPI> picker = new WeightedRandomPicker<>();
        for(ShipAPI s:potentialTargets.getItems()){
            // Dead, hulked or out-of-play ships leave the candidates for good.
            if (!s.isAlive() || s.isHulk() || !Global.getCombatEngine().isEntityInPlay(s)) {
                potentialTargets.remove(s);
                continue;
            }
            // A ship with 300 recorded damage is three times as likely to be picked as one with
            // 100.
            picker.add(s, potentialTargets.getRemaining(s));
        }
        for(int i =0;i<3;i++) {
            if(targets[i]!=null)
            {
                if (!targets[i].isAlive() || targets[i].isHulk()|| !Global.getCombatEngine().isEntityInPlay(targets[i])) {
                    targets[i] = null;
                }
            }
            // Also refills a slot cleared just above, so a dead target is replaced in the same
            // call.
            if(targets[i]==null){
                targets[i]=picker.pick();
            }
        }
    }

    @Override
    public String modifyDamageDealt(Object param,
                                    CombatEntityAPI target,
                                    DamageAPI damage,
                                    Vector2f point,
                                    boolean shieldHit) {

        if (target instanceof ShipAPI) {
            // Hits on friendly ships or on owner 100 are not recorded.
            if (target.getOwner() == ship.getOwner()) return null;
            if (target.getOwner() == 100) return null;
            if (potentialTargets.contains((ShipAPI)target))
            {
                // Adds this hit's base damage to the running total; a first hit starts the total
                // at that damage.
                potentialTargets.set((ShipAPI)target, potentialTargets.getRemaining((ShipAPI)target)+damage.getBaseDamage());
            }else{
                potentialTargets.set((ShipAPI)target,damage.getBaseDamage());
            }
        }

        return null;
    }

    @Override
    public String modifyDamageTaken(Object param, CombatEntityAPI target,
                                    DamageAPI damage, Vector2f point, boolean shieldHit) {
        // Fragmentation counts at a quarter, so a 400 fragmentation hit adds 100.
        if (damage.getType().equals(DamageType.FRAGMENTATION)) {
            damage_taken_count+=(damage.getBaseDamage()*0.25f);
        } else {
            damage_taken_count+=damage.getBaseDamage();
        }

        // With 10000 max flux the threshold is 6600, and the counter resets to zero without
        // carrying over the excess.
        if (damage_taken_count>=ship.getMaxFlux()*RATIO){
            self_stabbed++;
            damage_taken_count = 0;
            // Each trigger clears only the first true flag, checked in the order 0, 1, 2.
            if(Boolean.TRUE.equals(status[0])){
                status[0]=false;
            }else if(Boolean.TRUE.equals(status[1])){
                status[1]=false;
            }else if(Boolean.TRUE.equals(status[2])){
                status[2]=false;
            }
        }
        return null;
    }

}
