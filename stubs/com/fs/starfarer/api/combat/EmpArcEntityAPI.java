// Stand-in for the game's EmpArcEntityAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface EmpArcEntityAPI extends CombatEntityAPI {
    void setSingleFlickerMode();
}
