// Stand-in for MagicLib's MagicIncompatibleHullmods: removes a hull mod that another one excludes.
package org.magiclib.util;

import com.fs.starfarer.api.combat.ShipVariantAPI;

public class MagicIncompatibleHullmods {
    public static void removeHullmodWithWarning(ShipVariantAPI variant, String toRemove, String removedBy) {
        if (variant.hasHullMod(toRemove)) variant.removeMod(toRemove);
    }
}
