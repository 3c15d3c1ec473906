/*
 * Draws animated chains of light lines around a ship in combat. Each HSIKnightLine grows a chain
 * of drifting nodes, each with its own lifetime. Every node also adds a glow particle to one
 * particle control data, shared through a single flare sprite kept in the combat engine's custom
 * data. The renderer object starts one line when constructed and adds another each time lineTimer
 * elapses. advance moves and prunes the lines, render joins each line's nodes into a fading line
 * strip, and the object expires once the ship is no longer alive.
 */
package org.soltelix.HaloDynamics.scripts.HSIRenderer;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.boxutil.base.SimpleParticleControlData;
import org.boxutil.manager.CombatRenderingManager;
import org.boxutil.units.standard.entity.SpriteEntity;
import org.lazywizard.lazylib.MathUtils;
import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

public class HSIKnightLinesObject extends HSIBaseCombatRendererObject {
    private ShipAPI ship;
    /**
     * A point that drifts at a fixed velocity; the location and velocity vectors passed to the
     * constructor are stored by reference, not copied.
     */
    public static class HSIKnightLineNode {
        private Vector2f location;
        private Vector2f velocity;

        public HSIKnightLineNode(Vector2f loc, Vector2f vel) {
            location = loc;
            velocity = vel;
        }

        /**
         * Moves the stored location in place by velocity times the elapsed seconds; for example,
         * velocity (30, 0) over 0.5 s shifts it 15 units along x.
         */
        public void advance(float amount) {
            Vector2f.add(location, (Vector2f) new Vector2f(velocity).scale(amount), location);
        }

        /**
         * Both getters return copies, so only advance changes a node.
         */
        public Vector2f getVelocity() {
            return new Vector2f(velocity);
        }

        public Vector2f getLocation() {
            return new Vector2f(location);
        }

    }

    /**
     * A chain of nodes. Each new node is placed at a random point 45 to 90 units from the previous
     * one, gets a random velocity of 25 to 40 units per second, and has a lifetime tracked in
     * nodes.
     */
    public static class HSIKnightLine
    {
        private TimeoutTracker<HSIKnightLineNode> nodes = new TimeoutTracker<>();
        private IntervalUtil timer = new IntervalUtil(0.6f, 0.9f);
        private Random r = new Random();
        private SpriteEntity flare = null;
        /**
         * Nodes still to be created, 7 to 11 at the start; the constructor uses two, leaving 5 to
         * 9 for advance.
         */
        private int ToGenerate = r.nextInt(7, 12);

        private SimpleParticleControlData controlData;

        public HSIKnightLine(Vector2f start, Vector2f startVel, SpriteEntity flare, SimpleParticleControlData controlData)
        {
            this.controlData = controlData;
            this.flare = flare;
            float life = r.nextFloat(3f, 4.0f);
            nodes.add(new HSIKnightLineNode(start, startVel), life);
            // The last three arguments split the node's life into 15%, 70% and 25% portions, so
            // the particle's timings add up to the node's lifetime.
            controlData.addParticle(start, 90.0f, 0.0f, startVel, new Vector2f(1f, 1f), new Vector2f(0f, 0f), _CORE, _FRINGE, life * 0.15f, life * 0.7f, life * 0.25f);
            ToGenerate--;

            life = r.nextFloat(2.8f, 3.9f);
            Vector2f loc = Misc.getPointWithinRadiusUniform(start, 45f, 90f, r);
            Vector2f vel = Misc.getPointWithinRadiusUniform(new Vector2f(), 25f, 40f, r);
            nodes.add(new HSIKnightLineNode(loc, vel), life);
            controlData.addParticle(loc, 90.0f, 0.0f, vel, new Vector2f(1f, 1f), new Vector2f(0f, 0f), _CORE, _FRINGE, life * 0.15f, life * 0.7f, life * 0.25f);
            ToGenerate--;
        }

        public void advance(float amount)
        {
            // Node lifetimes are ticked first, then the remaining nodes are moved.
            nodes.advance(amount);
            for (HSIKnightLineNode n : nodes.getItems())
            {
                n.advance(amount);
            }

            timer.advance(amount);
            if (nodes.getItems().size() <= 1) {//强制一次生成作为初始连线动画(力大砖飞)
                timer.forceIntervalElapsed();
            }
            // At most one node is added per advance, and only while ToGenerate is positive; once
            // it reaches zero the chain only drifts and fades.
            if ((nodes.getItems().size() == 1 || timer.intervalElapsed()) && ToGenerate > 0)
            {
                // The new node is anchored to the last item in the tracker's list.
                Vector2f loc = Misc.getPointWithinRadiusUniform(nodes.getItems().get(nodes.getItems().size() - 1).getLocation(), 45f, 90f, r);
                Vector2f vel = Misc.getPointWithinRadiusUniform(new Vector2f(), 25f, 40f, r);
                float life = r.nextFloat(2.4f, 3.5f);
                nodes.add(new HSIKnightLineNode(loc, vel), life);
                controlData.addParticle(loc, 90.0f, 0.0f, vel, new Vector2f(1f, 1f), new Vector2f(0f, 0f), _CORE, _FRINGE, life * 0.15f, life * 0.7f, life * 0.25f);
                ToGenerate--;
            }
        }

