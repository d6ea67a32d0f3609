/*
 * Game tests for gateway charge timing, arrival locking, legacy save migration, doorway hit boxes
 * and portal footing. Each test uses the control_test structure and ends by calling h.m_177412_().
 */
package net.soltatra.chaosmod.world.reality;

import net.soltatra.chaosmod.block.custom.GatewayPortalBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod") @PrefixGameTestTemplate(false)
public final class GatewayTransitGameTests {
@GameTest(m_177046_="control_test") public static void chargeUnderLowTps(GameTestHelper h) {
 // With a 125 ms gap, call k gives 1 + 125k/50 steps: 18 at 875 ms and 20 at 1000 ms, inside the
 // 1150 ms limit. With a 50 ms gap, 20 arrives at exactly 950 ms, which the early check excludes.
 for (long gap : new long[]{50_000_000L,125_000_000L,200_000_000L}) {
  CompoundTag t=new CompoundTag(); long start=1_000_000_000L,now=start; GatewayTransit.advanceTimed(t,true,true,false,"origin",now); int v=1;
  while(v<GatewayTransit.DELAY){now+=gap; v=GatewayTransit.advanceTimed(t,true,true,false,"origin",now); if(now-start<950_000_000L) h.m_246336_(v<GatewayTransit.DELAY,"No early teleport");}
  h.m_246336_(now-start<=1_150_000_000L,"One second even at low TPS"); GatewayTransit.advanceTimed(t,false,true,false,"origin",now);
  // The call without contact clears ChargeStarted, so contact ten seconds later restarts at 1
  // instead of jumping to DELAY.
  h.m_246336_(GatewayTransit.advanceTimed(t,true,true,false,"origin",now+10_000_000_000L)==1,"Leaving resets elapsed time"); }
 h.m_177412_(); }
@GameTest(m_177046_="control_test") public static void portalNeedsSolidFooting(GameTestHelper h) {
 // The test rewrites the five positions one below pos, from x-2 to x+2, and expects support to
 // follow the block state placed there.
 BlockPos pos=h.m_177449_(new BlockPos(3,3,3)); ServerLevel level=h.m_177100_(); Direction axis=Direction.EAST;
 for(int x=-2;x<=2;x++) level.m_46597_(pos.m_7918_(x,-1,0),Blocks.f_50016_.m_49966_()); h.m_246336_(!GatewayPortalBlock.hasSolidSupportForPortal(level,pos,axis),"Void is rejected");
 for(int x=-2;x<=2;x++) level.m_46597_(pos.m_7918_(x,-1,0),Blocks.f_50069_.m_49966_()); h.m_246336_(GatewayPortalBlock.hasSolidSupportForPortal(level,pos,axis),"Natural floor supports frame");
 // Changing only the single position pos.m_7495_() is expected to break support again.
 level.m_46597_(pos.m_7495_(),Blocks.f_49990_.m_49966_()); h.m_246336_(!GatewayPortalBlock.hasSolidSupportForPortal(level,pos,axis),"Water or a gap cannot support frame"); h.m_177412_(); }
@GameTest(m_177046_="control_test") public static void fullDelayAndArrivalLock(GameTestHelper h) {
 // One tag is reused for both origins, so the second pass starts from a locked-then-released tag
 // in a different dimension.
 CompoundTag t=GatewayTransit.state(new CompoundTag());
 for(String origin : new String[]{"first-visit","already-visited"}){
  for(int i=1;i<GatewayTransit.DELAY;i++) h.m_246336_(GatewayTransit.advance(t,true,true,false,origin)==i,"Full delay before transit");
  h.m_246336_(GatewayTransit.advance(t,true,true,false,origin)==GatewayTransit.DELAY,"Transit at the charge threshold"); GatewayTransit.lock(t);
  // 600 contact calls drain Grace but keep Outside at 0, so Blocked stays set.
  for(int i=0;i<3*200;i++) h.m_246336_(GatewayTransit.advance(t,true,true,false,"arrival")==0,"Cannot bounce back even after cooldown expires");
  for(int i=0;i<GatewayTransit.EXIT_TICKS-1;i++) GatewayTransit.advance(t,false,false,false,"arrival");
  // Three clear calls and then one contact call reset Outside to 0, so release needs 4 clear calls
  // in a row.
  GatewayTransit.advance(t,true,true,false,"arrival"); h.m_246336_(t.m_128471_("Blocked"),"Brief boundary crossing must not rearm");
  for(int i=0;i<GatewayTransit.EXIT_TICKS;i++) GatewayTransit.advance(t,false,false,false,"arrival"); h.m_246336_(!t.m_128471_("Blocked"),"Leaving portal area rearms"); }
 h.m_177412_(); }
@GameTest(m_177046_="control_test") public static void interruptedChargeAndLegacySave(GameTestHelper h) {
 // Seeds the legacy keys. Migration drops the stale charge of 79, and the must-exit flag becomes
 // Blocked.
 CompoundTag entity=new CompoundTag(); entity.m_128405_("chaosmod.gateway_portal_time",79); entity.m_128379_("chaosmod.gateway_must_exit",true);
 CompoundTag t=GatewayTransit.state(entity); h.m_246336_(GatewayTransit.advance(t,true,true,false,"origin")==0,"Migrate old arrival lock without stale charge"); for(int i=0;i<GatewayTransit.EXIT_TICKS;i++) GatewayTransit.advance(t,false,false,false,"origin");
 // 50 contact calls leave Progress at the cap of 20, and one clear call returns it to 0.
 for(int i=0;i<50;i++) GatewayTransit.advance(t,true,true,false,"origin"); h.m_246336_(GatewayTransit.advance(t,false,true,false,"origin")==0,"Leaving surface resets charge");
 h.m_246336_(GatewayTransit.advance(t,true,true,false,"origin")==1,"Reentry starts at one"); h.m_246336_(GatewayTransit.advance(t,true,true,true,"origin")==0,"Cooldown prevents charging");
 for(int i=0;i<50;i++) GatewayTransit.advance(t,true,true,false,"origin");
 // Moving to other resets Progress before counting, so the call returns 1. After lock, 4 clear
 // calls only bring Grace from 10 to 6, so Blocked stays set.
 h.m_246336_(GatewayTransit.advance(t,true,true,false,"other")==1,"Dimension change cannot carry partial charge"); GatewayTransit.lock(t);
 for(int i=0;i<GatewayTransit.EXIT_TICKS;i++) GatewayTransit.advance(t,false,false,false,"other"); h.m_246336_(t.m_128471_("Blocked"),"Arrival grace survives temporarily missing portal blocks"); h.m_177412_(); }
@GameTest(m_177046_="control_test") public static void doorwayEdgesAndNearbyReentry(GameTestHelper h) {
 BlockPos portal=new BlockPos(0,0,0);
 // touches uses the portal's whole block cell, so boxes reaching into it from either horizontal
 // side count. A box that only meets the face at z = 1 is expected not to count.
 h.m_246336_(GatewayTransit.touches(new AABB(.10,0,.02,.70,1.80,.30),portal),"Front part of doorway counts without touching the thin visual plane");
 h.m_246336_(GatewayTransit.touches(new AABB(.02,0,.10,.30,1.80,.70),portal),"Both portal axes count the full doorway");
 h.m_246336_(!GatewayTransit.touches(new AABB(0,0,1,1,2,2),portal),"Standing outside does not charge");
 // 12 contact calls after lock run Grace down to 0, and the next 4 clear calls, with nearby true,
 // release the lock.
 CompoundTag t=new CompoundTag(); GatewayTransit.lock(t); for(int i=0;i<12;i++) GatewayTransit.advance(t,true,true,false,"destination");
 for(int i=0;i<GatewayTransit.EXIT_TICKS;i++) GatewayTransit.advance(t,false,true,false,"destination");
 h.m_246336_(!t.m_128471_("Blocked"),"Leaving the surface rearms even next to the Gateway frame");
 h.m_246336_(GatewayTransit.advance(t,true,true,false,"destination")==1,"Immediate new charge after reentry"); h.m_177412_(); }
}
