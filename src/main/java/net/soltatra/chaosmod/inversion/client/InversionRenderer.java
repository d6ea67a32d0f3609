/*
 * Draws the machine's client-side visuals from the tag snapshot in machine.view: two liquid
 * columns sized by tank fill, a pulsing cube frame, beams from four emitters toward the center,
 * flowing markers along conduit routes, fill-level rings, and a three-plane ring burst when the
 * completed count changes. m_6922_ reads the tags and updates a per-entity Visual that smooths
 * power and tracks completions. It then calls tank, frame, line, route and ring, which all end in
 * fluidQuad or color writing vertices in a space offset by half a block and turned by the angle
 * rotation() gives for Front. Dust particles are spawned from world coordinates after the pose
 * work is done.
 */
package net.soltatra.chaosmod.inversion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.soltatra.chaosmod.inversion.InversionMachineEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class InversionRenderer implements BlockEntityRenderer<InversionMachineEntity> {
    private static final double TAU = Math.PI * 2.0;

    private static final ResourceLocation STELLAR = new ResourceLocation("chaosmod", "block/stellar_liquid_still");
    private static final ResourceLocation DARKLIGHT = new ResourceLocation("chaosmod", "block/darklight_liquid_still");
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(0.95f, 0.76f, 0.24f), 0.65f);
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.61f, 0.23f, 0.81f), 0.65f);

    /**
     * Animation state per machine, created on first render; weak keys let an entry go once nothing
     * else holds its entity.
     */
    private final Map<InversionMachineEntity, Visual> visuals = new WeakHashMap<>();

    @SuppressWarnings("unused")
    public InversionRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Returns true for every machine, whatever its state.
     */
    @Override
    public boolean m_5932_(InversionMachineEntity machine) {
        return true;
    }

    /**
     * 128 matches the camera cutoff that m_6922_ applies before drawing anything.
     */
    public int m_142163_() {
        return 128;
    }

    /**
     * Degrees for the Front value; "south", an empty string or any unknown value gives 0.
     */
    private static float rotation(String front) {
        return switch (front) {
            case "north" -> 180.0f;
            case "east" -> 90.0f;
            case "west" -> -90.0f;
            default -> 0.0f;
        };
    }

    @Override
    public void m_6922_(InversionMachineEntity machine, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level world = machine.m_58904_();
        if (world == null) {
            return;
        }
        CompoundTag data = machine.view;
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Vec3 core = machine.m_58899_().m_252807_();
        // The limit is 128 squared (16384); past it neither geometry nor particles are produced.
        if (camera.m_82557_(core) > 128.0 * 128.0) {
            return;
        }
        // Fractional tick time; every animation below is driven by this one value.
        double now = world.m_46467_() + (double) partial;
        boolean active = data.m_128471_("Active");
        boolean valid = data.m_128471_("Valid");
        Visual visual = this.visuals.computeIfAbsent(machine, entity -> new Visual());
        visual.update(now, active ? 1.0f : 0.0f);
        long completed = data.m_128454_("Completed");
        // completed starts at -1, so the first frame only records the count; any later change
        // starts a 24-tick burst.
        if (visual.completed >= 0L && visual.completed != completed) {
            visual.completionUntil = now + 24.0;
        }
        visual.completed = completed;
        // Fraction of the burst left, e.g. 6 ticks after a change (24 - 6) / 24 = 0.75; with no
        // burst it ends at 0.
        float completion = Mth.m_14036_((float) (visual.completionUntil - now) / 24.0f, 0.0f, 1.0f);
        // MaxProgress is raised to at least 1 so a missing or zero max can't divide by zero; e.g.
        // 30 of 120 gives 0.25.
        float progress = (float) Math.max(0.0, Math.min(1.0, data.m_128454_("Progress") / (double) Math.max(1L, data.m_128454_("MaxProgress"))));

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(rotation(data.m_128461_("Front"))));
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_);
        VertexConsumer liquid = buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_));
        // Tag values win; the live tanks are only a fallback, and a fallback capacity of at least
        // 1 keeps the fill ratios finite.
        int stellarAmount = data.m_128441_("Stellar") ? data.m_128451_("Stellar") : machine.stellarTank.getFluidAmount();
        int stellarMax = data.m_128451_("MaxStellar") > 0 ? data.m_128451_("MaxStellar") : Math.max(1, machine.stellarTank.getCapacity());
        int darklightAmount = data.m_128441_("Darklight") ? data.m_128451_("Darklight") : machine.darklightTank.getFluidAmount();
        int darklightMax = data.m_128451_("MaxDarklight") > 0 ? data.m_128451_("MaxDarklight") : Math.max(1, machine.darklightTank.getCapacity());
        // Stellar sits at x = -4 and darklight at x = +4, the same offsets route() and the fill
        // rings use.
        tank(liquid, pose, atlas.apply(STELLAR), -4.0f, stellarAmount / (double) stellarMax);
        tank(liquid, pose, atlas.apply(DARKLIGHT), 4.0f, darklightAmount / (double) darklightMax);

        // All glowing parts need Valid; without it only the liquid columns are drawn.
        if (valid) {
            VertexConsumer glow = buffers.m_6299_(RenderType.m_110502_());
            float pulse = 0.78f + 0.22f * Mth.m_14031_((float) now * 0.12f);
            // Progress scales the smoothed power between 35% and 100%, e.g. power 1 and progress
            // 0.5 give 0.675; an inactive machine fades toward 0.
            float strength = visual.power * (0.35f + 0.65f * progress);
            // Frame alpha runs from 0.06 up to 0.28 with strength, then is multiplied by pulse
            // inside frame().
            frame(glow, pose, 1.515f, 0.012f, 0.06f + strength * 0.22f, pulse);
            // Beams, routes and fill rings are skipped once strength has nearly faded out.
            if (strength > 0.005f) {
                Vec3[] emitters = {
                    new Vec3(0.0, 4.0, 0.0), new Vec3(0.0, -4.0, 0.0),
                    new Vec3(0.0, 0.0, -4.0), new Vec3(0.0, 0.0, 4.0)
                };
                for (int i = 0; i < emitters.length; i++) {
                    // Indices 0 (above) and 2 (at -z) are gold, 1 (below) and 3 (at +z) purple;
                    // each emitter gets a wide faint beam and a thin brighter core.
                    boolean golden = (i & 1) == 0;
                    line(glow, pose, emitters[i], Vec3.f_82478_, 0.075f, strength * 0.20f,
                        golden ? 1.0f : 0.62f, golden ? 0.76f : 0.26f, golden ? 0.25f : 0.95f);
                    line(glow, pose, emitters[i], Vec3.f_82478_, 0.021f, strength * 0.75f,
                        golden ? 1.0f : 0.83f, golden ? 0.91f : 0.59f, golden ? 0.66f : 1.0f);
                }
                // -1 is the stellar side in gold, +1 the darklight side in purple, matching the
                // tank x offsets.
                for (int sign : new int[] {-1, 1}) {
                    float r = sign < 0 ? 1.0f : 0.66f;
                    float g = sign < 0 ? 0.77f : 0.27f;
                    float b = sign < 0 ? 0.27f : 0.96f;
                    long[] route = data.m_128467_(sign < 0 ? "StellarConduits" : "DarklightConduits");
                    route(glow, pose, route, machine.m_58899_(), data.m_128461_("Front"), sign, now, strength, r, g, b);
                    double fill = sign < 0 ? stellarAmount / (double) stellarMax : darklightAmount / (double) darklightMax;
                    if (fill > 0.0) {
                        pose.m_85836_();
                        // Puts the ring at the liquid surface: -5.46 + 10.92 × fill, so a
                        // half-full tank gives 0.0, as tank() draws its top at -5.48 + 10.96 ×
                        // fill.
                        pose.m_85837_(sign * 4, -5.46 + 10.92 * Math.min(1.0, fill), 0.0);
                        ring(glow, pose, 0.46f, 0.012f, 0.25f * strength * pulse, r, g, b);
                        pose.m_85849_();
                    }
                }
            }
            if (completion > 0.0f) {
                float elapsed = 1.0f - completion;
                // Radius shrinks from 2.1 to 1.55 over the first quarter of the burst, then grows
                // to 1.55 + 0.75 × 1.8 = 2.9; both branches give 1.55 at 0.25.
                float radius = elapsed < 0.25f ? 2.1f - elapsed * 2.2f : 1.55f + (elapsed - 0.25f) * 1.8f;
                // One unrotated ring and two turned 90 degrees, each by a different axis constant,
                // so the burst shows in three planes.
                for (int plane = 0; plane < 3; plane++) {
                    pose.m_85836_();
                    if (plane == 1) {
                        pose.m_252781_(Axis.f_252529_.m_252977_(90.0f));
                    } else if (plane == 2) {
                        pose.m_252781_(Axis.f_252403_.m_252977_(90.0f));
                    }
                    ring(glow, pose, radius, 0.040f * completion, 0.65f * completion, 0.65f, 0.82f, 1.0f);
                    pose.m_85849_();
                }
            }
        }
        // Paired with the call at the top of the method; the particle code after it works in world
        // coordinates from core.
        pose.m_85849_();

        // Particles need an active machine within 64 blocks, and are spawned at most once per time
        // value that is a multiple of 6, whatever the frame rate.
        if (active && camera.m_82557_(core) < 64.0 * 64.0 && visual.particleTick != world.m_46467_() && world.m_46467_() % 6L == 0L) {
            visual.particleTick = world.m_46467_();
            // Gold and purple dust start at mirrored points on a 1.8-block orbit with a vertical
            // wobble, one moving up and one down at 0.015.
            double angle = now * 0.1;
            world.m_7106_(GOLD_DUST, core.f_82479_ + Math.cos(angle) * 1.8, core.f_82480_ + Math.sin(angle * 2.0) * 0.5, core.f_82481_ + Math.sin(angle) * 1.8, 0, 0.015, 0);
            world.m_7106_(PURPLE_DUST, core.f_82479_ - Math.cos(angle) * 1.8, core.f_82480_ - Math.sin(angle * 2.0) * 0.5, core.f_82481_ - Math.sin(angle) * 1.8, 0, -0.015, 0);
        }
    }

    private static void tank(VertexConsumer v, PoseStack pose, TextureAtlasSprite sprite, float center, double fill) {
        // NaN or infinite fill (such as 0/0) becomes 0, and anything else is limited to 0..1.
        fill = Double.isFinite(fill) ? Math.max(0.0, Math.min(1.0, fill)) : 0.0;
        if (fill <= 0.0) {
            return;
        }
        // Column is 0.96 wide in x and z, and 10.96 high when full, from -5.48 to 5.48.
        float lo = center - 0.48f;
        float hi = center + 0.48f;
        float bottom = -5.48f;
        float top = bottom + (float) (10.96 * fill);
        float z0 = -0.48f;
        float z1 = 0.48f;
        // Sides are built in one-unit slices so the sprite repeats rather than stretches; e.g.
        // fill 0.5 gives top 0, six slices from -5.48, the last only 0.48 tall.
        for (float at = bottom; at < top; at++) {
            float end = Math.min(top, at + 1.0f);
            float portion = end - at;
            fluidQuad(v, pose, sprite, new float[][] { {lo, at, z0}, {hi, at, z0}, {hi, end, z0}, {lo, end, z0} }, 0.0f, 0.0f, -1.0f, portion, 0.95f);
            fluidQuad(v, pose, sprite, new float[][] { {hi, at, z1}, {lo, at, z1}, {lo, end, z1}, {hi, end, z1} }, 0.0f, 0.0f, 1.0f, portion, 0.95f);
            fluidQuad(v, pose, sprite, new float[][] { {lo, at, z1}, {lo, at, z0}, {lo, end, z0}, {lo, end, z1} }, -1.0f, 0.0f, 0.0f, portion, 0.95f);
            fluidQuad(v, pose, sprite, new float[][] { {hi, at, z0}, {hi, at, z1}, {hi, end, z1}, {hi, end, z0} }, 1.0f, 0.0f, 0.0f, portion, 0.95f);
        }
        // The top cap is drawn a little more opaque than the sides and bottom.
        fluidQuad(v, pose, sprite, new float[][] { {lo, top, z1}, {hi, top, z1}, {hi, top, z0}, {lo, top, z0} }, 0.0f, 1.0f, 0.0f, 1.0f, 0.98f);
        fluidQuad(v, pose, sprite, new float[][] { {lo, bottom, z0}, {hi, bottom, z0}, {hi, bottom, z1}, {lo, bottom, z1} }, 0.0f, -1.0f, 0.0f, 1.0f, 0.95f);
    }

    private static void fluidQuad(VertexConsumer v, PoseStack pose, TextureAtlasSprite sprite, float[][] points, float nx, float ny, float nz, float height, float alpha) {
        float u0 = sprite.m_118409_();
        float u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_();
        // The lower v coordinate comes from 16 × height, so a 0.48 slice passes 7.68 and a full
        // cap passes 16.
        float v1 = sprite.m_118393_(16.0f * height);
        float[][] uv = { {u0, v1}, {u1, v1}, {u1, v0}, {u0, v0} };
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f norm = pose.m_85850_().m_252943_();
        for (int i = 0; i < 4; i++) {
            v.m_252986_(mat, points[i][0], points[i][1], points[i][2]).m_85950_(1.0f, 1.0f, 1.0f, alpha)
                .m_7421_(uv[i][0], uv[i][1]).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(norm, nx, ny, nz).m_5752_();
        }
        // Same quad again in reverse winding with the normal negated, so each face shows from both
        // sides.
        for (int i = 3; i >= 0; i--) {
            v.m_252986_(mat, points[i][0], points[i][1], points[i][2]).m_85950_(1.0f, 1.0f, 1.0f, alpha)
                .m_7421_(uv[i][0], uv[i][1]).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(norm, -nx, -ny, -nz).m_5752_();
        }
    }

    private static void frame(VertexConsumer v, PoseStack pose, float size, float width, float alpha, float pulse) {
        // Each of the four (a, b) pairs gives one edge along each axis, twelve edges of a cube of
        // half-size size.
        for (int a : new int[] {-1, 1}) {
            for (int b : new int[] {-1, 1}) {
                line(v, pose, new Vec3(-size, a * size, b * size), new Vec3(size, a * size, b * size), width, alpha * pulse, 0.67f, 0.35f, 0.91f);
                line(v, pose, new Vec3(a * size, -size, b * size), new Vec3(a * size, size, b * size), width, alpha * pulse, 0.67f, 0.35f, 0.91f);
                line(v, pose, new Vec3(a * size, b * size, -size), new Vec3(a * size, b * size, size), width, alpha * pulse, 0.67f, 0.35f, 0.91f);
            }
        }
    }

    private static void flowing(VertexConsumer v, PoseStack pose, Vec3 center, Vec3 direction, double now, float power, float red, float green, float blue) {
        // A faint 0.8-long base segment plus a brighter 0.15-long marker sliding along it; the
        // marker loops every 1 / 0.035 ≈ 28.6 ticks.
        line(v, pose, center.m_82546_(direction.m_82490_(0.40)), center.m_82549_(direction.m_82490_(0.40)), 0.028f, power * 0.35f, red, green, blue);
        double fraction = (now * 0.035) % 1.0;
        Vec3 point = center.m_82549_(direction.m_82490_(fraction * 0.80 - 0.40));
        line(v, pose, point.m_82546_(direction.m_82490_(0.075)), point.m_82549_(direction.m_82490_(0.075)), 0.043f, power * 0.75f, red, green, blue);
    }

    private static void route(VertexConsumer v, PoseStack pose, long[] positions, BlockPos core, String front, int sign, double now, float power, float red, float green, float blue) {
        // At most 96 positions are used, which bounds the pairwise neighbour search below.
        int length = Math.min(96, positions.length);
        Vec3[] local = new Vec3[length];
        for (int i = 0; i < length; i++) {
            BlockPos position = BlockPos.m_122022_(positions[i]);
            int x = position.m_123341_() - core.m_123341_();
            int z = position.m_123343_() - core.m_123343_();
            // Offsets from the core are turned into the same frame as the rotated pose; e.g. with
            // "north" an offset of x = 2, z = 1 becomes (-2, y, -1).
            local[i] = new Vec3(
                switch (front) {
                    case "west" -> z;
                    case "north" -> -x;
                    case "east" -> -z;
                    default -> x;
                },
                position.m_123342_() - core.m_123342_(),
                switch (front) {
                    case "east" -> x;
                    case "west" -> -x;
                    case "north" -> -z;
                    default -> z;
                }
            );
        }
        Vec3 target = new Vec3(sign * 4.0, 0.0, 0.0);
        for (int i = 0; i < length; i++) {
            Vec3 point = local[i];
            // Points within 2 in x and under 1 in y and z feed the core at the origin; all others
            // flow toward their side's tank.
            boolean coreFeed = Math.abs(point.f_82479_) <= 2.0 && Math.abs(point.f_82480_) < 1.0 && Math.abs(point.f_82481_) < 1.0;
            Vec3 sink = coreFeed ? Vec3.f_82478_ : target;
            Vec3 direction = sink.m_82546_(point);
            double best = Double.POSITIVE_INFINITY;
            // Among the points exactly one step away (Manhattan distance 1), the one nearest the
            // sink sets the direction; with none, the direction points straight at the sink.
            for (int j = 0; j < length; j++) {
                if (j == i || Math.abs(local[j].f_82479_ - point.f_82479_) + Math.abs(local[j].f_82480_ - point.f_82480_) + Math.abs(local[j].f_82481_ - point.f_82481_) != 1.0) {
                    continue;
                }
                double distance = local[j].m_82557_(sink);
                if (distance < best) {
                    best = distance;
                    direction = local[j].m_82546_(point);
                }
            }
            // A zero-length direction would give no visible segment, so it becomes straight up.
            if (direction.m_82556_() < 0.01) {
                direction = new Vec3(0.0, 1.0, 0.0);
            }
            // Long directions snap to their largest axis, ties going to x then y; e.g. (3, -1, 0)
            // becomes (1, 0, 0).
            if (direction.m_82556_() > 1.01) {
                double x = Math.abs(direction.f_82479_);
                double y = Math.abs(direction.f_82480_);
                double z = Math.abs(direction.f_82481_);
                direction = x >= y && x >= z ? new Vec3(Math.signum(direction.f_82479_), 0.0, 0.0)
                    : y >= z ? new Vec3(0.0, Math.signum(direction.f_82480_), 0.0)
                    : new Vec3(0.0, 0.0, Math.signum(direction.f_82481_));
            }
            // Adding i × 0.7 to the time staggers the markers along a route.
            flowing(v, pose, point, direction, now + i * 0.7, power, red, green, blue);
        }
    }

    private static void line(VertexConsumer v, PoseStack pose, Vec3 start, Vec3 end, float width, float alpha, float red, float green, float blue) {
        Vec3 direction = end.m_82546_(start).m_82541_();
        // The reference vector switches to x when the direction is nearly vertical, since y would
        // then be almost parallel to it.
        Vec3 side = direction.m_82537_(Math.abs(direction.f_82480_) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0)).m_82541_().m_82490_(width);
        Vec3 other = direction.m_82537_(side).m_82541_().m_82490_(width);
        // Each offset gives one four-vertex strip from start to end, so a beam is two crossed
        // strips seen from any side.
        for (Vec3 offset : new Vec3[] {side, other}) {
            Vec3 a = start.m_82549_(offset);
            Vec3 b = start.m_82546_(offset);
            Vec3 c = end.m_82546_(offset);
            Vec3 d = end.m_82549_(offset);
            color(v, pose, a, red, green, blue, alpha);
            color(v, pose, b, red, green, blue, alpha);
            color(v, pose, c, red, green, blue, alpha);
            color(v, pose, d, red, green, blue, alpha);
        }
    }

    private static void ring(VertexConsumer v, PoseStack pose, float radius, float width, float alpha, float red, float green, float blue) {
        // 64 segments, each a quad between radius - width and radius + width in the y = 0 plane.
        for (int step = 0; step < 64; step++) {
            double a = TAU * step / 64.0;
            double b = TAU * (step + 1) / 64.0;
            color(v, pose, new Vec3(Math.cos(a) * (radius - width), 0.0, Math.sin(a) * (radius - width)), red, green, blue, alpha);
            color(v, pose, new Vec3(Math.cos(a) * (radius + width), 0.0, Math.sin(a) * (radius + width)), red, green, blue, alpha);
            color(v, pose, new Vec3(Math.cos(b) * (radius + width), 0.0, Math.sin(b) * (radius + width)), red, green, blue, alpha);
            color(v, pose, new Vec3(Math.cos(b) * (radius - width), 0.0, Math.sin(b) * (radius - width)), red, green, blue, alpha);
        }
    }

    private static void color(VertexConsumer v, PoseStack pose, Vec3 point, float r, float g, float b, float a) {
        // Only position and colour are written, unlike the textured, lit vertices of fluidQuad.
        v.m_252986_(pose.m_85850_().m_252922_(), (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }

    /**
     * previous at -1 marks the first update, completed at -1 means no count seen yet, and
     * particleTick at Long.MIN_VALUE lets the first eligible tick spawn particles.
     */
    private static final class Visual {
        private double previous = -1.0;
        private double completionUntil = -1.0;
        private float power;
        private long completed = -1L;
        private long particleTick = Long.MIN_VALUE;

        private void update(double now, float target) {
            if (previous < 0.0) {
                power = target;
                previous = now;
                return;
            }
            // Elapsed time is held to 0.05..20 ticks; one tick gives 1 - e^-0.18 ≈ 0.165, so power
            // moves about a sixth of the way to the target each tick.
            float blend = (float) (1.0 - Math.exp(-Math.max(0.05, Math.min(20.0, now - previous)) * 0.18));
            previous = now;
            power = Mth.m_14179_(blend, power, target);
        }
    }
}
