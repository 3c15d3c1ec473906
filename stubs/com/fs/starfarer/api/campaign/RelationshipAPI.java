// Stand-in for the game's RelationshipAPI: the members the mod calls.
package com.fs.starfarer.api.campaign;

public interface RelationshipAPI {
    float getRel();
}
