/*
 * Fires a visual-only fake beam instead of a projectile. The projectile is removed at once, and
 * the beam is drawn from the weapon's location along its current angle. Its length is the weapon
 * range or, when the autofire AI has a target point, the distance to that point. With such a
 * target point it then weakens or removes the enemy projectile nearest that point.
 */
package org.soltelix.HaloDynamics.weapons.scripts.proj;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.OnFireEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;

import java.awt.Color;
import java.util.Iterator;

import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;
import org.magiclib.util.MagicFakeBeam;

/**
 * 实时激光武器效果
 * 功能：
 * 1. 此处的魔法激光是单纯的视觉效果
 * 2. onFire事件处理，当开火时
 * 3. 有自动开火AI时，用其目标点锁定目标
 * 4. 激光减伤一定能量
 *
 */
public class HSIRealtimeLaserOnFire implements OnFireEffectPlugin {

    // 激光的宽度
    private static final float BEAM_WIDTH = 20f;
    // 激光全程持续时间
    private static final float BEAM_FULL_TIME = 0.1f;
    // 激光淡出持续时间
    private static final float BEAM_FADE_TIME = 0.15f;
    // 激光冲击波大小
    private static final float IMPACT_SIZE = 30f;
    // 激光核心颜色
    private static final Color CORE_COLOR = new Color(255, 200, 100, 255);
    // 激光边缘颜色
    private static final Color FRINGE_COLOR = new Color(255, 100, 50, 255);
    // 激光每次扫减伤一定能量
    private static final float DAMAGE_AMOUNT = 150f;
    /**
     * Size passed to the object grid when looking for projectiles around the target point.
     */
    private static final float TARGET_SEARCH_RADIUS = 100f;

    @Override
    public void onFire(DamagingProjectileAPI projectile, WeaponAPI weapon, CombatEngineAPI engine) {
        // 开火一瞬间，删除子弹
        engine.removeEntity(projectile);

        Vector2f start = weapon.getLocation();
        float angle = weapon.getCurrAngle();
        float range = weapon.getRange();
        Vector2f targetPoint = null;
        AutofireAIPlugin ai = null;

        // 检查自动/手动模式
        if(weapon.getShip()!=null)
            ai = weapon.getShip().getWeaponGroupFor(weapon).getAutofirePlugin(weapon);

        if(ai!=null){
            targetPoint = ai.getTarget();
            if(targetPoint != null) {
                // The beam length becomes the distance to the target while its direction stays the
                // weapon's angle: a target 400 away from a 700 range weapon gives a 400 long beam.
                range = MathUtils.getDistance(start, targetPoint);
            } else {
                MathUtils.getPoint(start, range, angle);
            }
        } else
            MathUtils.getPoint(start, range, angle);
        // 在引擎中插入魔法激光效果 (MagiC)

        MagicFakeBeam.spawnFakeBeam(
                engine,
                start,
                range,
                angle,
                BEAM_WIDTH,
                BEAM_FULL_TIME,
                BEAM_FADE_TIME,
                IMPACT_SIZE,
                CORE_COLOR,
                FRINGE_COLOR,
                0f,
                null,
                0f,
                weapon.getShip()
        );

        // Damage only happens with an AI target point; otherwise the shot is purely visual.
        if (targetPoint != null) {
            applyDamageToTarget(weapon, targetPoint);
        }
    }

    /**
     * Picks the enemy projectile nearest the target point among grid candidates and lowers its damage by
     * 150. 200 becomes 50, and 120 would leave less than 0.1, so that projectile is removed
     * instead.
     */
    private void applyDamageToTarget(WeaponAPI weapon, Vector2f targetPoint) {
        // 获取引擎
        CombatEngineAPI engine = Global.getCombatEngine();
        if (engine == null) return;

        // 搜索目标点附近的子弹
        DamagingProjectileAPI target = null;
        float closestDist = Float.MAX_VALUE;

        // 使用引擎的空间网格查找附近的实体
        Iterator<Object> iter = engine.getAllObjectGrid().getCheckIterator(targetPoint, TARGET_SEARCH_RADIUS, TARGET_SEARCH_RADIUS);

        while (iter.hasNext()) {
            Object obj = iter.next();
            // Only projectiles whose owner differs from the firing ship's are considered.
            if (obj instanceof DamagingProjectileAPI
                    && ((DamagingProjectileAPI) obj).getOwner() != weapon.getShip().getOwner()) {
                DamagingProjectileAPI proj = (DamagingProjectileAPI) obj;
                float dist = MathUtils.getDistance(targetPoint, proj.getLocation());

                if (dist < closestDist) {
                    closestDist = dist;
                    target = proj;
                }
            }
        }

        // 如果找到目标，检查伤害
        if (target != null) {
            float currentDamage = target.getDamageAmount();
            float newDamage = currentDamage - DAMAGE_AMOUNT;

            if (newDamage < 0.1f) {
                // 剩余伤害过低，删除子弹
                engine.removeEntity(target);
            } else {
                // 减少伤害
                target.setDamageAmount(newDamage);
            }
        }
    }
}
