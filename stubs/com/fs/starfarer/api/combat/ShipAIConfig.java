// Stand-in for the game's ShipAIConfig: the fields the mod sets.
package com.fs.starfarer.api.combat;

public class ShipAIConfig {
    public String personalityOverride = null;
    public boolean alwaysStrafeOffensively = false;
    public boolean backingOffWhileNotVentingAllowed = true;
    public boolean turnToFaceWithUndamagedArmor = true;
    public boolean burnDriveIgnoreEnemies = false;
}
