package org.soltelix.HaloDynamics.campaign.ability.HSIDarkTide;

import com.fs.starfarer.api.impl.campaign.abilities.BaseDurationAbility;

public class HSIDarkTideAbilityPlugin extends BaseDurationAbility {
    /**
     * 技能激活时触发的方法。
     * 暂无游戏内逻辑。
     */
    @Override
    protected void activateImpl() {
        // TODO: 实现激活逻辑。
    }

    /**
     * 技能取消时触发的方法。
     */
    @Override
    protected void deactivateImpl() {
        // Cancelling goes through the same cleanup that runs when cooldown ends, so teardown logic
        // belongs only in cleanupImpl and runs on either path.
        cleanupImpl();
    }

    /**
     * 技能取消时/冷却完毕后触发的方法。
     * 暂无游戏内逻辑。
     */
    @Override
    protected void cleanupImpl() {
        // TODO: 实现效果消失时的逻辑。
    }

    /**
     * 在技能激活／使用过程中通常每个间隔执行的方法。
     * 暂无游戏内逻辑。
     *
     * @param amount 时间间隔
     * @param level  技能的有效等级（0，作为启用技能即激活效果的技能，是 0 -> 1 的过程），未启用技能始终为0
     */
    @Override
    protected void applyEffect(float amount, float level) {
        // TODO: 实现技能效果逻辑。
    }
}
