// Stand-in game's campaign fleet (CampaignFleetAPI): an entity with a faction and kept event listeners.
package standin;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;

import java.util.ArrayList;
import java.util.List;

public class Fleet extends Entity implements CampaignFleetAPI {
    public final List<FleetEventListener> eventListeners = new ArrayList<>();

    public Fleet(String id, String name, String factionId) {
        super(id, name, "fleet", factionId);
    }

    public List<FleetEventListener> getEventListeners() { return new ArrayList<>(eventListeners); }
    public void addEventListener(FleetEventListener listener) { if (!eventListeners.contains(listener)) eventListeners.add(listener); }
}
