// Stand-in game's economy (EconomyAPI): markets by id.
package standin;

import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

import java.util.LinkedHashMap;
import java.util.Map;

public class Economy implements EconomyAPI {
    public final Map<String, Market> markets = new LinkedHashMap<>();

    public Market addMarket(Market m) { markets.put(m.id, m); return m; }
    public MarketAPI getMarket(String id) { return markets.get(id); }
}
