/*
 * Draws a machine's black-hole effect each frame from values in the entity's `view` tag: an opaque
 * sphere core, a tilted disk of rings and spirals, camera-facing rings, beams from up to four
 * projector positions, and occasional dust. Each entity has a Visual in a weak map that eases size
 * and power toward targets from the tag and remembers the last completion count and particle tick
 * across frames. All geometry is placed around the Center position, measured from the entity's own
 * block, and nothing is drawn beyond 192 blocks or once every layer has faded out.
 */
package net.soltatra.chaosmod.horizon.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.horizon.HorizonMachineEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Draws the Horizon's layered black hole client-side.*/
public final class HorizonRenderer implements BlockEntityRenderer<HorizonMachineEntity> {
    private static final double TAU = Math.PI * 2.0;
    private static final RenderType CORE = CoreShards.TYPE;
    /// Purple dust drifting inward toward the core.
    private static final DustParticleOptions DUST = new DustParticleOptions(new Vector3f(.56f,.19f,.82f), .8f);
    /**
     * Weak keys let a Visual be dropped once its entity is no longer referenced elsewhere; entries
     * are never removed explicitly.
     */
    private final Map<HorizonMachineEntity, Visual> visuals = new WeakHashMap<>();

    public HorizonRenderer(BlockEntityRendererProvider.Context ignored) {}
    @Override public boolean m_5932_(HorizonMachineEntity entity) { return true; }
    /**
     * 192 equals the block distance used by the squared-distance cull in the draw method.
     */
    @Override public int m_142163_() { return 192; }

