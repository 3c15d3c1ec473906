/*
 * Creates a system with no central star in which three blue-giant bodies and one water world move
 * under a hand-rolled gravity step instead of fixed orbits. Generation sets each body's location,
 * clears its orbit and stores the giants' starting velocities in custom data under
 * HSI_Trinity_Velocity. A per-frame script that never finishes then goes planet by planet: it sums
 * inverse-square pulls from all the others, adds them to the stored velocity in place and moves
 * the planet. For Trinity_P_1 it also derives an equilibrium temperature from the other bodies'
 * radiation and resets its cold or hot market condition.
 */
package org.soltelix.HaloDynamics.scripts.HSIGenerator.HSI_system;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SectorGeneratorPlugin;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.Random;

import org.lwjgl.util.vector.Vector2f;

public class HSITrinity implements SectorGeneratorPlugin {

    public void generate(SectorAPI sector) {
        //initialize
        StarSystemAPI system = sector.createStarSystem("HSI_FF_Trinity");
        // Places the system at a random point between 55000 and 70000 units from the sector
        // origin.
        system.getLocation().set(Misc.getPointWithinRadiusUniform(new Vector2f(), 55000, 70000, new Random()));
        system.setBackgroundTextureFilename("graphics/backgrounds/hyperspace1.jpg");


        SectorEntityToken center = system.initNonStarCenter();
        system.setCenter(center);
        //The three planets
        //星球本身全部使用巨型蓝色恒星
        PlanetAPI trinity1 = system.addPlanet("Trinity1", null, "Trinity I", "star_blue_giant", 30, 375, 12000, 120);
        system.addCorona(trinity1, 500, 1f, 0.2f, 1f);
        trinity1.setLocation(500f, 1000f);
        // The script adds acceleration to this stored vector in place each frame.
        trinity1.getCustomData().put("HSI_Trinity_Velocity",new Vector2f(0,500));
        trinity1.setOrbit(null);

        PlanetAPI trinity2 = system.addPlanet("Trinity2", null, "Trinity II", "star_blue_giant", 30, 300, 10000, 95);
        system.addCorona(trinity2, 450, 1f, 0.2f, 1f);
        trinity2.setLocation(7700f, -7700f);
        trinity2.getCustomData().put("HSI_Trinity_Velocity",new Vector2f(500,-500));
        trinity2.setOrbit(null);

        PlanetAPI trinity3 = system.addPlanet("Trinity3", null, "Trinity III", "star_blue_giant", 30, 340, 18000, 175);
        system.addCorona(trinity3, 325, 1f, 0.2f, 1f);
        trinity3.setLocation(-14250f, 1756f);
        trinity3.getCustomData().put("HSI_Trinity_Velocity",new Vector2f(800,765));
        trinity3.setOrbit(null);

        //add script which moves the planets under their mutual gravity
        sector.addScript(new HSITrinitySystemScript(system, sector));

        //add pearl
        PlanetAPI trinity_p_1 = system.addPlanet("Trinity_P_1", null, "Trinity Pearl", "water", 15, 300, 4000, 360);
        MarketAPI market = trinity_p_1.getMarket();
        // A condition-only market is created if none exists, because the script calls getMarket on
        // this planet every frame.
        if (market == null) {
            market = Global.getFactory().createMarket("market_" + trinity_p_1.getId(), trinity_p_1.getName(), 1);
            market.setPlanetConditionMarketOnly(true);
            market.setPrimaryEntity(trinity_p_1);
            market.setFactionId("neutral");
            trinity_p_1.setMarket(market);
        }
        market.addCondition("water");
        market.addCondition("no_atmosphere");
        market.addCondition("ore_ultrarich");
        trinity_p_1.setLocation(6250, 8820);
        trinity_p_1.setOrbit(null);



        system.autogenerateHyperspaceJumpPoints();
    }


    /**
     * Moves every planet in the system each frame, and does not run while the game is paused.
     */
    public static class HSITrinitySystemScript implements EveryFrameScript {
        private StarSystemAPI system;
        private SectorAPI sector;
        private static final float G = 0.0066743f;
        private static final float albedo = 0.3f;
        private static final float emissivity = 1f;//发射率
        //stefan-boltzmann常数
        private static final float SIGMA = 0.000000056703744f;
        public HSITrinitySystemScript(StarSystemAPI system, SectorAPI sector){
            this.system = system;
            this.sector = sector;
        }
        @Override
        public boolean isDone() {
            return false;
        }

        @Override
        public boolean runWhilePaused() {
            return false;
        }

