/*
 * Collects projectiles that may hit a ship and caches the result for one engine moment. A scan
 * keeps projectiles whose owner differs from the ship's, that lie within collision radius plus
 * 1000 units, and whose facing ray crosses a circle of collision radius plus 100 around the ship.
 * Each kept projectile gets a threat of distance times damage, and the list is sorted by ascending
 * threat. generateADSData stores the snapshot in the ship's custom data under KEY and returns it
 * again while its timestamp equals the current total elapsed time, so callers in the same frame
 * share one scan.
 */
package org.soltelix.HaloDynamics.weapons.scripts;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.DamagingProjectileAPI;
import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.boxutil.util.CalculateUtil;
import org.lazywizard.lazylib.MathUtils;

public class HWIADSData {
    /**
     * Total elapsed engine time at which the scan was taken; it decides whether the cached copy is
     * reused.
     */
    protected final float _TIMESTAMP;

    public static final String KEY = "HWI_ADS_DATA";

    public static class HWIADSDataUnit{
        public DamagingProjectileAPI proj;
        public float threat;

        public HWIADSDataUnit( DamagingProjectileAPI proj, float threat ){
            this.proj = proj;
            this.threat = threat;
        }
    }

    public HWIADSData(float engineTime){
        this._TIMESTAMP = engineTime;
    }

    public List<HWIADSDataUnit> dataUnits = new ArrayList<>();

    public static HWIADSData generateADSData(ShipAPI ship, CombatEngineAPI engine){
        if(ship.getCustomData() != null && ship.getCustomData().containsKey(KEY)){
            // Exact float comparison: any other elapsed time triggers a fresh scan that replaces
            // the stored entry.
            if(((HWIADSData)ship.getCustomData().get(KEY)).getTimestamp() == getTime(engine)){
                return (HWIADSData)ship.getCustomData().get(KEY);
            }else{
                ship.removeCustomData(KEY);
                HWIADSData data = scanADSData(ship, engine);
                ship.setCustomData(KEY, data);
                return data;
            }
        }else{
            HWIADSData data = scanADSData(ship, engine);
            ship.setCustomData(KEY, data);
            return data;
        }
    }

    public static HWIADSData scanADSData(ShipAPI ship, CombatEngineAPI engine){
        HWIADSData data = new HWIADSData(getTime(engine));
        int owner = ship.getOwner();
        for(DamagingProjectileAPI proj : engine.getProjectiles()){
            if(proj.getOwner() == owner) continue;
            float disSq = MathUtils.getDistanceSquared(proj.getLocation(), ship.getLocation());
            // Compares squared distances to avoid a square root; a radius of 200 gives a cutoff of
            // 1200 units, or 1,440,000 squared.
            if(disSq >= (ship.getCollisionRadius() + 1000F)*(ship.getCollisionRadius() + 1000F)) continue;
            if(CalculateUtil.checkIntersectionRayCircle(proj.getLocation(), proj.getFacing(), ship.getLocation(), ship.getCollisionRadius() + 100F)){
                // Threat grows with both distance and damage: a 100-damage projectile 500 units
                // away scores 50,000.
                data.dataUnits.add(new HWIADSDataUnit(proj, (float) (Math.sqrt(disSq)*proj.getDamage().getDamage())));
            }
        }

        data.dataUnits.sort(new Comparator<HWIADSDataUnit>() {
            @Override
            public int compare(HWIADSDataUnit o1, HWIADSDataUnit o2) {
                // The sign of the difference orders the units by ascending threat, lowest first.
                return (int) Math.signum(o1.threat - o2.threat);
            }
        });

        return data;
    }

    public static float getTime(CombatEngineAPI engine){
        return engine.getTotalElapsedTime(false);
    }

    public float getTimestamp() {
        return _TIMESTAMP;
    }
}