    @Override public void m_6922_(HorizonMachineEntity entity, float partial, PoseStack pose, MultiBufferSource buffers, int combined, int overlay) {
        Level level = entity.m_58904_(); if (level == null) return;
        CompoundTag view = entity.view;
        // Center is stored as a packed long; without it the effect falls back to the entity's
        // position shifted by 31.
        BlockPos center = view.m_128441_("Center")?BlockPos.m_122022_(view.m_128454_("Center")):entity.m_58899_().m_6630_(31);
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Comparing squared distance against 192*192 avoids a square root; when it fails, Visual
        // is not updated either.
        if (camera.m_82557_(center.m_252807_())>192*192) return;

        // Since && binds tighter than ||, this reads as FORMING, or active in mode 0.
        boolean active = view.m_128471_("Active"); boolean formingSingularity = view.m_128461_("Singularity").equals("FORMING") || active && view.m_128451_("Mode")==0;
        int mode = view.m_128451_("Mode"); int condenseTarget = view.m_128451_("CondenseTarget");
        // Duration is floored at 1 to avoid dividing by zero; Progress 30 of Duration 120 gives
        // 0.25.
        double tick = Mth.m_14008_(view.m_128451_("Progress")/(double)Math.max(1,view.m_128451_("Duration")),0,1);
        // Stored Mass or active mode 1 gives full size; an active formation grows from 0.08, so
        // tick 0.25 gives 0.31; otherwise the target is 0.
        float target = view.m_128454_("Mass")>0 || active&&mode==1 ? 1 : formingSingularity && active ? (float)(.08+.92*tick) : 0;
        // Adding the partial tick to game time keeps spin and easing smooth between ticks.
        double clock = level.m_46467_()+(double)partial;
        Visual visual = visuals.computeIfAbsent(entity,key->new Visual());
        visual.update(clock,target,active?1:0);
        long tunnelCount = view.m_128454_("Completed");
        // completed starts at -1, so the first frame records the count without flashing.
        if (visual.completed>=0 && tunnelCount!=visual.completed) {
        	// A changed completion count starts the completion flash; a mode-0 completion also starts the collapse.
            visual.completionUntil=clock+24;
            if (mode==0 && condenseTarget==0) visual.collapseUntil=clock+24;
        }
        visual.completed=tunnelCount;
        // Completion flash fades out over 24 ticks.
        float flash=Mth.m_14036_((float)(visual.completionUntil-clock)/24,0,1);
        // Collapse shrinks the whole visual over 24 ticks.
        float collapse=visual.collapseUntil>clock?Mth.m_14036_((float)(visual.collapseUntil-clock)/24,0,1):1;
        // Returns before any pose push, so no pop is needed; Visual has already been eased this
        // frame.
        if (target<=0 && visual.size<.006f && visual.power<.006f && flash<=0 && collapse>=1) return;

        // The pose starts at the entity's block, so moving by Center minus that position plus half
        // a block puts the origin at Center's middle.
        pose.m_85836_(); pose.m_85837_(center.m_123341_()+.5-entity.m_58899_().m_123341_(),center.m_123342_()+.5-entity.m_58899_().m_123342_(),center.m_123343_()+.5-entity.m_58899_().m_123343_());
        float collapseScale=visual.collapseUntil>clock?collapse:1;
        // Radius follows size^0.7: size 0.31 gives about 0.44, so roughly 2.3 blocks, and full
        // size gives 5.2.
        float radius = 5.2f * (float)Math.pow(visual.size,.7) * collapseScale, spin=(float)clock;
        // The core pulses by 2.2 percent on a faster sine while active, 0.6 percent otherwise.
        float core=1f+(active?.022f:.006f)*Mth.m_14031_(spin*(active?.14f:.06f));
        sphere(buffers.m_6299_(CORE),pose,radius*core);
        VertexConsumer light=buffers.m_6299_(RenderType.m_110502_());
        // Expanding completion ring, coloured by mode.
        if (flash>0) { pose.m_85836_(); pose.m_252781_(Axis.f_252529_.m_252977_(20)); boolean warp=mode==1; annulus(light,pose,radius+(1-flash)*14,.25f*flash,0,spin*.15f,warp?.22f:.88f,warp?1:.55f,warp?.65f:1,.85f*flash); pose.m_85849_(); }
        // The disk group turns slowly about the vertical axis, then tilts 20 degrees.
        pose.m_85836_(); pose.m_252781_(Axis.f_252436_.m_252977_(spin*.08f)); pose.m_252781_(Axis.f_252529_.m_252977_(20));
        // A thin event horizon sits just outside the rendered core; the rest is a continuous tilted accretion disk.
        annulus(light,pose,radius*1.065f,.12f*visual.size*collapseScale,0,spin*.1f,.95f,.98f,1,.9f*visual.size*collapseScale);
        annulus(light,pose,radius*1.22f,.22f*visual.size*collapseScale,0,spin*.065f,.78f,.38f,1,.75f*visual.size*collapseScale);
        // Each outer band sits 0.32 radius further out, is thicker, lifted by 0.02 per step, spins
        // slower and is dimmer by 1+0.2i; inactive machines draw these bands at about half alpha.
        for (int i=0;i<5;i++) annulus(light,pose,radius*(1.45f+i*.32f),(.24f+i*.06f)*visual.size*collapseScale,.02f*i,spin*(.045f-i*.005f)+i*1.9f,.55f+i*.05f,.15f+i*.02f,.96f,(active?.65f:.32f)*visual.size*collapseScale/(1+i*.2f));
        // Four spiral arms start a quarter turn apart.
        for (int i=0;i<4;i++) spiral(light,pose,radius,visual.size*collapseScale,spin*.045f+i*1.5707964f);
        pose.m_85849_();

        // Rings turned to face the camera.
        pose.m_85836_(); Vec3 toCamera=camera.m_82546_(center.m_252807_()); double horizontal=Math.sqrt(toCamera.f_82479_*toCamera.f_82479_+toCamera.f_82481_*toCamera.f_82481_);
        // Yaw from atan2(x,z), then pitch from atan2(y, horizontal) turns the local frame toward
        // the camera.
        pose.m_252781_(Axis.f_252436_.m_252977_((float)Math.toDegrees(Math.atan2(toCamera.f_82479_,toCamera.f_82481_)))); pose.m_252781_(Axis.f_252529_.m_252977_((float)-Math.toDegrees(Math.atan2(toCamera.f_82480_,horizontal))));
        // Annuli lie in the XZ plane, so this extra 90-degree tilt stands them up to face the
        // viewer.
        pose.m_252781_(Axis.f_252529_.m_252977_(90));
        annulus(light,pose,radius*1.075f,.11f*visual.size*collapseScale,0,spin*.025f,.88f,.62f,1,.7f*visual.size*collapseScale); annulus(light,pose,radius*1.24f,.22f*visual.size*collapseScale,0,spin*-.018f,.52f,.22f,.9f,.35f*visual.size*collapseScale);
        pose.m_85849_();

        // Projector positions are packed longs; only the first four are drawn.
        long[] projectors = view.m_128467_("Projectors");
        for (int i=0;i<Math.min(4,projectors.length);i++) {
            // During formation the beams fade in one projector at a time.
            float aim=formingSingularity?Mth.m_14036_((float)tick*4-i+.6f,0,1):1;
            // With tick 0.25, projector 0 gets aim 1, projector 1 gets 0.6, projector 2 gets 0.
            float powerVisibility=visual.power*aim;
            if (powerVisibility<.01f) continue;
            // source is the projector's centre relative to Center; each beam is drawn twice, wide
            // and faint, then narrow and bright, phase-shifted by 29 per projector.
            Vec3 source = BlockPos.m_122022_(projectors[i]).m_252807_().m_82546_(center.m_252807_());
            beam(light,pose,source,Vec3.f_82478_,.42f,powerVisibility*.35f,spin+i*29); beam(light,pose,source,Vec3.f_82478_,.12f,powerVisibility*.9f,spin+i*29);
            // Glow ring at each projector.
            pose.m_85836_(); pose.m_85837_(source.f_82479_, source.f_82480_, source.f_82481_); pose.m_252781_(Axis.f_252529_.m_252977_(source.f_82480_==0?90:0));
            annulus(light,pose,.65f,.06f,0,spin*.06f,.75f,.35f,1,powerVisibility*.85f); pose.m_85849_();
        }
        // Pops the push made before the translation to Center.
        pose.m_85849_();

        // Dust spawns only while active, sized above 0.1, within 96 blocks and on every fourth
        // game tick; particleTick stops several frames in one tick from spawning again.
        if (active && visual.size>.1f && camera.m_82557_(center.m_252807_())<96*96 && visual.particleTick!=level.m_46467_() && level.m_46467_()%4==0) {
            visual.particleTick=level.m_46467_();
            for (int i=0;i<4;i++) {
                double angle=clock*.16+i*TAU/4, r=radius*2.2;
                double ox=Math.cos(angle)*r, oz=Math.sin(angle)*r;
                // Four particles a quarter turn apart on a circle 2.2 radii wide bob by 0.4, and
                // their velocity of -0.025 times the offset points them inward.
                level.m_7106_(DUST,center.m_123341_()+.5+ox,center.m_123342_()+.5+Math.sin(angle*2)*.4,center.m_123343_()+.5+oz,-ox*.025,0,-oz*.025);
            }
        }
    }

