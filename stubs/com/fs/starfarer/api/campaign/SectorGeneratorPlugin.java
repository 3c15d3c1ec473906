// Stand-in for the game's SectorGeneratorPlugin: the members the mod implements.
package com.fs.starfarer.api.campaign;

public interface SectorGeneratorPlugin {
    void generate(SectorAPI sector);
}
