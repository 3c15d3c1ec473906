// Stand-in game's ship variant (ShipVariantAPI): hull spec, hull mods, tags and weapons by slot, as kept values.
package standin;

import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Variant implements ShipVariantAPI {
    public String variantId;
    public ShipHullSpecAPI hullSpec;
    public final Set<String> hullMods = new LinkedHashSet<>(), permaMods = new LinkedHashSet<>(), sMods = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
    public final Map<String, String> weapons = new LinkedHashMap<>();
    /**
     * Carrier and combat are flags set by hand, defaulting to non-carrier combat ship, whereas the
     * game works these out from the fitted ship.
     */
    public boolean carrier, combat = true;

    public Variant(String variantId, ShipHullSpecAPI hullSpec) { this.variantId = variantId; this.hullSpec = hullSpec; }

    public Variant clone() {
        Variant v = new Variant(variantId, hullSpec);
        v.hullMods.addAll(hullMods); v.permaMods.addAll(permaMods); v.sMods.addAll(sMods); v.tags.addAll(tags); v.weapons.putAll(weapons);
        v.carrier = carrier; v.combat = combat;
        return v;
    }
    public String getHullVariantId() { return variantId; }
    public ShipHullSpecAPI getHullSpec() { return hullSpec; }
    public void setHullSpecAPI(ShipHullSpecAPI hullSpec) { this.hullSpec = hullSpec; }
    public Collection<String> getTags() { return tags; }
    public boolean isCarrier() { return carrier; }
    public boolean isCombat() { return combat; }
    public Collection<String> getHullMods() { return hullMods; }
    public boolean hasHullMod(String id) { return hullMods.contains(id); }
    public Collection<String> getSMods() { return sMods; }
    public void addMod(String id) { hullMods.add(id); }
    public void removeMod(String id) { if (!permaMods.contains(id)) hullMods.remove(id); }
    public void addPermaMod(String id) { permaMods.add(id); hullMods.add(id); }
    public void removePermaMod(String id) { permaMods.remove(id); hullMods.remove(id); }
    public void clearSlot(String slotId) { weapons.remove(slotId); }
    public void addWeapon(String slotId, String weaponId) { weapons.put(slotId, weaponId); }
}
