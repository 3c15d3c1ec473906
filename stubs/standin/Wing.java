// Stand-in game's fighter wing (FighterWingAPI, its spec): members, leader, carrier, bay, role and range as kept values.
package standin;

import com.fs.starfarer.api.combat.FighterLaunchBayAPI;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.loading.FighterWingSpecAPI;
import com.fs.starfarer.api.loading.WingRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Wing implements FighterWingAPI {
    public static class Spec implements FighterWingSpecAPI {
        public float attackRunRange = 800f;
        public final Set<String> tags = new LinkedHashSet<>();
        public float getAttackRunRange() { return attackRunRange; }
        public boolean hasTag(String tag) { return tags.contains(tag); }
    }

    public final List<ShipAPI> members = new ArrayList<>();
    public final Set<ShipAPI> returning = new HashSet<>();
    public ShipAPI sourceShip;
    public FighterLaunchBayAPI source;
    public Spec spec = new Spec();
    public WingRole role = WingRole.FIGHTER;
    public float range = 4000f;

    public Wing(ShipAPI sourceShip, FighterLaunchBayAPI source) { this.sourceShip = sourceShip; this.source = source; }

    public ShipAPI getLeader() { return members.isEmpty() ? null : members.get(0); }
    public boolean isLeader(ShipAPI ship) { return ship != null && ship == getLeader(); }
    public boolean isReturning(ShipAPI ship) { return returning.contains(ship); }
    /**
     * Only adds the ship to the returning set, so isReturning reports it, but the fighter gets no
     * order to fly back, unlike the game, where this sends it home to its carrier.
     */
    public void orderReturn(ShipAPI ship) { returning.add(ship); }
    public List<ShipAPI> getWingMembers() { return members; }
    public ShipAPI getSourceShip() { return sourceShip; }
    public FighterLaunchBayAPI getSource() { return source; }
    public FighterWingSpecAPI getSpec() { return spec; }
    public WingRole getRole() { return role; }
    public float getRange() { return range; }
}
