// Stand-in for the game's OrbitAPI: the mod only passes it to setOrbit.
package com.fs.starfarer.api.campaign;

public interface OrbitAPI {
}
