/*
 * Writes raw quad geometry for energy effects into a caller's VertexConsumer: a layered tapering
 * tube between two points, a shaded sphere and a flat soft-edged ring, with the sphere and ring
 * centred on the pose origin. Every vertex passes through vertex, which applies the pose's current
 * matrix and clamps colour to 0..1. The two exposed render types share one vertex format and quad
 * mode, and detail picks tessellation from squared camera distance.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

public final class DimensionalEnergyEffects {
    private static final double TAU = Math.PI * 2d;
    private DimensionalEnergyEffects() {}
    /**
     * Subclassing RenderStateShard gives access to its protected static state shards.
     */
    private static final class SurfaceState extends RenderStateShard {
        private SurfaceState(){super("dimensional_surface",()->{},()->{});}
        /**
         * TYPE and GLOW share format, QUADS mode and buffer size 2048; they differ in the second
         * boolean argument and in two of the chained shards.
         */
        private static final RenderType TYPE = RenderType.m_173215_("chaosmod_dimensional_surface", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, false, RenderType.CompositeState.m_110628_().m_173292_(SurfaceState.f_173104_).m_110685_(SurfaceState.f_110134_).m_110661_(SurfaceState.f_110110_).m_110663_(SurfaceState.f_110113_).m_110687_(SurfaceState.f_110114_).m_110691_(false));
        private static final RenderType GLOW = RenderType.m_173215_("chaosmod_dimensional_glow", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2048, false, true, RenderType.CompositeState.m_110628_().m_173292_(SurfaceState.f_173104_).m_110685_(SurfaceState.f_110136_).m_110661_(SurfaceState.f_110110_).m_110663_(SurfaceState.f_110113_).m_110687_(SurfaceState.f_110115_).m_110691_(false));
    }
    public static RenderType opaque(){return SurfaceState.TYPE;}
    public static RenderType glow(){return SurfaceState.GLOW;}
    /** 2 = close-up, 1 = normal, 0 = distant. */
    public static int detail(double squaredDistance){return squaredDistance<64*64?2:squaredDistance<128*128?1:0;}

    /** Raw-quad volumetric beam with layered energy, core, white hot centre and procedural travelling bands. */
    public static void beam(VertexConsumer consumer, PoseStack pose, Vec3 start, Vec3 end, float radius, float strength, double time, float red, float green, float blue, int detail) {
        // A NaN radius or strength fails these comparisons too, so nothing is drawn.
        if(!(radius>0&&strength>0&&Double.isFinite(time)))return;
        // The axis is deliberately left unnormalised so that t from 0 to 1 spans the whole beam. A
        // zero or infinite length returns, since dir would be undefined.
        Vec3 axis=end.m_82546_(start);double length=axis.m_82553_();if(length<=1.0E-5||!Double.isFinite(length))return;
        // u and v form a basis perpendicular to dir. The sample vector switches to the x axis when
        // dir is nearly vertical (|y| > .92), which keeps the cross product away from zero.
        Vec3 dir=axis.m_82490_(1/length);Vec3 sample=Math.abs(dir.f_82480_)>.92?new Vec3(1,0,0):new Vec3(0,1,0);Vec3 u=dir.m_82537_(sample).m_82541_();Vec3 v=dir.m_82537_(u).m_82541_();
        // Detail 2 gives 8 sides times 40 segments, or 320 quads per layer and 960 in total, while
        // detail 0 gives 216. The layers run from a wide faint halo (2.4x radius, alpha .055) to a
        // narrow bright core (.38x, .92).
        int d=Math.max(0,Math.min(2,detail));int sides=d==2?8:6;int segments=d==2?40:d==1?24:12;float[] radii={2.4f,1.25f,.38f};float[] alphas={.055f,.2f,.92f};
        // Colour is blended toward white by 84% for the core and 22% for the middle layer. For
        // example, red .5 in the core becomes .5 + .5 * .84 = .92.
        for(int layer=0;layer<radii.length;layer++){float white=layer==2?.84f:layer==1?.22f:0f;float r=red+(1f-red)*white,g=green+(1f-green)*white,b=blue+(1f-blue)*white,a=strength*alphas[layer];
            // The clipped cosine raised to the 8th power gives four narrow bands along the beam
            // that scale alpha between .72 and 1, and they move toward end as time grows. The
            // radius factor is .83 at the start, .825 at the midpoint and .58 at the end.
            for(int segment=0;segment<segments;segment++){double t0=(double)segment/segments,t1=(segment+1)/(double)segments;double pulse0=.72+.28*Math.pow(Math.max(0,Math.cos(t0*TAU*4-time*2)),8);double pulse1=.72+.28*Math.pow(Math.max(0,Math.cos(t1*TAU*4-time*2)),8);double r0=radius*radii[layer]*(.83-.25*t0+.12*Math.sin(Math.PI*t0));double r1=radius*radii[layer]*(.83-.25*t1+.12*Math.sin(Math.PI*t1));
                // Each quad runs around the lower ring from aa to ab, then back along the upper
                // ring, keeping one winding for every side.
                for(int side=0;side<sides;side++){double aa=TAU*side/sides,ab=TAU*(side+1)/sides;tubeVertex(consumer,pose,start,axis,u,v,t0,r0,aa,r,g,b,(float)(a*pulse0));tubeVertex(consumer,pose,start,axis,u,v,t0,r0,ab,r,g,b,(float)(a*pulse0));tubeVertex(consumer,pose,start,axis,u,v,t1,r1,ab,r,g,b,(float)(a*pulse1));tubeVertex(consumer,pose,start,axis,u,v,t1,r1,aa,r,g,b,(float)(a*pulse1));}}}
    }
    private static void tubeVertex(VertexConsumer c,PoseStack pose,Vec3 start,Vec3 axis,Vec3 u,Vec3 v,double t,double r,double angle,float red,float green,float blue,float alpha){double ca=Math.cos(angle)*r,sa=Math.sin(angle)*r;vertex(c,pose,start.f_82479_+axis.f_82479_*t+u.f_82479_*ca+v.f_82479_*sa,start.f_82480_+axis.f_82480_*t+u.f_82480_*ca+v.f_82480_*sa,start.f_82481_+axis.f_82481_*t+u.f_82481_*ca+v.f_82481_*sa,red,green,blue,alpha);}

    public static void sphere(VertexConsumer consumer,PoseStack pose,float radius,double time,float red,float green,float blue,float alpha,int detail){
        // Latitude bands are 16, 12 or 8, and longitude is twice that; detail 2 yields 512 quads.
        if(!(radius>0&&alpha>0&&Double.isFinite(time)))return;int d=Math.max(0,Math.min(2,detail));int lat=d==2?16:d==1?12:8;int lon=lat*2;
        // j+1 equal to lon gives phi = TAU, meeting the first column and closing the seam, and i+1
        // equal to lat reaches the bottom pole.
        for(int i=0;i<lat;i++)for(int j=0;j<lon;j++){sphereVertex(consumer,pose,i,j,lat,lon,radius,time,red,green,blue,alpha);sphereVertex(consumer,pose,i,j+1,lat,lon,radius,time,red,green,blue,alpha);sphereVertex(consumer,pose,i+1,j+1,lat,lon,radius,time,red,green,blue,alpha);sphereVertex(consumer,pose,i+1,j,lat,lon,radius,time,red,green,blue,alpha);}
    }
    /**
     * y is the polar axis. The swirl stays within about ±.85, so the radius changes by under 1%.
     * Shade adds up to .29 for vertices facing a fixed direction, plus .09 times swirl, with
     * overflow clamped later in vertex.
     */
    private static void sphereVertex(VertexConsumer c,PoseStack pose,int i,int j,int lat,int lon,float r,double time,float red,float green,float blue,float alpha){double theta=Math.PI*i/lat,phi=TAU*j/lon;double x=Math.sin(theta)*Math.cos(phi),y=Math.cos(theta),z=Math.sin(theta)*Math.sin(phi);double swirl=Math.sin(phi*6+theta*3-time*.47)*.6+Math.sin(phi*11-theta*7+time*.29)*.25;double rr=r*(1+.008*swirl);float shade=(float)(.62+.29*Math.max(0,-.3*x+.75*y+.55*z)+.09*swirl);vertex(c,pose,x*rr,y*rr,z*rr,red*shade,green*shade,blue*shade,alpha);}
    public static void ring(VertexConsumer consumer,PoseStack pose,float radius,float halfWidth,float y,double phase,float red,float green,float blue,float alpha,int detail){
        // Detail is not clamped here, so any value below 1 falls to 32 segments.
        if(!(radius>0&&halfWidth>0&&alpha>0&&Double.isFinite(phase)))return;int segments=detail>=2?96:detail==1?64:32;
        // Alpha rises from 48% to full at three narrow peaks around the ring, and these rotate as
        // phase changes.
        for(int i=0;i<segments;i++){double a=TAU*i/segments,next=TAU*(i+1)/segments;float aa=alpha*(float)(.48+.52*Math.pow(Math.max(0,Math.cos(a*3-phase)),12)),na=alpha*(float)(.48+.52*Math.pow(Math.max(0,Math.cos(next*3-phase)),12));
            // Band -1 spans radius - halfWidth (floored at 0) to radius, fading in from 0, and
            // band 0 spans radius to radius + halfWidth, fading out. With radius 1 and halfWidth
            // .25, the strip runs from .75 to 1.25 and is brightest at 1.
            for(int band=-1;band<=0;band++){double r0=Math.max(0,radius+halfWidth*band),r1=radius+halfWidth*(band+1);float alpha0=band<0?0:aa,alpha1=band<0?aa:0,nal=band<0?0:na,nar=band<0?na:0;vertex(consumer,pose,Math.cos(a)*r0,y,Math.sin(a)*r0,red,green,blue,alpha0);vertex(consumer,pose,Math.cos(a)*r1,y,Math.sin(a)*r1,red,green,blue,alpha1);vertex(consumer,pose,Math.cos(next)*r1,y,Math.sin(next)*r1,red,green,blue,nar);vertex(consumer,pose,Math.cos(next)*r0,y,Math.sin(next)*r0,red,green,blue,nal);}
        }
    }
    private static void vertex(VertexConsumer c,PoseStack pose,double x,double y,double z,float r,float g,float b,float a){c.m_252986_(pose.m_85850_().m_252922_(),(float)x,(float)y,(float)z).m_85950_(clamp(r),clamp(g),clamp(b),clamp(a)).m_5752_();}
    /**
     * NaN or infinite channels become 0, and others are held to 0..1.
     */
    private static float clamp(float v){return Float.isFinite(v)?Math.max(0,Math.min(1,v)):0;}
}
