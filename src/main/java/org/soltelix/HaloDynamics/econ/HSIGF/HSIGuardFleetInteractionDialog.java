/*
 * Fleet dialog plugin that passes null to its parent, then installs an HSIGuardFleetContext as its
 * context.
 */
package org.soltelix.HaloDynamics.econ.HSIGF;

import com.fs.starfarer.api.impl.campaign.FleetInteractionDialogPluginImpl;

public class HSIGuardFleetInteractionDialog extends FleetInteractionDialogPluginImpl {
    public HSIGuardFleetInteractionDialog(){
        super(null);
        this.context=new HSIGuardFleetContext();
    }
}
