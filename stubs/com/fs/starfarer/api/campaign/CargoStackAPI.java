// Stand-in for the game's CargoStackAPI: the mod only returns it.
package com.fs.starfarer.api.campaign;

public interface CargoStackAPI {
}
