// Stand-in for the game's MarketAPI: the members the mod calls.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.characters.PersonAPI;

import java.util.List;

public interface MarketAPI {
    String getName();
    StarSystemAPI getStarSystem();
    SectorEntityToken getPrimaryEntity();
    void setPrimaryEntity(SectorEntityToken entity);
    void setFactionId(String factionId);
    void setPlanetConditionMarketOnly(boolean conditionsOnly);
    void addCondition(String id);
    void removeCondition(String id);
    boolean hasCondition(String id);
    List<PersonAPI> getPeopleCopy();
    void addPerson(PersonAPI person);
    void removePerson(PersonAPI person);
    void setAdmin(PersonAPI person);
}
