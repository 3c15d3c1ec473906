// Stand-in for the game's CargoAPI: the mod names only its item types.
package com.fs.starfarer.api.campaign;

public interface CargoAPI {
    enum CargoItemType { SPECIAL }
}
