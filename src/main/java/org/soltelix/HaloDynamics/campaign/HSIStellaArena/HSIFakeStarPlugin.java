/*
 * Declares an empty class with no fields or methods.
 */
package org.soltelix.HaloDynamics.campaign.HSIStellaArena;

public class HSIFakeStarPlugin {
}
