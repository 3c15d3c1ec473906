// Stand-in for the game's PersonalityAPI: the members the mod calls.
package com.fs.starfarer.api.characters;

public interface PersonalityAPI {
    String getId();
}
