// Stand-in for the game's PersonAPI: the members the mod calls.
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.campaign.RelationshipAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;

public interface PersonAPI {
    String getId();
    PersonalityAPI getPersonalityAPI();
    RelationshipAPI getRelToPlayer();
    MemoryAPI getMemoryWithoutUpdate();
}
