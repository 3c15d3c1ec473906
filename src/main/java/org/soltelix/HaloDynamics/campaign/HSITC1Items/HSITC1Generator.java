/*
 * Places a water planet and a field of wrecks in a randomly chosen star system. The planet and a
 * central wreck are stored in sector memory under the two keys so that later calls can find them.
 * generate filters systems by theme tags and a normal star. It prefers systems more than 8000
 * units from the sector origin and widens to 4000 if none qualify. It then creates the planet, a
 * wreck built on the invictus hull spec orbiting the planet, and up to fourteen random wrecks
 * orbiting that wreck. getPlanet reads memory first and runs generate only when the planet key is
 * absent, while getKnight only reads memory.
 */
package org.soltelix.HaloDynamics.campaign.HSITC1Items;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.DerelictShipEntityPlugin;
import com.fs.starfarer.api.impl.campaign.ids.Conditions;
import com.fs.starfarer.api.impl.campaign.ids.Entities;
import com.fs.starfarer.api.impl.campaign.ids.Factions;
import com.fs.starfarer.api.impl.campaign.ids.Tags;
import com.fs.starfarer.api.impl.campaign.procgen.themes.BaseThemeGenerator;
import com.fs.starfarer.api.impl.campaign.rulecmd.salvage.special.ShipRecoverySpecial;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;

import java.util.Random;

