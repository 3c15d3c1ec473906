/*
 * Holds only the rift colour, as a public static field that is not final and that other weapon
 * code reads.
 */
package org.soltelix.HaloDynamics.weapons.scripts.beam;

import java.awt.Color;

/**
 * The FM weapon's beam effect; its rift colour is shared with the Thor weapon's arcs.
 */
public class HWIFMBeamEffect {
    public static Color STANDARD_RIFT_COLOR = new Color(100, 60, 255, 255);
}
