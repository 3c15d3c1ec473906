// Stand-in for the game's SettingsAPI: the members the mod calls.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CustomUIPanelPlugin;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.loading.WeaponSpecAPI;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import java.io.IOException;

public interface SettingsAPI {
    String getString(String category, String id);
    SpriteAPI getSprite(String filename);
    SpriteAPI getSprite(String category, String key);
    String getSpriteName(String category, String key);
    HullModSpecAPI getHullModSpec(String modId);
    ShipHullSpecAPI getHullSpec(String hullId);
    WeaponSpecAPI getWeaponSpec(String weaponId);
    ShipVariantAPI getVariant(String variantId);
    ShipVariantAPI createEmptyVariant(String hullVariantId, ShipHullSpecAPI hullSpec);
    ShipAIPlugin createDefaultShipAI(ShipAPI ship, ShipAIConfig config);
    CustomPanelAPI createCustom(float width, float height, CustomUIPanelPlugin plugin);
    CargoStackAPI createCargoStack(CargoAPI.CargoItemType type, Object data, CargoAPI cargo);
    String loadText(String filename) throws IOException;
    float getScreenWidth();
    float getScreenHeight();
    float getScreenWidthPixels();
    float getScreenHeightPixels();
}
