// Stand-in for MagicLib's MagicIncompatibleHullmods: removes a hull mod that another one excludes.
package org.magiclib.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.ShipVariantAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class MagicIncompatibleHullmods {
    /** The warnings given: removed hull mod id to the id of the hull mod that removed it. */
    public static final Map<String, String> warnings = new LinkedHashMap<>();

    public static void removeHullmodWithWarning(ShipVariantAPI variant, String toRemove, String removedBy) {
        if (!variant.hasHullMod(toRemove)) return;
        variant.removeMod(toRemove);
        warnings.put(toRemove, removedBy);
        // Only logs; MagicLib also shows the player a warning in the refit screen.
        Global.getLogger(MagicIncompatibleHullmods.class).warn(toRemove + " removed: incompatible with " + Global.getSettings().getHullModSpec(removedBy).getDisplayName());
    }
}
