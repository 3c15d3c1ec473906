// Stand-in for the game's FleetEncounterContext: the fleet dialog's encounter state (the mod only subclasses it).
package com.fs.starfarer.api.impl.campaign;

public class FleetEncounterContext {
}
