// Stand-in game's campaign entity (SectorEntityToken / CustomCampaignEntityAPI): kept values only.
package standin;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

public class Entity implements CustomCampaignEntityAPI {
    public record Orbit(SectorEntityToken focus, float angle, float radius, float days) implements OrbitAPI {}

    public String id, name, type, factionId;
    public Object params;
    public final Vector2f location = new Vector2f();
    public float radius;
    public final Map<String, Object> customData = new HashMap<>();
    public final Memory memory = new Memory();
    public final Set<String> tags = new HashSet<>();
    public MarketAPI market;
    public Location containingLocation;
    public OrbitAPI orbit;
    public Boolean discoverable;
    public boolean visibleToPlayerFleet = true;

    public Entity(String id, String name, String type, String factionId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.factionId = factionId;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Vector2f getLocation() { return location; }
    public void setLocation(float x, float y) { location.set(x, y); }
    public float getRadius() { return radius; }
    public Map<String, Object> getCustomData() { return customData; }
    public Memory getMemoryWithoutUpdate() { return memory; }
    public void addTag(String tag) { tags.add(tag); }
    public boolean hasTag(String tag) { return tags.contains(tag); }
    public MarketAPI getMarket() { return market; }
    public void setMarket(MarketAPI market) { this.market = market; }
    public FactionAPI getFaction() { return factionId == null ? null : Global.getSector().getFaction(factionId); }
    public LocationAPI getContainingLocation() { return containingLocation; }
    public StarSystemAPI getStarSystem() { return containingLocation instanceof StarSystemAPI s ? s : null; }
    public boolean isInHyperspace() { return containingLocation != null && containingLocation.hyperspace; }
    public boolean isVisibleToPlayerFleet() { return visibleToPlayerFleet; }
    public void setDiscoverable(Boolean discoverable) { this.discoverable = discoverable; }
    public void setOrbit(OrbitAPI orbit) { this.orbit = orbit; }

    /**
     * Places the entity once at the given angle and radius from the focus, or from the origin when
     * there is no focus. Nothing here moves it on later, unlike the game, where the entity keeps
     * travelling round its focus over orbitDays.
     */
    public void setCircularOrbit(SectorEntityToken focus, float angle, float orbitRadius, float orbitDays) {
        orbit = new Orbit(focus, angle, orbitRadius, orbitDays);
        Vector2f c = focus == null ? new Vector2f() : focus.getLocation();
        double a = Math.toRadians(angle);
        location.set(c.x + (float) Math.cos(a) * orbitRadius, c.y + (float) Math.sin(a) * orbitRadius);
    }

    public String toString() { return getClass().getSimpleName() + "[" + id + "]"; }
}
