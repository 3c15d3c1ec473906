// Stand-in game's intel manager (IntelManagerAPI): keeps the intel it is given.
package standin;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.IntelManagerAPI;

import java.util.ArrayList;
import java.util.List;

public class IntelManager implements IntelManagerAPI {
    public final List<IntelInfoPlugin> intel = new ArrayList<>();

    public void addIntel(IntelInfoPlugin plugin) { intel.add(plugin); }
}
