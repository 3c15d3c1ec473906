// Stand-in game's weapon group (WeaponGroupAPI): its weapons, on/off and the autofire AIs given to it.
package standin;

import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.combat.WeaponGroupAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeaponGroup implements WeaponGroupAPI {
    public final List<WeaponAPI> weapons = new ArrayList<>();
    public final Map<WeaponAPI, AutofireAIPlugin> autofire = new HashMap<>();
    public boolean on;

    public void toggleOn() { on = true; }
    public AutofireAIPlugin getAutofirePlugin(WeaponAPI weapon) { return autofire.get(weapon); }
}
