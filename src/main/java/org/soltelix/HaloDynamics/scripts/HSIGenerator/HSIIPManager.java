/*
 * Looks up the sector's important person with the id "HSI_TheCommisioner" and returns it as the
 * director.
 */
package org.soltelix.HaloDynamics.scripts.HSIGenerator;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.characters.PersonAPI;

public class HSIIPManager {
    public static PersonAPI getDirector() {
        return Global.getSector().getImportantPeople().getPerson("HSI_TheCommisioner");
    }
}
