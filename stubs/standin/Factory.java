// Stand-in game's factory (FactoryAPI): makes plain markets.
package standin;

import com.fs.starfarer.api.FactoryAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

public class Factory implements FactoryAPI {
    public MarketAPI createMarket(String id, String name, int size) { return new Market(id, name, size); }
}
