// Stand-in game's planet (PlanetAPI): a kept type and a condition-only market made with it.
package standin;

import com.fs.starfarer.api.campaign.PlanetAPI;

public class Planet extends Entity implements PlanetAPI {
    public boolean normalStar;

    public Planet(String id, String name, String type, float radius) {
        super(id, name, type, null);
        this.radius = radius;
        normalStar = type != null && type.startsWith("star_");
        Market m = new Market("market_" + id, name, 1);
        m.setPlanetConditionMarketOnly(true);
        m.setPrimaryEntity(this);
        m.setFactionId("neutral");
        market = m;
    }

    public boolean isNormalStar() { return normalStar; }
    public boolean hasCondition(String id) { return market != null && market.hasCondition(id); }
}
