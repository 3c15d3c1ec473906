// Stand-in for the game's HullModEffect: the hooks the game runs and the mod's hull mods override.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public interface HullModEffect {
    void init(HullModSpecAPI spec);
    void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id);
    void applyEffectsAfterShipCreation(ShipAPI ship, String id);
    void advanceInCombat(ShipAPI ship, float amount);
    boolean isApplicableToShip(ShipAPI ship);
    String getUnapplicableReason(ShipAPI ship);
    boolean showInRefitScreenModPickerFor(ShipAPI ship);
    String getDescriptionParam(int index, HullSize hullSize);
    String getSModDescriptionParam(int index, HullSize hullSize);
    boolean shouldAddDescriptionToTooltip(HullSize hullSize, ShipAPI ship, boolean isForModSpec);
    void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec);
    boolean hasSModEffect();
    boolean hasSModEffectSection(HullSize hullSize, ShipAPI ship, boolean isForModSpec);
    boolean isSModEffectAPenalty();
    CargoStackAPI getRequiredItem();
}
