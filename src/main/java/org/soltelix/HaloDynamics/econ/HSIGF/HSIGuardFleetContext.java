/*
 * Fleet encounter context that inherits all behaviour from the standard one.
 */
package org.soltelix.HaloDynamics.econ.HSIGF;

import com.fs.starfarer.api.impl.campaign.FleetEncounterContext;

public class HSIGuardFleetContext extends FleetEncounterContext {
}
