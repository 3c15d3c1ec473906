// Stand-in for the game's ShipVariantAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import java.util.Collection;

public interface ShipVariantAPI {
    ShipVariantAPI clone();
    String getHullVariantId();
    ShipHullSpecAPI getHullSpec();
    void setHullSpecAPI(ShipHullSpecAPI hullSpec);
    Collection<String> getTags();
    boolean isCarrier();
    boolean isCombat();
    Collection<String> getHullMods();
    boolean hasHullMod(String id);
    Collection<String> getSMods();
    void addMod(String id);
    void removeMod(String id);
    void removePermaMod(String id);
    void clearSlot(String slotId);
    void addWeapon(String slotId, String weaponId);
}