        @Override
        public void advance(float amount) {
            //every planet has a velocity in custom data
            //every frame, if the planet has no velocity yet, initialize a random one
            //add velocity to location
            for (PlanetAPI p : system.getPlanets()) {
                Vector2f acceleration = new Vector2f();
                //计算p在所有其他行星共同的引力影响下的运动方向
                //恒星辐射的热量总和
                float accumlatedRadiationHeat = 0;
                for (PlanetAPI o : system.getPlanets()) {
                    if (p.equals(o)) {
                        continue;
                    }
                    Vector2f dir = Misc.getUnitVector(p.getLocation(), o.getLocation());
                    // Squared distance is clamped to 1e-4 so that two coincident bodies do not
                    // cause a division by zero.
                    float distSq = Math.max(Vector2f.sub(o.getLocation(), p.getLocation(), null).lengthSquared(), 1e-4F);
                    float forceMag = G * getMass(o) / distSq;
                    dir.scale(forceMag);
                    Vector2f.add(acceleration, dir, acceleration);

                    if(p.getId().equals("Trinity_P_1")){
                        //辐射功率计算，按平方反比衰减
                        //这里的热量重大失真，倍率勉强能用，目前按1000算
                        float brightness = (float) (getMass(o) * 1000f / (4 * Math.PI * distSq));
                        accumlatedRadiationHeat += brightness;
                    }
                }
                if(p.getId().equals("Trinity_P_1")){
                    // A fraction 1 − albedo is absorbed, and dividing by 4 spreads the intercepted
                    // disc of light over the whole sphere.
                    float absorbedAvg = (1f - albedo) * accumlatedRadiationHeat/4f;
                    //斯特藩-玻尔兹曼定律求平衡温度
                    float T4 = absorbedAvg/(emissivity * SIGMA);
                    // For example, 1000 units of accumulated heat give 175 absorbed, T⁴ ≈ 3.09e9
                    // and T ≈ 236, which falls in the cold band.
                    float T = (float)Math.pow(T4,0.25f);
                    // All four temperature conditions are removed first so that at most one band
                    // remains; a temperature from 273.15 to 300 inclusive adds none.
                    if(p.hasCondition("cold")) p.getMarket().removeCondition("cold");
                    if(p.hasCondition("very_cold")) p.getMarket().removeCondition("very_cold");
                    if(p.getMarket().hasCondition("hot")) p.getMarket().removeCondition("hot");
                    if(p.getMarket().hasCondition("very_hot")) p.getMarket().removeCondition("very_hot");
                    if(T < 200){
                        p.getMarket().addCondition("very_cold");
                    } else if (T < 273.15f){
                        p.getMarket().addCondition("cold");
                    } else if (T > 300f && T <= 500f) {
                        p.getMarket().addCondition("hot");
                    } else if (T > 500f) {
                        p.getMarket().addCondition("very_hot");
                    }
                }


                if (!p.getCustomData().containsKey("HSI_Trinity_Velocity")) {
                    // A planet without a stored velocity, which among the bodies created here is
                    // only the pearl, starts at a random 0–50 in x and 0–500 in y.
                    Vector2f velocity = new Vector2f((float)Math.random() * 50,(float)Math.random() * 500);
                    // scale() changes the vector itself, so the acceleration is scaled by the
                    // frame time before it is added to the velocity.
                    Vector2f.add(velocity, (Vector2f) acceleration.scale(amount), velocity);
                    // Planets are updated one at a time, so bodies later in the list feel pulls
                    // from positions already moved this frame.
                    p.setLocation(p.getLocation().getX() + velocity.getX() * amount, p.getLocation().getY() + velocity.getY() * amount);
                    p.getCustomData().put("HSI_Trinity_Velocity", velocity);
                }
                else {
                    Vector2f velocity = (Vector2f) p.getCustomData().get("HSI_Trinity_Velocity");
                    // The stored vector is changed in place, and location then moves by the
                    // velocity times the frame time.
                    Vector2f.add(velocity, (Vector2f) acceleration.scale(amount), velocity);
                    p.setLocation(p.getLocation().getX() + velocity.getX() * amount, p.getLocation().getY() + velocity.getY() * amount);
                    p.getCustomData().put("HSI_Trinity_Velocity", velocity);
                }
                Global.getLogger(getClass()).info(p.getId() + " " + p.getLocation());
            }
        }

        /**
         * Computes the effective mass of a planet. This is a quick hack, and is in no way physically accurate.
         */
        protected static float getMass(PlanetAPI planet) {
            return 12 * planet.getRadius() * planet.getRadius() * planet.getRadius();
        }
    }
}
