// Stand-in game's location (LocationAPI, also hyperspace): keeps its entities and tags.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Location implements LocationAPI {
    public String name;
    public boolean hyperspace;
    public final List<Entity> entities = new ArrayList<>();
    public final Set<String> tags = new HashSet<>();

    public Location(String name, boolean hyperspace) {
        this.name = name;
        this.hyperspace = hyperspace;
    }

    public <T extends Entity> T add(T e) {
        if (e.containingLocation != null) e.containingLocation.entities.remove(e);
        e.containingLocation = this;
        entities.add(e);
        return e;
    }

    public void remove(Entity e) { if (entities.remove(e)) e.containingLocation = null; }

    public List<PlanetAPI> getPlanets() {
        List<PlanetAPI> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof PlanetAPI p) out.add(p);
        return out;
    }

    public boolean hasTag(String tag) { return tags.contains(tag); }
    public void addTag(String tag) { tags.add(tag); }

    public boolean isCurrentLocation() {
        return Global.getSector() != null && Global.getSector().getPlayerFleet() != null && Global.getSector().getPlayerFleet().getContainingLocation() == this;
    }
}