    /**
     * 24 latitude by 48 longitude cells, one quad each: 1152 quads, 4608 vertices.
     */
    private static void sphere(VertexConsumer consumer, PoseStack pose, float radius) {
        for (int lat=0;lat<24;lat++) for (int lon=0;lon<48;lon++) {
            surface(consumer,pose,lat,lon,radius); surface(consumer,pose,lat,lon+1,radius);
            surface(consumer,pose,lat+1,lon+1,radius); surface(consumer,pose,lat+1,lon,radius);
        }
    }

    private static void surface(VertexConsumer consumer, PoseStack pose, int latitude, int longitude, float radius) {
        // Latitude runs from 0 to pi and longitude from 0 to 2 pi; y uses cos(lat), so latitude 0
        // is the top pole.
        double lat=Math.PI*latitude/24, lon=TAU*longitude/48;
        float x=(float)(Math.sin(lat)*Math.cos(lon))*radius, y=(float)Math.cos(lat)*radius, z=(float)(Math.sin(lat)*Math.sin(lon))*radius;
        // Every core vertex is opaque black.
        consumer.m_252986_(pose.m_85850_().m_252922_(),x,y,z).m_85950_(0,0,0,1).m_5752_();
    }

    /**
     * 96 quads span the inner edge at radius minus thickness to the outer edge at radius plus
     * thickness; twist shifts a three-lobe ripple that keeps alpha between 0.52 and 1.0 of the
     * given value.
     */
    private static void annulus(VertexConsumer consumer, PoseStack pose, float radius, float thickness, float height, float twist, float r, float g, float b, float alpha) {
        for (int i=0;i<96;i++) {
            double a=TAU*i/96, z=TAU*(i+1)/96;
            float ribbon=alpha*(.76f+.24f*Mth.m_14031_((float)a*3-twist));
            vertex(consumer,pose,(float)Math.cos(a)*(radius-thickness),height,(float)Math.sin(a)*(radius-thickness),r,g,b,ribbon); vertex(consumer,pose,(float)Math.cos(a)*(radius+thickness),height,(float)Math.sin(a)*(radius+thickness),r,g,b,ribbon);
            vertex(consumer,pose,(float)Math.cos(z)*(radius+thickness),height,(float)Math.sin(z)*(radius+thickness),r,g,b,ribbon); vertex(consumer,pose,(float)Math.cos(z)*(radius-thickness),height,(float)Math.sin(z)*(radius-thickness),r,g,b,ribbon);
        }
    }

