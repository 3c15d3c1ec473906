/*
 * Drives a phase-style ship system that fades the ship, draws two glow sprites each frame and, on
 * a randomized timer, spawns butterfly missiles around the hull. It reads an optional level from
 * an HSIEGO listener, which speeds the spawning and boosts missile damage. When the system
 * unapplies, a streak counter in draw() decides whether the phase cloak gets one ammo back.
 */
package org.soltelix.HaloDynamics.shipsystems.scripts;

import com.fs.starfarer.api.GameState;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.impl.combat.BaseShipSystemScript;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;
import java.util.Random;

import org.soltelix.HaloDynamics.hullmods.HSIEGO;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSIButterflyRenderObject;
import org.soltelix.HaloDynamics.scripts.HSIRenderer.HSICombatRendererV2;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicRender;

public class HSISolemnMourning extends BaseShipSystemScript {

    /**
     * Current streak length used by draw(); it ranges from 0 to 8 and returns to 0 when a streak
     * ends or hits the cap.
     */
    private int count = 0;

    /**
     * Each interval is randomly 0.08 to 0.12 seconds of scaled time; each interval that elapses
     * spawns one butterfly.
     */
    protected IntervalUtil butterflyTimer = new IntervalUtil(0.08f, 0.12f);

    protected ShipAPI ship = null;

    @Override
    public void apply(MutableShipStatsAPI stats, String id, ShipSystemStatsScript.State state, float effectLevel) {
        int level = 0;

        if(ship==null&&stats.getEntity() instanceof ShipAPI){
            this.ship = (ShipAPI) stats.getEntity();
        }

        if(ship==null)return;

        if(Global.getCurrentState() != GameState.COMBAT)return;
        if(Global.getCombatEngine().isPaused())return;

        // Only the first matching listener is read; without one, level stays 0 and no bonuses
        // apply.
        if(ship.hasListenerOfClass(HSIEGO.HSIEGOStats.class)){
            level = ship.getListeners(HSIEGO.HSIEGOStats.class).get(0).getLevel();
        }



        float factor = 1.0f;
        // Level 6 or more gives 1.66, levels 2 to 5 give 1.33, otherwise 1.0.
        if(level>=6){
            factor *= 1.66f;
        } else if(level>=2){
            factor *= 1.33f;
        }

        // Scaling the frame time shortens the effective interval, e.g. at factor 1.66 a 0.1 s
        // interval fills in about 0.06 s of real combat time.
        butterflyTimer.advance(Global.getCombatEngine().getElapsedInLastFrame() * factor);

        float seed = (float) Math.random();

        if(butterflyTimer.intervalElapsed()){
            // The spawn point is at a radius of effectLevel × collision radius × 0.8, so at full
            // effect on a radius-100 hull it is 80 units out; the seed only sets the facing, from
            // 0 to 360 degrees.
            MissileAPI proj = (MissileAPI) Global.getCombatEngine().spawnProjectile(ship, null, "HSI_ButterFly", Misc.getPointAtRadius(ship.getLocation(), effectLevel*ship.getCollisionRadius()*0.8f),seed*360f, null);
            if(level>=4)
                proj.getDamage().getModifier().modifyMult("HSIEGOButterFly",1.5f);

            // The missile's own sprite is hidden next, so this render object is what shows the
            // butterfly.
            HSICombatRendererV2.getInstance().addFxObject(new HSIButterflyRenderObject(proj, 7, 15f));
            proj.setSpriteAlphaOverride(0f);
        }

        // At full effect the ship is drawn at half opacity, e.g. effectLevel 0.5 gives 0.75.
        ship.setAlphaMult(1-0.5f*effectLevel);
        // Glow alpha grows with effect: about 76 at zero and 153 at full for this layer, and 51 to
        // 102 for the next.
        MagicRender.singleframe(Global.getSettings().getSprite("HSI_Decoration","ButterFlyGlow1"), ship.getLocation(), new Vector2f(284,254), ship.getFacing()-90, new Color(255,255,255,(int) (255*(0.3f+0.3f*effectLevel))), true);
        MagicRender.singleframe(Global.getSettings().getSprite("HSI_Decoration","ButterFlyGlow2"), ship.getLocation(), new Vector2f(284,254), ship.getFacing()-90, new Color(255,255,255,(int) (255*(0.2f+0.2f*effectLevel))), true);

    }

    @Override
    public void unapply(MutableShipStatsAPI stats, String id) {

        if(ship==null&&stats.getEntity() instanceof ShipAPI){
            this.ship = (ShipAPI) stats.getEntity();
        }

        if(ship==null)return;

        // A successful draw refunds one phase-cloak charge; alpha is restored whatever the result.
        if(draw()){
            ship.getPhaseCloak().setAmmo(ship.getPhaseCloak().getAmmo()+1);
        }
        ship.setAlphaMult(1.0f);
    }

    private final Random random = new Random();
    private final int[] STREAK_WEIGHTS = {0, 0, 0, 40, 25, 15, 10, 7, 3};

    public boolean draw(){
        // 1. 达到上限，重置计数器
        if (count >= 8) {
            count = 0;
            return false;
        }

        // 2. 前3次强制持续 (count < 3)
        if (count < 3) {
            count++;
            return true;
        }

        // 3. 动态计算从当前次数起所有可能结果的总权重
        int totalWeightFromCurrent = 0;
        int weightForContinuing = 0;

        // 遍历当前能抽到的所有结果 (从 count 到 8)
        for (int i = count; i <= 8; i++) {
            // Worked at count 3: total weight 100, continuing weight 60, so the chance is 0.6; at
            // count 7 it is 3 out of 10, or 0.3.
            totalWeightFromCurrent += STREAK_WEIGHTS[i];
        }

        // 再次遍历，计算出“继续”所需的权重之和 (从 count + 1 到 8)
        for (int i = count + 1; i <= 8; i++) {
            weightForContinuing += STREAK_WEIGHTS[i];
        }

        // 4. 计算继续的实际概率
        double continueChance = (double) weightForContinuing / totalWeightFromCurrent;

        // 5. 抛硬币决定是否继续
        if (random.nextDouble() < continueChance) {
            count++;
            return true;
        } else {
            // 连击中断，重置计数器
            count = 0;
            return false;
        }
    }
}
