package org.soltelix.HaloDynamics.campaign.crisis;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class HSICrisisManager {
   //TODO: 危机管理器，可换。暂无内部逻辑。


    // Raid冷却时间（游戏天数）
    private static final float RAID_COOLDOWN_DAYS = 30f;

    public static void triggerRaid(MarketAPI sourceMarket, MarketAPI targetMarket, String factionId, float fp) {
        // The returned intel is null when a market is missing or the faction id is unknown, and then
        // nothing is logged as triggered.
        if (HSIRaidFleetGenerator.generateRaidWithIntel(sourceMarket, targetMarket, factionId, fp) == null) {
            return;
        }

        // %.0f rounds the fleet points, so 42.6 is logged as 43.
        Global.getLogger(HSICrisisManager.class).info(
                String.format("Raid triggered: %s -> %s by %s (FP: %.0f)",
                        sourceMarket.getName(), targetMarket.getName(), factionId, fp)
        );
    }

    /**
     * 处理玩家市场被袭击事件。
     */
    public static void onPlayerMarketRaided(MarketAPI market) {
        // TODO: 实现袭击后的影响处理
        Global.getLogger(HSICrisisManager.class).info(
                "Player market raided: " + market.getName()
        );
    }

    /**
     * Raid完成后的处理
     */
    public static void onRaidComplete(MarketAPI source, MarketAPI target, boolean success) {
        // TODO: 实现Raid完成后的逻辑
        Global.getLogger(HSICrisisManager.class).info(
                String.format("Raid complete: %s -> %s, success: %b",
                        source.getName(), target.getName(), success)
        );
    }
}
