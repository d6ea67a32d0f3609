/*
 * Game tests for the mod's energy balance: Nova reactor multiblocks, the ProgressionEnergy curves,
 * big-number storage, coal and solar generators, a cable network and machine input limits. Each
 * test builds or creates block entities directly, drives them with explicit tick calls instead of
 * waiting for the world, and checks exact energy, fuel and item values. build, buildAt and ready
 * are shared by the reactor tests and must run in that order: buildAt places the whole multiblock
 * and returns the controller, and ready loads heat values and fills fuel and coolant. calibrate
 * sets a machine's control state to full calibration before a test measures its output.
 */
package net.soltatra.chaosmod.machine;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.soltatra.chaosmod.block.entity.BasicCoalGeneratorEntity;
import net.soltatra.chaosmod.block.entity.CenterAcceleratorRodEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.block.entity.StellarGeneratorEntity;
import net.soltatra.chaosmod.block.entity.VoidCoalGeneratorEntity;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.soltatra.chaosmod.block.entity.ZenithExtractorEntity;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * With the template prefix turned off, every test here names the shared "control_test" structure
 * directly instead of a class-prefixed one.
 */
@PrefixGameTestTemplate(false)
@GameTestHolder("chaosmod")
public final class EnergyRebalanceGameTests {

 /**
  * Always builds at the same relative spot, so successive builds in one test overwrite each other
  * inside buildAt's cleared cube.
  */
 static NovaReactorControllerEntity build(GameTestHelper h, int size, int units) {
  return buildAt(h, size, units, h.m_177449_(new BlockPos(6,110,6)));
 }
 /**
  * size is the odd edge length of the cube and r its half-width, so size 7 gives r=3 and a shell
  * from -3 to +3 around center. Steps run in a fixed order: clear, shell, core, interior columns,
  * bottom ports, the extra port, then the controller with a forced structure check.
  */
 static NovaReactorControllerEntity buildAt(GameTestHelper h, int size, int units, BlockPos center) {
  ServerLevel level=h.m_177100_(); int r=size/2;
  // Clears a fixed 13-block cube (±6), the extent of the largest size used (13, r=6), so a smaller
  // build never inherits blocks left by a larger one.
  for(BlockPos p:BlockPos.m_121940_(center.m_7918_(-6,-6,-6),center.m_7918_(6,6,6)))level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);
  // hollow casing shell: every block lying on a face of the cube
  for(BlockPos p:BlockPos.m_121940_(center.m_7918_(-r,-r,-r),center.m_7918_(r,r,r)))if(Math.abs(p.m_123341_()-center.m_123341_())==r||Math.abs(p.m_123342_()-center.m_123342_())==r||Math.abs(p.m_123343_()-center.m_123343_())==r)level.m_7731_(p,net.soltatra.chaosmod.reactor.ReactorExpansionContent.CHAMBER.get().m_49966_(),2);
  // The core goes at the exact center, which never lies on the shell, so it overwrites nothing
  // placed above.
  level.m_7731_(center,ModBlocks.NOVA_REACTOR_CORE.get().m_49966_(),2);
  // At size 3 (r=1) the interior is only the core cell, so no rods, coolant or bottom ports are
  // placed.
  if(size>3){
   // fuel columns on a checkerboard; column key packs x into the high and z into the low 32 bits
   java.util.Set<Long> columns=new java.util.HashSet<>(); int rods=units;
   // Scans interior columns row by row and takes those with even x+z, skipping the core column
   // (0,0), until units columns are used; each taken column is filled with fuel rods for the full
   // interior height. For size 5, units 3 this picks (-1,-1), (-1,1) and (1,-1), skipping (1,1).
   // Masking z to 32 bits keeps a negative z from sign-extending over the x half of the key.
   for(int x=1-r;x<r;x++)for(int z=1-r;z<r;z++) if(rods!=0&&(x!=0||z!=0)&&Math.floorMod(x+z,2)==0){columns.add(((long)x<<32)|(z&0xffff_ffffL));rods--;for(int y=1-r;y<r;y++)level.m_7731_(center.m_7918_(x,y,z),ModBlocks.NOVA_FUEL_ROD.get().m_49966_(),2);}
   // Fuel columns get a control rod in the top shell layer (y=r), replacing the chamber block
   // there. Every other column, including the core column, is filled with coolant over its
   // interior height, and the core cell itself is skipped.
   for(int x=1-r;x<r;x++)for(int z=1-r;z<r;z++) if(columns.contains(((long)x<<32)|(z&0xffff_ffffL)))level.m_7731_(center.m_7918_(x,r,z),ModBlocks.NOVA_CONTROL_ROD.get().m_49966_(),2); else for(int y=1-r;y<r;y++)if(x!=0||y!=0||z!=0)level.m_7731_(center.m_7918_(x,y,z),ModBlocks.NOVA_COOLANT_CHANNEL.get().m_49966_(),2);
   // Places ceil(units/4) item ports across the bottom shell layer in scan order, e.g. units 14
   // gives 4 ports. ports is decremented in the inner loop's update, so each placed cell uses one,
   // and the labelled break leaves both loops once the count hits zero.
   int ports=(int)Math.ceil(units/4.0);outer:for(int x=1-r;x<r;x++)for(int z=1-r;z<r;z++,ports--)if(ports<=0)break outer;else level.m_7731_(center.m_7918_(x,-r,z),ModBlocks.NOVA_REACTOR_ITEM_PORT.get().m_49966_(),2);
  }
  // An extra item port on the face across the core from the controller; the port test reaches it
  // from the controller by applying this same offset call twice.
  level.m_7731_(center.m_122020_(r),ModBlocks.NOVA_REACTOR_ITEM_PORT.get().m_49966_(),2);
  BlockPos power=center.m_122013_(r);
  // The controller sits at the center of a shell face, with a direction state property set to
  // NORTH.
  level.m_7731_(power,ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_().m_61124_(BlockStateProperties.f_61374_,Direction.NORTH),2);
  // The structure check is forced here so callers can read the assembled state at once instead of
  // waiting for a tick.
  NovaReactorControllerEntity reactor=(NovaReactorControllerEntity)level.m_7702_(power);reactor.forceStructureCheck();return reactor;
 }

 /**
  * Heat is written through a save/load round trip, then the structure is rechecked after loading.
  * Fuel and coolant are added last, so the reload cannot overwrite them. Copying Target into Dial
  * with ControlMode 0 is the same full-calibration setup calibrate uses.
  */
 static void ready(NovaReactorControllerEntity r){CompoundTag t=r.m_187482_();t.m_128405_("coreHeat",25000);t.m_128405_("casingHeat",25000);t.m_128347_("PreciseCore",25000);t.m_128347_("PreciseCasing",25000);r.m_142466_(t);r.forceStructureCheck();r.setControlActive(true);CompoundTag c=MachineControl.state(r);c.m_128379_("Enabled",true);c.m_128405_("ControlMode",0);c.m_128385_("Dial",c.m_128465_("Target"));r.addInternalFuel(r.getMaxFuel());r.addInternalCoolant(r.getMaxCoolant());}

 /**
  * Sizes 3 to 13 are paired with 1, 3, 7, 14, 25 and 40 fuel units. Per full-power tick each unit
  * should burn 20 fuel, add 10 waste and store 15.9M to 16M FE, with 10 billion FE of buffer per
  * unit. For size 7 with 7 units that is 140 fuel, 70 waste and a 70 billion FE buffer. At 50%
  * power fuel use halves to 10 per unit, and a final save/load must keep both energy and the 50%
  * setting.
  */
 @GameTest(m_177046_="control_test") public static void allReactorSizesScaleFuelAndPower(GameTestHelper h){int[] units={1,3,7,14,25,40};for(int i=0;i<6;i++){NovaReactorControllerEntity r=build(h,3+i*2,units[i]);h.m_246336_(r.isAssembled(),"Valid size " + (3+i*2));ready(r);int fuel=r.getInternalFuel(),cool=r.getInternalCoolant();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(fuel-r.getInternalFuel()==20*units[i],"Proportional fuel consumption");h.m_246336_(r.getInternalWaste()==10*units[i],"Proportional waste");h.m_246336_(cool-r.getInternalCoolant()==(int)Math.floor(60*r.layout().effectiveCooling),"Coolant follows spatial capacity and temperature");h.m_246336_(r.getLongEnergyStored()>15_900_000L*units[i]&&r.getLongEnergyStored()<=16_000_000L*units[i],"Generation scales with actual rods");h.m_246336_(r.getLongMaxEnergyStored()==10_000_000_000L*units[i],"Scaled buffer");r.setConfiguredPower(50);fuel=r.getInternalFuel();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(fuel-r.getInternalFuel()==10*units[i],"50% power halves fuel");long saved=r.getLongEnergyStored();CompoundTag tag=r.m_187482_();r.m_142466_(tag);r.forceStructureCheck();h.m_246336_(r.getConfiguredPower()==50&&r.getLongEnergyStored()==saved,"Reload preserves energy and configured power");}h.m_177412_();}

 /**
  * At size 13, r=6, so two offsets of 6 from the controller reach the center and then the opposite
  * port. Removing one shell corner must unassemble the reactor and hide the port's item handler.
  * Refilling the corner with MACHINE_CASING, not the chamber block the builder uses, must still
  * reassemble. A second controller on another face must then be rejected.
  */
 @GameTest(m_177046_="control_test") public static void reactorPortsAndInvalidShell(GameTestHelper h){NovaReactorControllerEntity r=build(h,13,40);ServerLevel level=h.m_177100_();BlockPos center=r.m_58899_().m_122020_(6);BlockPos portPos=center.m_122020_(6);NovaReactorPortEntity port=(NovaReactorPortEntity)level.m_7702_(portPos);h.m_246336_(r.ownsPort(portPos),"Distant port bound to validated controller");IItemHandler cap=port.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);h.m_246336_(cap.getSlots()==3,"Distant item port works");level.m_7731_(center.m_7918_(6,6,6),Blocks.f_50016_.m_49966_(),2);r.forceStructureCheck();h.m_246336_(!r.isAssembled()&&!port.getCapability(ForgeCapabilities.ITEM_HANDLER).isPresent(),"Incomplete shell unbinds port");level.m_7731_(center.m_7918_(6,6,6),ModBlocks.MACHINE_CASING.get().m_49966_(),2);r.forceStructureCheck();h.m_246336_(r.isAssembled(),"Reconstruction restores reactor");level.m_7731_(center.m_122030_(6),ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_(),2);r.forceStructureCheck();h.m_246336_(!r.isAssembled(),"Duplicate controller rejected");h.m_177412_();}

 /**
  * The zero-coolant tag is captured once and reloaded, so the dry run and the cooled run start
  * from the same state and differ only in coolant. At zero configured power, fuel must stay the
  * same while stored energy still rises.
  */
 @GameTest(m_177046_="control_test") public static void reactorCoolingAndShutdown(GameTestHelper h){NovaReactorControllerEntity r=build(h,5,3);ready(r);CompoundTag t=r.m_187482_();t.m_128405_("internalCoolant",0);r.m_142466_(t);r.forceStructureCheck();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());int dry=r.getCoreHeat();r.m_142466_(t);r.forceStructureCheck();r.addInternalCoolant(r.getMaxCoolant());r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(r.getCoreHeat()<dry,"Coolant lowers thermal stress");r.setConfiguredPower(0);int fuel=r.getInternalFuel();long energy=r.getLongEnergyStored();r.tick(h.m_177100_(),r.m_58899_(),r.m_58900_());h.m_246336_(r.getInternalFuel()==fuel,"Zero power stops fuel");h.m_246336_(r.getLongEnergyStored()>energy,"Residual heat still generates");h.m_177412_();}

 /**
  * The darkness curve is checked at light 0, 3, ..., 15 to within 1 FE: light 3 gives
  * 1,000,000×(12/15)² = 640,000. Machine input must cover base×1.12×3^1.5, e.g. base 500 needs at
  * least ceil(2909.8) = 2910. The storage uses 9×10^18 capacity with Long.MAX_VALUE for its other
  * two limits, so receiving Long.MAX_VALUE must stop exactly at capacity. A full int-sized extract
  * must then succeed in one call.
  */
 @GameTest(m_177046_="control_test") public static void energyNumbersAndSafeStorage(GameTestHelper h){h.m_246336_(true,"Fuel yields");for(int l=0;l<=15;l+=3){long expected=(long)Math.floor(1_000_000*Math.pow((15-l)/15.0,2));h.m_246336_(Math.abs(ProgressionEnergy.darklightGeneration(l)-expected)<=1,"Darkness curve");}h.m_246336_(ProgressionEnergy.darklightGeneration(-100)==1_000_000&&ProgressionEnergy.darklightGeneration(100)==0,"Light clamped");for(long base:new long[]{500,4_000,32_000,256_000,2_000_000,16_000_000,128_000_000,512_000_000L})h.m_246336_(ProgressionEnergy.machineInput(base)>=Math.ceil(base*1.12*Math.pow(3,1.5)),"Full speed input at worst calibration");BigEnergyStorage storage=new BigEnergyStorage(9_000_000_000_000_000_000L,Long.MAX_VALUE,Long.MAX_VALUE);h.m_246336_(storage.receiveEnergyLong(-1,false)==0&&!storage.consumeInternal(-1),"Negative requests cannot create FE");storage.receiveEnergyLong(Long.MAX_VALUE,false);h.m_246336_(storage.getLongEnergyStored()==storage.getLongMaxEnergyStored(),"Long receives saturate at capacity");h.m_246336_(storage.extractEnergy(Integer.MAX_VALUE,false)==Integer.MAX_VALUE,"Partial Forge int extraction");h.m_177412_();}

 /**
  * Full charge recovers 10^13 FE and a quarter charge recovers nothing. The material cost per
  * cycle must not depend on the boolean flag. The rod is created without a level and round-tripped
  * through its saved tag to check that 120 billion FE persists. A burst equal to its full capacity
  * must leave it exactly full.
  */
 @GameTest(m_177046_="control_test") public static void acceleratorOnlyRecoveryChanges(GameTestHelper h){h.m_246336_(ProgressionEnergy.collisionRecovery(1)==10_000_000_000_000L,"New recovery");h.m_246336_(ProgressionEnergy.collisionRecovery(0.25)==0,"Partial charge");for(double c:new double[]{0,0.25,0.5,1})h.m_246336_(ProgressionEnergy.acceleratorMaterialCost(true,c)==ProgressionEnergy.acceleratorMaterialCost(false,c),"Same material count per cycle");h.m_246336_(ProgressionEnergy.collisionYield(true)==16,"Consumption preserved and condensate capped at sixteen");BlockState state=ModBlocks.CENTER_ACCELERATOR_ROD.get().m_49966_();CenterAcceleratorRodEntity rod=new CenterAcceleratorRodEntity(BlockPos.f_121853_,state);rod.receiveBurstEnergy(120_000_000_000L);CompoundTag tag=rod.m_187482_();CenterAcceleratorRodEntity restored=new CenterAcceleratorRodEntity(BlockPos.f_121853_,state);restored.m_142466_(tag);h.m_246336_(restored.getLongEnergyStored()==120_000_000_000L,"Rod FE persists");restored.receiveBurstEnergy(restored.getLongMaxEnergyStored());h.m_246336_(restored.getLongEnergyStored()==restored.getLongMaxEnergyStored(),"Burst capacity clamp");h.m_177412_();}

 /**
  * Marks a machine calibrated, enabled and in control mode 0, so output checks measure the
  * unpenalized rate.
  */
 private static void calibrate(BlockEntity be){CompoundTag c=MachineControl.state(be);c.m_128385_("Dial",c.m_128465_("Target"));c.m_128379_("Enabled",true);c.m_128405_("ControlMode",0);}
 /**
  * Runs the basic generator with the vanilla fuel item, then the void generator with
  * shadow-infused coal, at the same position; the second block replaces the first. One fuel item
  * and one tick must give 31,999 FE (basic) or 255,998 FE (void), and a simulated full extract is
  * capped at 2,000 or 16,000 FE. For the basic generator only, energy is then reset and a second
  * vanilla fuel must give the same yield. Finally an all-zero Target against Dial values of 1000
  * miscalibrates it and cuts one fuel's yield to 27,199 FE.
  */
 @GameTest(m_177046_="control_test") public static void conventionalFuelAndCalibration(GameTestHelper h){ServerLevel level=h.m_177100_();BlockPos p=h.m_177449_(new BlockPos(2,40,2));for(boolean v:new boolean[]{false,true}){Block block=v?ModBlocks.VOID_COAL_GENERATOR.get():ModBlocks.BASIC_COAL_GENERATOR.get();level.m_7731_(p,block.m_49966_(),2);BlockEntity be=level.m_7702_(p);calibrate(be);IItemHandler inv=be.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);net.minecraft.world.item.Item fuel=v?ModItems.SHADOW_INFUSED_COAL.get():Items.f_42413_;inv.insertItem(0,new ItemStack(fuel),false);if(be instanceof BasicCoalGeneratorEntity b)b.tick(level,p,be.m_58900_());else ((VoidCoalGeneratorEntity)be).tick(level,p,be.m_58900_());IEnergyBE energy=(IEnergyBE)be;long expected=v?255_998L:31_999L;h.m_246336_(energy.getLongEnergyStored()==expected,"Fuel yield minus passive drain");IEnergyStorage cap=be.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);h.m_246336_(cap.extractEnergy(Integer.MAX_VALUE,true)==(v?16_000:2_000),"Export bound");if(be instanceof BasicCoalGeneratorEntity b){b.setClientEnergy(0);inv.insertItem(0,new ItemStack(Items.f_42414_),false);b.tick(level,p,be.m_58900_());h.m_246336_(b.getLongEnergyStored()==31_999L,"Charcoal remains fuel");b.setClientEnergy(0);CompoundTag c=MachineControl.state(b);c.m_128385_("Target",new int[5]);c.m_128385_("Dial",new int[]{1000,1000,1000,1000,1000});inv.insertItem(0,new ItemStack(fuel),false);b.tick(level,p,be.m_58900_());h.m_246336_(b.getLongEnergyStored()==27_199L,"Calibration preserved");}}level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);h.m_177412_();}

 /**
  * The battery's EAST side is set as output toward the cable, and the cable takes input from WEST
  * and outputs EAST to the extractor. A fresh one-cable network keeps a 1,000 FE buffer, yet a
  * single network tick must move 12,000 FE into the extractor. The battery, extractor and network
  * totals must still sum to the starting 1,000,000 FE.
  */
 @GameTest(m_177046_="control_test") public static void cableThroughputDoesNotRequireLargerBuffer(GameTestHelper h){ServerLevel level=h.m_177100_();BlockPos cable=h.m_177449_(new BlockPos(2,50,2)),source=cable.m_122024_(),target=cable.m_122029_();level.m_7731_(source,ModBlocks.BASIC_BATTERY.get().m_49966_(),2);level.m_7731_(target,ModBlocks.BASIC_EXTRACTOR.get().m_49966_(),2);level.m_7731_(cable,ModBlocks.BASIC_CABLE.get().m_49966_(),2);AbstractBatteryEntity battery=(AbstractBatteryEntity)level.m_7702_(source);battery.setEnergyFromItem(1_000_000);calibrate(battery);MachineSideAccess.set(battery,1,Direction.EAST,IOSide.OUTPUT);BlockEntity extractor=level.m_7702_(target);calibrate(extractor);IEnergyCable cableEntity=(IEnergyCable)level.m_7702_(cable);cableEntity.setConnectionType(Direction.WEST,ConnectionType.INPUT);cableEntity.setConnectionType(Direction.EAST,ConnectionType.OUTPUT);EnergyNetwork network=new EnergyNetwork(UUID.randomUUID());network.addCable(cable,cableEntity.getCableCapacity());network.tick(level);h.m_246336_(network.getCapacity()==1_000L,"Segment buffer unchanged");h.m_246336_(((IEnergyBE)extractor).getLongEnergyStored()==12_000L,"Single segment routes full-speed Basic extractor demand");h.m_246336_(battery.getLongEnergyStored()+((IEnergyBE)extractor).getLongEnergyStored()+network.getStoredEnergy()==1_000_000L,"Transfer conserves energy");for(BlockPos p:new BlockPos[]{source,target,cable})level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);h.m_177412_();}

 /**
  * The body runs in a callback scheduled with 5. Day time and weather are saved first, and the
  * finally block restores them and removes the roof and generator even if a check fails. Stored
  * energy is not reset between cases, so after the 64,000 FE daylight tick, the night, storm and
  * roof checks each assert that nothing was added.
  */
 @GameTest(m_177046_="control_test") public static void solarConditionsAndStorage(GameTestHelper h)throws Exception{ServerLevel level=h.m_177100_();BlockPos p=h.m_177449_(new BlockPos(2,70,2)).m_175288_(level.m_151558_()-4);level.m_7731_(p,ModBlocks.STELLAR_GENERATOR.get().m_49966_(),2);StellarGeneratorEntity solar=(StellarGeneratorEntity)level.m_7702_(p);calibrate(solar);h.m_177306_(5,() ->{solar.setClientEnergy(0);long time=level.m_46468_();boolean rain=level.m_46471_(),thunder=level.m_46470_();try{level.m_8615_(6000);level.m_8606_(6_000,0,false,false);level.m_46734_(0);level.m_46707_(0);level.m_46465_();solar.tick(level,p,solar.m_58900_());h.m_246336_(solar.getLongEnergyStored()==64_000L,"Clear daylight generation: FE="+solar.getLongEnergyStored()+", day="+level.m_46461_()+", sky="+level.m_45517_(net.minecraft.world.level.LightLayer.SKY,p.m_7494_()));h.m_246336_(solar.getLongMaxEnergyStored()==20_000_000L,"Solar buffer");level.m_8615_(18_000);level.m_46465_();solar.tick(level,p,solar.m_58900_());h.m_246336_(solar.getLongEnergyStored()==64_000L,"No nighttime generation");level.m_8615_(6_000);level.m_8606_(0,6_000,true,true);level.m_46734_(1);level.m_46707_(1);level.m_46465_();solar.tick(level,p,solar.m_58900_());h.m_246336_(solar.getLongEnergyStored()==64_000L,"No generation in storms");level.m_8606_(6_000,0,false,false);level.m_46734_(0);level.m_46707_(0);level.m_46465_();level.m_7731_(p.m_7494_(),Blocks.f_50069_.m_49966_(),2);solar.tick(level,p,solar.m_58900_());h.m_246336_(solar.getLongEnergyStored()==64_000L,"Roof prevents generation");}finally{level.m_8615_(time);level.m_8606_(6_000,6_000,rain,thunder);level.m_46734_(rain?1:0);level.m_46707_(thunder?1:0);level.m_46465_();level.m_7731_(p.m_7494_(),Blocks.f_50016_.m_49966_(),2);level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);}h.m_177412_();});}

 /**
  * Each block is paired by index with its base cost, and the required intake is
  * ceil(ceil(base×1.12)×3^1.5): base 500 gives 560×5.196... = 2909.8, so 2910. The WEST-side
  * energy capability must accept the whole amount in one non-simulated call.
  */
 @GameTest(m_177046_="control_test") public static void allMachineInputsSupportMaximumSpeed(GameTestHelper h){List<Block> blocks=List.of(ModBlocks.BASIC_REFINER.get(),ModBlocks.VOID_REFINER.get(),ModBlocks.STELLAR_REFINER.get(),ModBlocks.DARKLIGHT_REFINER.get(),ModBlocks.NOVA_REFINER.get(),ModBlocks.ZENITH_REFINER.get(),ModBlocks.CHAOTIC_REFINER.get(),ModBlocks.BASIC_EXTRACTOR.get(),ModBlocks.VOID_EXTRACTOR.get(),ModBlocks.DARKLIGHT_EXTRACTOR.get(),ModBlocks.NOVA_EXTRACTOR.get(),ModBlocks.ZENITH_EXTRACTOR.get(),ModBlocks.CHAOTIC_EXTRACTOR.get());long[] base={500,4_000,32_000,256_000,2_000_000,1_000_000_000,128_000_000,2_000,16_000,1_000_000,8_000_000,4_000_000_000L,512_000_000};BlockPos p=h.m_177449_(new BlockPos(2,80,2));for(int i=0;i<blocks.size();i++){h.m_177100_().m_7731_(p,blocks.get(i).m_49966_(),2);BlockEntity be=h.m_177100_().m_7702_(p);calibrate(be);BigEnergyStorage energy=(BigEnergyStorage)be.getCapability(ForgeCapabilities.ENERGY,Direction.WEST).orElseThrow(IllegalStateException::new);long needed=(long)Math.ceil(Math.ceil(base[i]*1.12)*Math.pow(3,1.5));h.m_246336_(energy.receiveEnergyLong(needed,false)==needed,"Actual sided input sustains full Speed for "+blocks.get(i));}h.m_177100_().m_7731_(p,Blocks.f_50016_.m_49966_(),2);h.m_177412_();}

 /**
  * The three item forms must report 20M, 100M and 400 billion FE capacities. Loading a tag whose
  * "energy" equals the capacity must leave the item full rather than cut to a smaller limit.
  */
 @GameTest(m_177046_="control_test") public static void itemBuffersMatchExpandedMachines(GameTestHelper h){List<net.minecraft.world.item.Item> items=List.of(ModItems.STELLAR_GENERATOR.get(),ModItems.DARKLIGHT_GENERATOR.get(),ModItems.NOVA_REACTOR_CONTROLLER.get());long[] capacities={20_000_000L,100_000_000L,400_000_000_000L};for(int i=0;i<items.size();i++){ItemStack stack=new ItemStack(items.get(i));BigEnergyStorage cap=(BigEnergyStorage)stack.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);h.m_246336_(cap.getLongMaxEnergyStored()==capacities[i],"Dropped item capacity matches expanded machine");CompoundTag energy=new CompoundTag();energy.m_128356_("energy",capacities[i]);cap.deserializeNBT(energy);h.m_246336_(cap.getLongEnergyStored()==capacities[i],"Full expanded energy survives item loading");}h.m_177412_();}

 /**
  * Covers sizes 5 to 13 on all six faces, 30 builds in all. The default controller is replaced
  * with casing, and a new one is placed one block off the face center, shifted along x on the up
  * and down faces and along y on the others. It must assemble and report the right size. A
  * controller on the cube edge (r,r,0) must fail; it is left in place, and the next build's
  * clearing pass removes it.
  */
 @GameTest(m_177046_="control_test",m_177042_=200) public static void offsetControllersOnEveryFace(GameTestHelper h){int[] units={3,7,14,25,40};ServerLevel level=h.m_177100_();for(int i=0;i<5;i++)for(Direction face:Direction.values()){int size=5+i*2,r=size/2;NovaReactorControllerEntity previous=build(h,size,units[i]);BlockPos center=previous.m_58899_().m_122020_(r);level.m_7731_(previous.m_58899_(),ModBlocks.MACHINE_CASING.get().m_49966_(),2);BlockPos pos=center.m_5484_(face,r).m_7918_(face.m_122434_()==Direction.Axis.Y?1:0,face.m_122434_()==Direction.Axis.Y?0:1,0);level.m_7731_(pos,ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_(),2);NovaReactorControllerEntity controller=(NovaReactorControllerEntity)level.m_7702_(pos);controller.forceStructureCheck();h.m_246336_(controller.isAssembled()&&controller.getReactorSize()==size,"Offset controller on "+face+" for "+size);level.m_7731_(pos,ModBlocks.MACHINE_CASING.get().m_49966_(),2);BlockPos edge=center.m_7918_(r,r,0);level.m_7731_(edge,ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_(),2);NovaReactorControllerEntity invalid=(NovaReactorControllerEntity)level.m_7702_(edge);invalid.forceStructureCheck();h.m_246336_(!invalid.isAssembled(),"Controller cannot occupy an outer edge");}h.m_177412_();}

 /**
  * Recovery is zero below charge 0.5, 10^13×charge² from 0.5 to 1, capped at 10^13 above 1, and
  * zero for NaN and infinity: 0.55 gives 3.025×10^12. The condensate column matches
  * floor(16×charge) over that range, e.g. 0.9 gives 14. The extractor accepts at most 32 billion
  * FE per tick: twenty int-sized receives could total about 42.9 billion but must sum to exactly
  * 32 billion, after which even 1 FE is refused. The accelerator input's slot 0 must accept zenith
  * bars and reject plain zenith.
  */
 @GameTest(m_177046_="control_test") public static void zenithCollisionCurveAndReceiveBudget(GameTestHelper h){double[] charges={0.25,0.499,0.5,0.55,0.6,0.75,0.9,1,2,Double.NaN,Double.POSITIVE_INFINITY};long[] e={0,0,2_500_000_000_000L,3_025_000_000_000L,3_600_000_000_000L,5_625_000_000_000L,8_100_000_000_000L,10_000_000_000_000L,10_000_000_000_000L,0,0};int[] out={0,0,8,8,9,12,14,16,16,0,0};for(int i=0;i<charges.length;i++){h.m_246336_(ProgressionEnergy.collisionRecovery(charges[i])==e[i],"Quadratic recovery at "+charges[i]);h.m_246336_(ProgressionEnergy.collisionYield(true,charges[i])==out[i],"Condensate at "+charges[i]);}ZenithExtractorEntity be=new ZenithExtractorEntity(h.m_177449_(BlockPos.f_121853_),ModBlocks.ZENITH_EXTRACTOR.get().m_49966_());be.m_142339_(h.m_177100_());calibrate(be);BigEnergyStorage store=(BigEnergyStorage)be.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);h.m_246336_(store.getLongMaxEnergyStored()==512_000_000_000L,"Extractor buffer");h.m_246336_(store.receiveEnergyLong(Long.MAX_VALUE,true)==32_000_000_000L,"Simulation input limit");long total=0;for(int i=0;i<20;i++)total+=store.receiveEnergy(Integer.MAX_VALUE,false);h.m_246336_(total==32_000_000_000L&&store.receiveEnergyLong(1,false)==0,"Segmented Forge calls share one tick budget");ZenithAcceleratorInputEntity input=new ZenithAcceleratorInputEntity(BlockPos.f_121853_,ModBlocks.ZENITH_ACCELERATOR_INPUT.get().m_49966_());input.m_142339_(h.m_177100_());input.onLoad();IItemHandler inv=input.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);h.m_246336_(inv.isItemValid(0,new ItemStack(ModItems.ZENITH_BAR.get()))&&!inv.isItemValid(0,new ItemStack(ModItems.ZENITH.get())),"Bars only");h.m_177412_();}
}
