// Stand-in for the game's ShipAPI: the members the mod calls.
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import org.lwjgl.util.vector.Vector2f;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public interface ShipAPI extends CombatEntityAPI {
    /**
     * The game's HullSize also has DEFAULT ahead of FIGHTER, so ordinals here are one lower.
     */
    enum HullSize { FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP }

    String getId();
    String getName();
    HullSize getHullSize();
    void setHullSize(HullSize hullSize);
    ShipHullSpecAPI getHullSpec();
    ShipVariantAPI getVariant();
    MutableShipStatsAPI getMutableStats();
    FleetMemberAPI getFleetMember();
    PersonAPI getCaptain();
    int getOriginalOwner();
    boolean isAlly();
    void setAlly(boolean ally);
    void setOriginalOwner(int owner);
    Map<String, Object> getCustomData();
    void setCustomData(String key, Object data);
    void removeCustomData(String key);
    BoundsAPI getExactBounds();

    boolean isAlive();
    boolean isHulk();
    boolean isFighter();
    boolean isFrigate();
    boolean isStation();
    boolean isStationModule();
    boolean isShipWithModules();
    List<ShipAPI> getChildModulesCopy();
    boolean isTargetable();
    boolean isPhased();
    void setPhased(boolean phased);
    void setDrone(boolean drone);
    void setRetreating(boolean retreating, boolean direct);
    void setMaxHitpoints(float maxHitpoints);
    float getHullLevel();

    float getCurrFlux();
    float getMaxFlux();
    float getFluxLevel();
    float getHardFluxLevel();
    FluxTrackerAPI getFluxTracker();
    float getPeakTimeRemaining();
    float getMaxSpeed();
    float getMaxSpeedWithoutBoost();
    float getMaxTurnRate();
    ShipEngineControllerAPI getEngineController();
    ArmorGridAPI getArmorGrid();
    void syncWithArmorGridState();
    Vector2f getShieldCenterEvenIfNoShield();
    float getShieldRadiusEvenIfNoShield();
    ShieldAPI getShield();
    ShipSystemAPI getSystem();
    ShipSystemAPI getPhaseCloak();
    void useSystem();
    void setShipSystemDisabled(boolean disabled);
    void turnOnTravelDrive();
    void turnOnTravelDrive(float dur);
    void turnOffTravelDrive();

    List<WeaponAPI> getAllWeapons();
    List<WeaponAPI> getUsableWeapons();
    List<WeaponGroupAPI> getWeaponGroupsCopy();
    WeaponGroupAPI getWeaponGroupFor(WeaponAPI weapon);
    List<FighterWingAPI> getAllWings();
    FighterWingAPI getWing();
    boolean isPullBackFighters();
    void setPullBackFighters(boolean pullBackFighters);
    boolean isLanding();
    boolean isFinishedLanding();
    void beginLandingAnimation(ShipAPI target);

    ShipAIPlugin getAI();
    ShipAIPlugin getShipAI();
    void setShipAI(ShipAIPlugin ai);
    ShipwideAIFlags getAIFlags();
    ShipAPI getShipTarget();
    Vector2f getMouseTarget();
    boolean areAnyEnemiesInRange();
    boolean areSignificantEnemiesInRange();
    void giveCommand(ShipCommand command, Object param, int groupNumber);
    void blockCommandForOneFrame(ShipCommand command);

    void addListener(Object listener);
    void removeListener(Object listener);
    boolean hasListenerOfClass(Class<?> c);
    <T> List<T> getListeners(Class<T> c);

    SpriteAPI getSpriteAPI();
    void setAlphaMult(float alphaMult);
    void setExtraAlphaMult2(float extraAlphaMult2);
    void setJitter(Object source, Color color, float intensity, int copies, float minRange, float range);
    void setJitterUnder(Object source, Color color, float intensity, int copies, float minRange, float range);
    void setFluxVentTextureSheet(String textureId);
    void addAfterimage(Color color, float locX, float locY, float velX, float velY, float maxJitter, float in, float dur, float out, boolean additive, boolean combineWithSpriteColor, boolean aboveShip);
}
