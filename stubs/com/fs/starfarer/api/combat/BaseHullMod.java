// Stand-in for the game's BaseHullMod: plain bodies for the hooks the mod's hull mods override.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

public class BaseHullMod implements HullModEffect {
    protected HullModSpecAPI spec;

    public void init(HullModSpecAPI spec) { this.spec = spec; }
    public void applyEffectsBeforeShipCreation(HullSize hullSize, MutableShipStatsAPI stats, String id) {}
    public void applyEffectsAfterShipCreation(ShipAPI ship, String id) {}
    public void advanceInCombat(ShipAPI ship, float amount) {}
    public boolean isApplicableToShip(ShipAPI ship) { return true; }
    public String getUnapplicableReason(ShipAPI ship) { return null; }
    public boolean showInRefitScreenModPickerFor(ShipAPI ship) { return true; }
    public String getDescriptionParam(int index, HullSize hullSize) { return null; }
    public String getSModDescriptionParam(int index, HullSize hullSize) { return null; }
    public boolean shouldAddDescriptionToTooltip(HullSize hullSize, ShipAPI ship, boolean isForModSpec) { return true; }
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {}
    public boolean hasSModEffect() { return false; }
    public boolean hasSModEffectSection(HullSize hullSize, ShipAPI ship, boolean isForModSpec) { return hasSModEffect(); }
    public boolean isSModEffectAPenalty() { return false; }
    public CargoStackAPI getRequiredItem() { return null; }
    public boolean isSMod(MutableShipStatsAPI stats) {
        return spec != null && stats != null && stats.getVariant() != null && stats.getVariant().getSMods().contains(spec.getId());
    }
    public boolean isSMod(ShipAPI ship) { return ship != null && isSMod(ship.getMutableStats()); }
}
