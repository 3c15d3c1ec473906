/*
 * Fleet interaction dialog plugin that hands its config to the standard implementation unchanged.
 */
package com.fs.starfarer.api.impl.campaign.rulecmd;

import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl;

public class HSISAFID extends FleetInteractionDialogPluginImpl {
    public HSISAFID(FIDConfig params) {
        super(params);
    }
}