public class HSITC1Generator {
    /**
     * Sector memory key for the central wreck, and getKnight returns null until generate stores
     * it.
     */
    public static final String HSI_TC1_KNIGHT = "$HSI_TC1_Knight_ref";
    public static final String HSI_TC1_PLANET = "$HSI_TC1_Planet_ref";
    public static void generate()
    {
        // Pick a distant misc-themed system with a normal star, then place the planet and the wreck field there
        Random random = new Random();
        WeightedRandomPicker<StarSystemAPI> systems = new WeightedRandomPicker<>();
        for(StarSystemAPI system:Global.getSector().getStarSystems())
        {
            // Special-theme systems are skipped, and of the rest only those tagged misc or
            // misc-skip are kept.
            if(system.hasTag(Tags.THEME_SPECIAL))continue;
            if(!system.hasTag(Tags.THEME_MISC_SKIP)&&!system.hasTag(Tags.THEME_MISC))continue;
            if(system.getStar() == null)continue;

            // This is the distance from the sector origin, so a system at (6000, 6000) is about
            // 8485 away and passes the 8000 test.
            float dist = system.getLocation().length();
            if(!system.getStar().isNormalStar())continue;
            if(dist>8000)systems.add(system);
        }
        StarSystemAPI systemPick = systems.pick();
        // The fallback runs only when the picker is empty, so it is refilled with every matching
        // system beyond 4000.
        if (systemPick == null) {
            // Fall back to a closer distance limit
            for (StarSystemAPI system : Global.getSector().getStarSystems()) {
                if (system.hasTag(Tags.THEME_SPECIAL)) continue;
                if (!system.hasTag(Tags.THEME_MISC_SKIP) && !system.hasTag(Tags.THEME_MISC)) continue;
                if(system.getStar() == null)continue;

                float dist = system.getLocation().length();
                if (!system.getStar().isNormalStar()) continue;
                if (dist > 4000) systems.add(system);
            }
        }
        // A fresh pick is made from whichever candidate list exists, and picking does not remove
        // the entry.
        systemPick = systems.pick();
        // If no system qualifies, nothing is created and no memory key is set, so getPlanet
        // returns null.
        if(systemPick == null){
            return;
        }
        // The arguments are id, orbit focus (the star), name, type "water", angle 0, radius 200,
        // orbit radius 6000 and orbit period 250 days.
        PlanetAPI planet = systemPick.addPlanet(
                "HSI_Perureino",
                systemPick.getStar(),
                "Perureino",
                "water",
                0,
                200,
                6000f,
                250f
        );
        planet.addTag("HSI_Perureino");
        planet.getMarket().addCondition(Conditions.WATER);
        planet.getMarket().addCondition(Conditions.MILD_CLIMATE);
        planet.getMarket().setPlanetConditionMarketOnly(true);


        Misc.makeImportant(planet,"HSI_Skye");
        // Storing the planet here lets getPlanet skip generation on every later call.
        Global.getSector().getMemoryWithoutUpdate().set(HSI_TC1_PLANET,planet);


        // 准备残骸
        ShipRecoverySpecial.PerShipData ship = new ShipRecoverySpecial.PerShipData(Global.getSettings().createEmptyVariant("invictus_hull_HSI", Global.getSettings().getHullSpec("invictus")).getHullVariantId(), ShipRecoverySpecial.ShipCondition.WRECKED, 0.5f);
        DerelictShipEntityPlugin.DerelictShipData params = new DerelictShipEntityPlugin.DerelictShipData(ship, true);

        CustomCampaignEntityAPI knight = (CustomCampaignEntityAPI) BaseThemeGenerator.addSalvageEntity(random, planet.getContainingLocation(), Entities.WRECK,
                                                                                                       Factions.NEUTRAL, params);
        Global.getSector().getMemoryWithoutUpdate().set(HSI_TC1_KNIGHT,knight);
        knight.setDiscoverable(true);
        knight.getMemoryWithoutUpdate().set("$canNotSalvage", true);
        // The orbit radius is 200 to 300, and the period is the radius over 10 to 15, so a radius
        // of 250 at speed 12.5 gives 20 days.
        float orbitRadius = 200 + random.nextFloat() * 100;
        float orbitDays = orbitRadius / (10f + random.nextFloat() * 5);
        knight.setCircularOrbit(planet, random.nextFloat() * 360, orbitRadius, orbitDays);
        knight.getMemoryWithoutUpdate().set("$HSI_TC1_MeetTheKnight", true); //让Rule知道它存在

        Misc.makeImportant(knight,"HSI_TC1_MeetTheKnight");

        // 准备残骸
        int numShips = random.nextInt(12) + 3;

        // The bands are numShips + 5 radii of 140, 160, 180 and so on, weighted (i+1)^2, which
        // favors outer bands. With 3 ships there are 8 bands from 140 to 280, and 280 weighs 64
        // against 1 for 140.
        WeightedRandomPicker<Float> bands = new WeightedRandomPicker<>(random);
        for (int i = 0; i < numShips + 5; i++) {
            bands.add(140 + i * 20f, (i + 1) * (i + 1));
        }

        for (int i = 0; i < numShips; i++) {
            // pickAndRemove keeps each wreck on its own radius, and the five spare bands mean the
            // picker never empties inside this loop.
            float radius = bands.pickAndRemove();

            DerelictShipEntityPlugin.DerelictShipData param = DerelictShipEntityPlugin.createRandom("luddic_church", null, random,
                    DerelictShipEntityPlugin.getDefaultSModProb());
            // createRandom may return null, in which case that band is used up with no wreck, so
            // fewer than numShips wrecks can appear.
            if (param != null) {
                CustomCampaignEntityAPI entity = (CustomCampaignEntityAPI) BaseThemeGenerator.addSalvageEntity(random, knight.getContainingLocation(),
                        Entities.WRECK, Factions.NEUTRAL, param);
                entity.setDiscoverable(true);
                // The period is the radius over 5 to 15, so a radius of 200 at speed 10 gives 20
                // days around the central wreck.
                float orbitDay = radius / (5f + random.nextFloat() * 10f);
                entity.setCircularOrbit(knight, random.nextFloat() * 360, radius, orbitDay);
            }
        }
    }

    /**
     * Generation runs lazily on the first call, and the second memory check returns null when
     * generate found no system.
     */
    public static PlanetAPI getPlanet(){
        if(Global.getSector().getMemoryWithoutUpdate().contains(HSI_TC1_PLANET))
            return ((PlanetAPI) Global.getSector().getMemoryWithoutUpdate().get(HSI_TC1_PLANET));
        generate();
            if(Global.getSector().getMemoryWithoutUpdate().contains(HSI_TC1_PLANET))
                return ((PlanetAPI) Global.getSector().getMemoryWithoutUpdate().get(HSI_TC1_PLANET));

        return null;
    }

    /**
     * Unlike getPlanet, this never triggers generation.
     */
    public static SectorEntityToken getKnight(){
        if(Global.getSector().getMemoryWithoutUpdate().contains(HSI_TC1_KNIGHT))
            return ((SectorEntityToken) Global.getSector().getMemoryWithoutUpdate().get(HSI_TC1_KNIGHT));
        return null;
    }
}
