/*
 * Defines a hub mission that sends the player to Kazeron's star system. Success and failure stages
 * are registered in create. Two success stages are reached when rules set global flags, and the
 * failure stage is reached when the time limit runs out. create must succeed before anything else
 * runs, because it fills the kazeron and system fields that the other methods read.
 * updateInteractionDataImpl gives dialogue rules the stage name, the system names and the distance
 * to Kazeron. The description, next-step and title methods each choose a localized string by the
 * current stage.
 */
package org.soltelix.HaloDynamics.campaign.HSIExpectedReality;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.missions.hub.HubMissionWithSearch;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;

public class HSIExpectedRealityTravelMissionIntel
        extends HubMissionWithSearch
{
    /**
     * SAVED_END and PERSEAN_CRISIS_END are registered as success stages and OUT_TIME_END as the
     * failure stage in create.
     */
    public static enum Stage {
        MISSION_START,
        OUT_TIME_END,
        SAVED_END,
        PERSEAN_CRISIS_END,
    }


    /**
     * Days the player has to reach Kazeron before setTimeLimit moves the mission to OUT_TIME_END.
     */
    public static float MISSION_DAYS = 30f;

    /**
     * Kazeron's primary entity, set in create and used both for the important marker and for the
     * distance sent to rules.
     */
    protected SectorEntityToken kazeron;
    protected boolean create(MarketAPI createdAt, boolean barEvent) {
        setStartingStage(Stage.MISSION_START);
        addSuccessStages(Stage.SAVED_END);
        addSuccessStages(Stage.PERSEAN_CRISIS_END);
        addFailureStages(Stage.OUT_TIME_END);
        // If the global reference cannot be set, create returns false and the Kazeron lookup below
        // never happens.
        if (!setGlobalReference("$HSIExpectedRealityTravel_ref")) {
            return false;
        }
        // Kazeron is found by market id, and if no such market exists create fails rather than
        // leaving kazeron null for later methods.
        MarketAPI kazeron_market = Global.getSector().getEconomy().getMarket("kazeron");
        if(kazeron_market == null)
        {
            return false;
        }
        kazeron = kazeron_market.getPrimaryEntity();

        system = kazeron.getStarSystem();

        makeImportant(kazeron, "$HSITC2Visit", Stage.MISSION_START);

        // When rules set one of these global flags, the mission moves to the matching stage, so
        // the two success flags lead to different end stages.
        setStageOnGlobalFlag(Stage.OUT_TIME_END, "$HSITC2FailedArriveOnTime");
        setStageOnGlobalFlag(Stage.SAVED_END, "$HSITC2Finished");
        setStageOnGlobalFlag(Stage.PERSEAN_CRISIS_END, "$HSITC2PerseanCrisisFinished");

        // With MISSION_DAYS at 30, the mission moves to OUT_TIME_END after 30 days unless one of
        // the flags above ends it first.
        setTimeLimit(Stage.OUT_TIME_END, MISSION_DAYS, system);
        return true;
    }

    /**
     * Assigned in create from kazeron's star system, so it stays null if create returned false
     * before that step.
     */
    protected StarSystemAPI system = null;

    @Override
    protected void updateInteractionDataImpl() {
        // The enum name, such as "MISSION_START", is what rules compare against, and it is written
        // only when a stage exists.
        if (getCurrentStage() != null) {
            set("$HSI_ExpectedRealityTravel_stage", ((Enum) getCurrentStage()).name());
        }
        set("$HSI_ExpectedRealityTravel_starName", system.getNameWithNoType());
        set("$HSI_ExpectedRealityTravel_systemName", system.getNameWithLowercaseTypeShort());
        set("$HSI_ExpectedRealityTravel_dist", getDistanceLY(kazeron));
    }

    @Override
    public void addDescriptionForNonEndStage(TooltipMakerAPI info, float width, float height) {
        float opad = 10f;
        Color h = Misc.getHighlightColor();


        // Each of the four stages maps to its own string key.
        if (currentStage == Stage.MISSION_START) {
            info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_NextStep"), opad);
        }
        else if (currentStage == Stage.SAVED_END) {
            info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_NextStep2"), opad);
        }
        else if (currentStage == Stage.OUT_TIME_END) {
            info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_NextStep3"), opad);
        }
        else if (currentStage == Stage.PERSEAN_CRISIS_END) {
            info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedReality_PerseanCrisis_End"), opad);
        }
    }

    @Override
    public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
        Color h = Misc.getHighlightColor();
        Color g = Misc.getGrayColor();
        float pad = 3f;
        float opad = 10f;
        // This goes through addDescriptionForCurrentStage, which prefers the base stage text and
        // otherwise falls back to the per-stage paragraphs.
        addDescriptionForCurrentStage(info, width, height);
        addBulletPoints(info, IntelInfoPlugin.ListInfoMode.IN_DESC);
    }

    @Override
    protected void advanceImpl(float amount) {
        super.advanceImpl(amount);
    }

    @Override
    public boolean addNextStepText(TooltipMakerAPI info, Color tc, float pad) {
        Color h = Misc.getHighlightColor();

        if (currentStage == Stage.MISSION_START) {
            // In MISSION_START the hint appears only while the player is inside Kazeron's system,
            // but true is returned either way.
            if (system != null && system.isCurrentLocation()) {
                info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_NextStep"), tc, pad);
            }
            return true;
        }
        else if (currentStage == Stage.SAVED_END) {
            info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_NextStep2"), tc, pad);
            return true;
        }
        else if (currentStage == Stage.OUT_TIME_END) {
            info.addPara(HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_NextStep3"), tc, pad);
            return true;
        }
        // PERSEAN_CRISIS_END reaches here, so the method reports that no next-step text was added.
        return false;
    }

    @Override
    public String getBaseName() {
        // Once either success stage is reached, the title comes from a different string key.
        if(currentStage.equals(Stage.SAVED_END) || currentStage.equals(Stage.PERSEAN_CRISIS_END))
        {
            return HSII18nUtil.getCampaignString("HSI_ExpectedRealityMission_Name");
        }
        return HSII18nUtil.getCampaignString("HSI_ExpectedRealityTravelMission_Name");
    }

    @Override
    public void addDescriptionForCurrentStage(TooltipMakerAPI info, float width, float height) {
        float opad = 10f;

        // When the base class has no description text for the stage, the per-stage paragraphs from
        // addDescriptionForNonEndStage are used.
        String text = getStageDescriptionText();
        if (text != null) {
            info.addPara(text, opad);
        } else {
            addDescriptionForNonEndStage(info, width, height);
        }
    }

    @Override
    public String getIcon() {
        // The icon is the crest of the faction with id "HSI", looked up on every call.
        return Global.getSector().getFaction("HSI").getCrest();
    }
}