    /**
     * 52 segments advance 0.065 radians each, about 3.4 radians in all, while the arm widens from
     * 1.2 to about 2.14 radii; alpha ends near 0.21 of its start, never zero.
     */
    private static void spiral(VertexConsumer consumer, PoseStack pose, float radius, float power, float start) {
        for (int i=0;i<52;i++) {
            double a=start+i*.065, z=start+(i+1)*.065;
            float r=radius*(1.2f+i*.018f), n=radius*(1.2f+(i+1)*.018f), w=.035f*power;
            float alpha=.24f*power*(1-i/65f);
            vertex(consumer,pose,(float)Math.cos(a)*(r-w),.01f,(float)Math.sin(a)*(r-w),.88f,.45f,1,alpha);vertex(consumer,pose,(float)Math.cos(a)*(r+w),.01f,(float)Math.sin(a)*(r+w),.88f,.45f,1,alpha);
            vertex(consumer,pose,(float)Math.cos(z)*(n+w),.01f,(float)Math.sin(z)*(n+w),.88f,.45f,1,alpha);vertex(consumer,pose,(float)Math.cos(z)*(n-w),.01f,(float)Math.sin(z)*(n-w),.88f,.45f,1,alpha);
        }
    }

    private static void beam(VertexConsumer consumer, PoseStack pose, Vec3 from, Vec3 to, float width, float visibility, float time) {
        // Near-vertical directions are crossed with X instead of Y so the cross product stays well
        // defined; right and up are perpendicular and scaled to width.
        Vec3 direction=to.m_82546_(from).m_82541_(); Vec3 right=direction.m_82537_(Math.abs(direction.f_82480_)>.9?new Vec3(1,0,0):new Vec3(0,1,0)).m_82541_().m_82490_(width), up=direction.m_82537_(right).m_82541_().m_82490_(width);
        // Two crossed quads keep the beam visible from any side; the far end narrows to 22 percent
        // width, and only the source end flickers.
        for (Vec3 side : new Vec3[]{right,up}) {
            Vec3 a=from.m_82549_(side), b=from.m_82546_(side), c=to.m_82546_(side.m_82490_(.22)), d=to.m_82549_(side.m_82490_(.22));
            float flicker=.85f+.15f*Mth.m_14031_(time*.12f);
            vertex(consumer,pose,(float)a.f_82479_,(float)a.f_82480_,(float)a.f_82481_,.58f*flicker,.18f*flicker,.96f,visibility); vertex(consumer,pose,(float)b.f_82479_,(float)b.f_82480_,(float)b.f_82481_,.58f*flicker,.18f*flicker,.96f,visibility);
            vertex(consumer,pose,(float)c.f_82479_,(float)c.f_82480_,(float)c.f_82481_,.84f,.48f,1,visibility); vertex(consumer,pose,(float)d.f_82479_,(float)d.f_82480_,(float)d.f_82481_,.84f,.48f,1,visibility);
        }
    }

    /**
     * Each vertex is transformed by the current top pose matrix.
     */
    private static void vertex(VertexConsumer consumer, PoseStack pose, float x, float y, float z, float r, float g, float b, float a) {
        consumer.m_252986_(pose.m_85850_().m_252922_(),x,y,z).m_85950_(r,g,b,a).m_5752_();
    }

    private static final class CoreShards extends RenderStateShard {
        /**
         * The constructor is never called; the subclass lets TYPE read the inherited shard
         * constants.
         */
        private CoreShards() { super("core",()->{},()->{}); }
        /// Opaque core volume; the glow layers around it are drawn separately.
        private static final RenderType TYPE = RenderType.m_173215_("horizon_core",DefaultVertexFormat.f_85815_,VertexFormat.Mode.QUADS,256,false,false,RenderType.CompositeState.m_110628_().m_173292_(CoreShards.f_173104_).m_110685_(CoreShards.f_110134_).m_110661_(CoreShards.f_110110_).m_110663_(CoreShards.f_110113_).m_110687_(CoreShards.f_110114_).m_110691_(false));
    }

    /// Per-machine smoothed state; `size` and `power` ease toward their targets.
    private static final class Visual {
        /**
         * previous of -1 marks no update yet, completed of -1 marks no count seen, and the minimum
         * long lets the first eligible tick spawn dust.
         */
        private double previous=-1, completionUntil=-1, collapseUntil=-1; private float size, power; private long particleTick=Long.MIN_VALUE, completed=-1;
        private void update(double clock,float targetSize,float targetPower) {
            // The first update snaps to the targets instead of easing from zero.
            if (previous<0) { size=targetSize;power=targetPower;previous=clock;return; }
            // Elapsed time is clamped to 0.05..20 ticks before easing.
            double elapsed=Math.max(.05,Math.min(20,clock-previous)); previous=clock;
            // amount = 1 - e^(-0.18 * elapsed): one tick closes about 16.5 percent of the gap, and
            // the 20-tick cap closes about 97 percent.
            float amount=(float)(1-Math.exp(-elapsed*.18)); size=Mth.m_14179_(amount,size,targetSize); power=Mth.m_14179_(amount,power,targetPower);
        }
    }
}
