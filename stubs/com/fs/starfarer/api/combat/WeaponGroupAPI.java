// Stand-in for the game's WeaponGroupAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

public interface WeaponGroupAPI {
    void toggleOn();
    AutofireAIPlugin getAutofirePlugin(WeaponAPI weapon);
}