        /**
         * True once every node has been created, not once the nodes are gone; the outer object
         * also waits until the chain has at most one node.
         */
        public boolean shouldExpire() {return ToGenerate <= 0;}

    }

    public static final Color _CORE = new Color(117, 196, 255, 255);
    public static final Color _FRINGE = new Color(98, 136, 255, 255);

    private SpriteEntity flare = null;
    private List<HSIKnightLine> lines = new ArrayList<>();
    private IntervalUtil lineTimer = new IntervalUtil(1.5f, 2.5f);
    private Random random = new Random();
    /**
     * Replaced by the flare's existing control data when another instance has already created the
     * shared flare.
     */
    private SimpleParticleControlData controlData = new SimpleParticleControlData(10000, 8192f, -4000f, false);

    public HSIKnightLinesObject(ShipAPI ship) {
        super();
        this.ship = ship;
        // Only the first instance creates and registers the flare sprite; later instances find it
        // under the custom-data key and reuse it and its particle data, so all lines feed one
        // sprite.
        if (!Global.getCombatEngine().getCustomData().containsKey("HSI_Knight_Lines_Flare")) {
            flare = new SpriteEntity("graphics/fx/starburst_glow1.png");
            flare.getMaterialData().setColor(_CORE.getRed() / 255f, _CORE.getGreen() / 255f, _CORE.getBlue() / 255f, _CORE.getAlpha() / 255f);
            flare.setBaseSizePerTiles(40f, 40f);
            flare.setGlobalTimer(0f, 8192f, 2f);
            flare.setLayer(CombatEngineLayers.ABOVE_PARTICLES);
            flare.setAdditiveBlend();

            Global.getCombatEngine().getCustomData().put("HSI_Knight_Lines_Flare", flare);
            CombatRenderingManager.addEntity((byte) 1, flare);
            flare.setControlData(controlData);
        }
        else {
            flare = (SpriteEntity) Global.getCombatEngine().getCustomData().get("HSI_Knight_Lines_Flare");
            controlData = (SimpleParticleControlData) flare.getControlData();
        }
        setLayer(CombatEngineLayers.ABOVE_PARTICLES);

        // Starts the timer with 2 seconds already counted against its 1.5 to 2.5 s interval, so
        // the second line follows after at most about 0.5 s more.
        lineTimer.setElapsed(2f);

        // The first line starts 0.2 to 1.1 collision radii from the ship's center; later lines use
        // 0.2 to 0.4.
        lines.add(new HSIKnightLine(Misc.getPointWithinRadiusUniform(ship.getLocation(), ship.getCollisionRadius() * 0.2f, ship.getCollisionRadius() * 1.1f, random), Misc.getPointWithinRadiusUniform(new Vector2f(), 25f, 50f, random), flare, controlData));

    }

    @Override
    public void advance(float amount) {
        // A line is removed only when it has nothing left to generate and has at most one node
        // left.
        for (Iterator<HSIKnightLine> iter = lines.iterator(); iter.hasNext(); ) {
            HSIKnightLine line = iter.next();
            line.advance(amount);
            if (line.shouldExpire())
                if (line.nodes.getItems().size() <= 1)
                    iter.remove();
        }

        lineTimer.advance(amount);
        if (lineTimer.intervalElapsed())
        {
            lines.add(new HSIKnightLine(Misc.getPointWithinRadiusUniform(ship.getLocation(), ship.getCollisionRadius() * 0.2f, ship.getCollisionRadius() * 0.4f, random), Misc.getPointWithinRadiusUniform(new Vector2f(), 25f, 50f, random), flare, controlData));
        }

    }

    @Override
    public void render() {
        for (HSIKnightLine line : lines)
        {
            // A line strip needs at least two vertices, so lines with one node or none are
            // skipped.
            if (line.nodes.getItems().size() <= 1) {
                continue;
            }

            // Attributes and the matrix are pushed and popped for each line, so the width and
            // blend changes stay inside this draw.
            glPushAttrib(GL_ALL_ATTRIB_BITS);
            glPushMatrix();
            glDisable(GL_TEXTURE_2D);
            glEnable(GL_BLEND);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            glLineWidth(8f);
            glBegin(GL_LINE_STRIP);
            for (HSIKnightLineNode n : line.nodes.getItems())
            {
                // Nodes fade out over their last 0.5 s and peak at 80% alpha; for example, 0.25 s
                // remaining gives 0.5 × 0.8 = 0.4, an alpha byte of 255 × 0.4 = 102.
                float alpha = MathUtils.clamp(line.nodes.getRemaining(n) / 0.5f, 0f, 1f) * 0.8f;
                glColor4ub((byte) _CORE.getRed(), (byte) _CORE.getGreen(), (byte) _CORE.getBlue(), (byte) (_CORE.getAlpha() * alpha));
                glVertex2f(n.getLocation().getX(), n.getLocation().getY());
            }
            glEnd();
            glPopMatrix();
            glPopAttrib();
        }

    }

    @Override
    public boolean isExpired() { return !ship.isAlive(); }

    @Override
    public boolean shouldRender() {
        return true;
    }
}
