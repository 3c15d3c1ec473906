/*
 * Combat renderer object with only a no-argument constructor, inheriting everything else from
 * HSIBaseCombatRendererObject.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

public class HSIKnightSwordObject extends HSIBaseCombatRendererObject {
    public HSIKnightSwordObject() {
        super();
    }
}
