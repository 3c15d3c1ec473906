/*
 * Fleet interaction dialog built on HSISAFID that steers the player straight into combat. Before
 * combat, the only option is a localized fight choice mapped to CONTINUE_INTO_BATTLE. The
 * engagement choice adds one localized option mapped to CLEAN_DISENGAGE.
 */
package org.soltelix.HaloDynamics.campaign;

import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl;
import com.fs.starfarer.api.impl.campaign.rulecmd.HSISAFID;

import org.soltelix.HaloDynamics.kit.HSII18nUtil;

public class HSIForceCombat extends HSISAFID {
    protected boolean shownTooLargeToRetreatMessage = true;

    public HSIForceCombat() {
        // Passes null FIDConfig params to the other constructor.
        this(null);
    }

    public HSIForceCombat(FIDConfig params) {
        super(params);
    }

    protected void updatePreCombat() {
        // Clearing first makes continuing into battle the only pre-combat choice.
        this.options.clearOptions();
        this.options.addOption(HSII18nUtil.getCampaignString("HSITC0FightOption"), FleetInteractionDialogPluginImpl.OptionId.CONTINUE_INTO_BATTLE, null);
    }

    protected void updateEngagementChoice(boolean withText) {
        // `withText` is not read, and existing options are kept; one more is added.
        this.options.addOption(HSII18nUtil.getCampaignString("HSITC0FightEngagement"), FleetInteractionDialogPluginImpl.OptionId.CLEAN_DISENGAGE, null);
    }

}
