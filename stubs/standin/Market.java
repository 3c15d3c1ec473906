// Stand-in game's market (MarketAPI): kept conditions, people, admin and entity.
package standin;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Market implements MarketAPI {
    public String id, name, factionId;
    public int size;
    public boolean planetConditionMarketOnly;
    public SectorEntityToken primaryEntity;
    public PersonAPI admin;
    public final Set<String> conditions = new LinkedHashSet<>();
    public final List<PersonAPI> people = new ArrayList<>();

    public Market(String id, String name, int size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public StarSystemAPI getStarSystem() { return primaryEntity == null ? null : primaryEntity.getStarSystem(); }
    public SectorEntityToken getPrimaryEntity() { return primaryEntity; }
    public void setPrimaryEntity(SectorEntityToken entity) { primaryEntity = entity; }
    public void setFactionId(String factionId) { this.factionId = factionId; }
    public void setPlanetConditionMarketOnly(boolean conditionsOnly) { planetConditionMarketOnly = conditionsOnly; }
    public void addCondition(String id) { conditions.add(id); }
    public void removeCondition(String id) { conditions.remove(id); }
    public boolean hasCondition(String id) { return conditions.contains(id); }
    public List<PersonAPI> getPeopleCopy() { return new ArrayList<>(people); }
    public void addPerson(PersonAPI person) { people.add(person); }
    public void removePerson(PersonAPI person) { people.remove(person); }
    public void setAdmin(PersonAPI person) { admin = person; }
}
