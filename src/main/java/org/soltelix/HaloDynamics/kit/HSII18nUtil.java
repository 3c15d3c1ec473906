/*
 * Looks up localized text in the game settings' string tables, with one category each for hull
 * mods, ship systems and the campaign; the key selects the entry.
 */
package org.soltelix.HaloDynamics.kit;

import com.fs.starfarer.api.Global;

public class HSII18nUtil {
    public static String getHullModString(String key) {
        return Global.getSettings().getString("HSI_HullMod", key);
    }

    public static String getShipSystemString(String key) {
        return Global.getSettings().getString("HSI_ShipSystem", key);
    }

    public static String getCampaignString(String key) {
        return Global.getSettings().getString("HSI_Campaign", key);
    }
}
