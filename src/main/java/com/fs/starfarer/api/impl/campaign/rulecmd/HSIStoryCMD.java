/*
 * A rule command that picks a story action or check from its first token and returns a boolean as
 * the rule's outcome. Some cases move a person into or out of a market's people list, and one
 * creates and accepts a travel mission intel. Others test whether a blockade intel exists, or
 * compare a person's relation with the player against a percentage threshold. Unknown commands,
 * and most failed lookups, end in false.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.campaign.intel.group.PerseanLeagueBlockade;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

import org.soltelix.HaloDynamics.campaign.HSIExpectedReality.HSIExpectedRealityTravelMissionIntel;
import org.soltelix.HaloDynamics.scripts.HSIGenerator.HSIIPManager;

public class HSIStoryCMD extends BaseCommandPlugin
{
    @Override
    public boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap) {
        // Every case needs at least this token, and checkRep also reads indices 1 to 3. A missing
        // token throws before any case runs.
        String command = params.get(0).getString(memoryMap);

        switch (command)
        {
            // Returns true even when the market does not exist, so the rule treats this as done
            // either way.
            case "removeDirectorToSpaceBridge":
                if(Global.getSector().getEconomy().getMarket("HSI_SpaceBridge_Market") != null) {
                    Global.getSector().getEconomy().getMarket("HSI_SpaceBridge_Market").removePerson(Global.getSector().getImportantPeople().getPerson("HSI_TheCommisioner"));
                }
                return true;
            case "addDirectorToSpaceBridge":
                // The contains check keeps repeated firings from adding the person to the market a
                // second time.
                if(Global.getSector().getEconomy().getMarket("HSI_SpaceBridge_Market") != null && !Global.getSector().getEconomy().getMarket("HSI_SpaceBridge_Market").getPeopleCopy().contains(Global.getSector().getImportantPeople().getPerson("HSI_TheCommisioner"))) {
                    Global.getSector().getEconomy().getMarket("HSI_SpaceBridge_Market").addPerson(Global.getSector().getImportantPeople().getPerson("HSI_TheCommisioner"));
                }
                return true;
            case "isPLBlockadeOnGoing":
                return PerseanLeagueBlockade.get() != null;
            case "beginChap2Travel":
                HSIExpectedRealityTravelMissionIntel mission = new HSIExpectedRealityTravelMissionIntel();
                // If mission creation aborts, the case returns false before accept is called, so
                // no half-built mission is ever accepted.
                mission.createAndAbortIfFailed(null,false);
                if (mission.isMissionCreationAborted()) return false;
                mission.accept(null,null);
                return true;

            case "checkRep":
                String id = params.get(1).getString(memoryMap);
                String compare = params.get(2).getString(memoryMap);
                // The threshold is given in percent and divided by 100 before comparing. For
                // example, 50 with "LE" tests relation >= 0.5.
                float threshold = params.get(3).getFloat(memoryMap);
                if (Global.getSector().getImportantPeople().getPerson(id) != null)
                {
                    PersonAPI person = Global.getSector().getImportantPeople().getPerson(id);
                    // L and S are strict greater and less, and LE and SE include equality. Any
                    // other code leaves the inner switch and reaches the false below.
                    switch (compare)
                    {
                        case "L":
                            return person.getRelToPlayer().getRel() > threshold/100;
                        case "S":
                            return person.getRelToPlayer().getRel() < threshold/100;
                        case "LE":
                            return person.getRelToPlayer().getRel() >= threshold/100;
                        case "SE":
                            return person.getRelToPlayer().getRel() <= threshold/100;
                    }
                }
                return false;

            case "addDirectorTo":
                String targetMarket = params.get(1).getString(memoryMap);
                MarketAPI market = Global.getSector().getEconomy().getMarket(targetMarket);

                if (market == null) return false;

                PersonAPI director = HSIIPManager.getDirector();
                if (director == null) return false;

                // The person is added to the market first and then made its admin.
                market.addPerson(director);
                market.setAdmin(director);
                return true;

            case "removeDirectorFrom":
                // These reuse the targetMarket and market variables declared in the previous case,
                // since all cases share the switch's single block.
                targetMarket = params.get(1).getString(memoryMap);
                market = Global.getSector().getEconomy().getMarket(targetMarket);

                if(market == null) return false;

                PersonAPI toRemove = null;
                // Matching is by id on a copy of the list. If several entries share the id, the
                // last one found is removed.
                for(PersonAPI person : market.getPeopleCopy())
                {
                    if (person.getId().equals("HSI_TheCommisioner")) toRemove = person;
                }

                if(toRemove == null) return false;

                market.removePerson(toRemove);
                return true;

        }
        return false;
    }
}
