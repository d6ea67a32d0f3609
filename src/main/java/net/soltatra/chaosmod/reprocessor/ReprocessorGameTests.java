/*
 * Game tests that assemble a full reprocessor multiblock in the test level and check its
 * validation, virtual storage, processing and transport. Each test calls build, which clears the
 * area, places the central chamber, both towers and the cable segments, loads the core entity and
 * runs a synchronous validation that must pass. Tests then change blocks or entity fields and
 * either validate again or tick the machine directly. Fluids and items are reached only through
 * the port blocks' Forge capability handlers, so balances are checked as any external handler
 * would see them. The live-network test works at a fixed far coordinate in a forced chunk, and an
 * after-batch hook clears that fixture and releases the chunk.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.fluidtransport.FluidTransfer;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * Template prefixing is off, so template names such as refinery_test are used as written instead
 * of being prefixed with the class name.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ReprocessorGameTests {
 /**
  * Core position relative to the test structure; build converts it to absolute coordinates, so the
  * cleared 13x13 area spans relative x and z 4 to 16.
  */
 private static final BlockPos ORIGIN = new BlockPos(10, 8, 10);
 /**
  * Sets only the default block state for part t; callers that need the placed block entity read it
  * back from the level afterwards.
  */
 private static void put(GameTestHelper h, BlockPos p, ReprocessorPart t){ h.m_177100_().m_7731_(p, ReprocessorContent.block(t).m_49966_(), 2); }

 /**
  * Resolves ORIGIN against the test's placement and delegates. wh and dh are the waste and dust
  * tower heights including the cap. Example: height 4 gives three casing ring layers at tower y 0
  * to 2, a cap at y 3, and ports at y 1.
  */
 private static ReprocessorMachineEntity build(GameTestHelper h, Direction side,int wh,int dh){ return build(h,h.m_177449_(ORIGIN),side,wh,dh); }
 // Clears the area, then places the central chamber, both towers (waste on `side`, dust opposite) and two cable segments per side.
 private static ReprocessorMachineEntity build(GameTestHelper h, BlockPos core, Direction side,int wh,int dh){ var level=h.m_177100_(); for(int x=-6;x<=6;x++) for(int z=-6;z<=6;z++) for(int y=-1;y<Math.max(wh,dh);y++) level.m_7731_(core.m_7918_(x,y,z),Blocks.f_50016_.m_49966_(),2); for(int x=-1;x<=1;x++) for(int z=-1;z<=1;z++) for(int y=-1;y<=1;y++) put(h,core.m_7918_(x,y,z),x==0&&y==0&&z==0?ReprocessorPart.CORE:ReprocessorPart.CASING); put(h,core.m_121945_(side),ReprocessorPart.FLUID_PORT); put(h,core.m_121945_(side.m_122424_()),ReprocessorPart.ITEM_PORT); put(h,core.m_7494_(),ReprocessorPart.TERMINAL); put(h,core.m_7495_(),ReprocessorPart.ENERGY_PORT); for(boolean waste:new boolean[]{true,false}){BlockPos center=core.m_5484_(waste?side:side.m_122424_(),5).m_7495_(); int height=waste?wh:dh; for(int y=0;y<height-1;y++) for(int x=-1;x<=1;x++) for(int z=-1;z<=1;z++) if(x!=0||z!=0) put(h,center.m_7918_(x,y,z),ReprocessorPart.CASING); put(h,center.m_6630_(height-1),ReprocessorPart.CAP); put(h,center.m_121945_(waste?side.m_122424_():side).m_7494_(),waste?ReprocessorPart.FLUID_PORT:ReprocessorPart.ITEM_PORT); put(h,center.m_121945_(waste?side:side.m_122424_()).m_7494_(),waste?ReprocessorPart.FLUID_PORT:ReprocessorPart.ITEM_PORT);} for(int i=2;i<=3;i++){BlockPos fp=core.m_5484_(side,i);level.m_7731_(fp,FluidCableContent.block(FluidCableTier.BASIC).get().m_49966_(),2);FluidCableEntity cable=(FluidCableEntity)level.m_7702_(fp);cable.setConnection(side,ConnectionType.INPUT_OUTPUT);cable.setConnection(side.m_122424_(),ConnectionType.INPUT_OUTPUT);BlockPos ip=core.m_5484_(side.m_122424_(),i);level.m_7731_(ip,ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(),2);ITransporterCable item=(ITransporterCable)level.m_7702_(ip);item.setConnection(side,ConnectionType.INPUT_OUTPUT);item.setConnection(side.m_122424_(),ConnectionType.INPUT_OUTPUT);} ReprocessorMachineEntity machine=(ReprocessorMachineEntity)level.m_7702_(core); machine.onLoad(); validate(h,machine); return machine; }
 /**
  * Rebuilds the entity's structure from a full synchronous validation at the core and clears its
  * dirty flag. The assertion message carries the validator's error and problem position, so a
  * failed build points at the faulty block.
  */
 private static void validate(GameTestHelper h, ReprocessorMachineEntity m){ m.structure=ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()); m.dirty=false; h.m_246336_(m.structure.valid(),"Valid towers/central chamber/cables: "+m.structure.error+" "+m.structure.problem); }
 /**
  * Both helpers ask the block entity at p for its capability without a side and throw
  * IllegalStateException when it is absent, so a misplaced port fails loudly.
  */
 private static IFluidHandler fluid(GameTestHelper h,BlockPos p){return h.m_177100_().m_7702_(p).getCapability(ForgeCapabilities.FLUID_HANDLER).orElseThrow(()->new IllegalStateException("fluid port"));} private static IItemHandler items(GameTestHelper h,BlockPos p){return h.m_177100_().m_7702_(p).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(()->new IllegalStateException("item port"));}

 /**
  * Each horizontal side is tried with equal 15-block towers, then uneven ones. Capacity counts
  * layers below the cap: a 4-block waste tower gives 3 × WASTE_PER_LAYER and a 35-block dust tower
  * gives 34 × DUST_PER_LAYER.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_structure") public static void referenceAndRotationsInvertedIndependentHeights(GameTestHelper h){ for(Direction side:Direction.Plane.HORIZONTAL){ReprocessorMachineEntity m=build(h,side,15,15);h.m_246336_(m.structure.wasteHeight==15&&m.structure.dustHeight==15,"Source 3x15x13 geometry accepts all four orientations and both tower assignments");} ReprocessorMachineEntity m=build(h,Direction.EAST,4,35);h.m_246336_(m.wasteCapacity()==3L*ReprocessorConfig.WASTE_PER_LAYER.get()&&m.dustCapacity()==34L*ReprocessorConfig.DUST_PER_LAYER.get(),"Independent capacities use actual tower layers, including minimum four-block tower");h.m_177412_(); }
 /**
  * base.offset(1,2,0) is the centre of a side face on the third layer and must validate. Each
  * rejected case reverts its block to casing before the next one, so only one defect is present
  * per check. With height 6 the cap sits at base.above(5), and removing it is the final check.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_structure") public static void portsCapsAndCorners(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.NORTH,6,9);BlockPos base=m.structure.tower(true); put(h,base.m_7918_(1,2,0),ReprocessorPart.FLUID_PORT); validate(h,m); put(h,base.m_7918_(1,2,1),ReprocessorPart.FLUID_PORT); h.m_246336_(!ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()).valid(),"Corner ports rejected"); put(h,base.m_7918_(1,2,1),ReprocessorPart.CASING); put(h,base.m_7918_(1,0,0),ReprocessorPart.FLUID_PORT); h.m_246336_(!ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()).valid(),"Bottom edge ports rejected"); put(h,base.m_7918_(1,0,0),ReprocessorPart.CASING); h.m_177100_().m_7731_(base.m_6630_(5),Blocks.f_50016_.m_49966_(),2); h.m_246336_(!ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()).valid(),"Missing isolated Tower Cap rejects structure");h.m_177412_(); }
 /**
  * Each case starts from a fresh build because the previous case leaves the cables altered. f is
  * the first fluid cable on the waste (north) side and i the first item cable on the dust side.
  * The last case cuts only the south face of f, the one toward the core, and the structure is
  * still rejected.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_structure") public static void physicalCableTypesAndDirectionRequired(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.NORTH,4,4);BlockPos f=m.m_58899_().m_5484_(Direction.NORTH,2),i=m.m_58899_().m_5484_(Direction.SOUTH,2);h.m_177100_().m_7731_(f,Blocks.f_50016_.m_49966_(),2);h.m_246336_(!ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()).valid(),"Fluid cable is mandatory");m=build(h,Direction.NORTH,4,4);h.m_177100_().m_7731_(i,FluidCableContent.block(FluidCableTier.BASIC).get().m_49966_(),2);h.m_246336_(!ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()).valid(),"Dust side cannot use placeholder fluid cable");m=build(h,Direction.NORTH,4,4);((FluidCableEntity)h.m_177100_().m_7702_(f)).setConnection(Direction.SOUTH,ConnectionType.NONE);h.m_246336_(!ReprocessorStructure.validate(h.m_177100_(),m.m_58899_()).valid(),"Disconnected push face fails functional connectivity");h.m_177412_(); }
 /**
  * The extra side port is validated first so that a (outer face) and b (side face) are both
  * registered ports. A fill through a is then read back through b to show one shared balance. With
  * waste at Long.MAX_VALUE-10, adding 30000 cannot fit, so the fill returns 0. The save is edited
  * to claim 999999 output slots, and loading must still leave one. Re-validation must not trim
  * balances that exceed capacity.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_storage") public static void sharedVirtualStorageSimulationAndShrink(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.NORTH,8,6);BlockPos base=m.structure.tower(true);put(h,base.m_7918_(1,2,0),ReprocessorPart.FLUID_PORT);validate(h,m);IFluidHandler a=fluid(h,base.m_122012_().m_7494_()),b=fluid(h,base.m_7918_(1,2,0));FluidStack waste=new FluidStack(ReprocessorContent.NOVA_WASTE.get(),30000);h.m_246336_(a.fill(waste,IFluidHandler.FluidAction.SIMULATE)==30000&&m.waste==0,"Simulation is side-effect free");a.fill(waste,IFluidHandler.FluidAction.EXECUTE);h.m_246336_(b.getFluidInTank(0).getAmount()==30000,"All tower fluid ports share one logical balance");h.m_246336_(b.fill(new FluidStack(Fluids.f_76193_,500),IFluidHandler.FluidAction.EXECUTE)==0,"Only Nova Waste accepted");m.waste=Long.MAX_VALUE-10;h.m_246336_(a.fill(waste,IFluidHandler.FluidAction.EXECUTE)==0,"Overflow rejected");m.dust=Long.MAX_VALUE-20;CompoundTag tag=m.m_187482_();tag.m_128469_("Output").m_128405_("Size",999999);m.m_142466_(tag);h.m_246336_(m.output.getSlots()==1,"Corrupt saved output size cannot resize the inventory");validate(h,m);h.m_246336_(m.waste==Long.MAX_VALUE-10&&m.dust==Long.MAX_VALUE-20,"Oversize balances survive reload/reduced capacity; never discarded");h.m_177412_();}
 /**
  * The tower's outer port feeds only the virtual balance, so processWaste stays 0 until waste
  * leaves the tower. It must cross from the tower's inner port to the core's north port.
  * FluidTransfer.move's recovery callback fails the test if invoked; success means 10000 moves
  * from waste to processWaste, leaving 10000 in each.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_process") public static void wasteMustCrossRealPortBoundary(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.NORTH,4,4);BlockPos base=m.structure.tower(true);IFluidHandler input=fluid(h,base.m_122012_().m_7494_());input.fill(new FluidStack(ReprocessorContent.NOVA_WASTE.get(),20000),IFluidHandler.FluidAction.EXECUTE);h.m_246336_(m.waste==20000L&&m.processWaste==0,"Tower intake does not bypass mandatory cable path");IFluidHandler source=fluid(h,base.m_122019_().m_7494_()),target=fluid(h,m.m_58899_().m_122012_());int moved=FluidTransfer.move(source,target,10000,s->h.m_177284_("No recovery expected"));h.m_246336_(moved==10000&&m.waste==10000&&m.processWaste==10000,"Conventional transactional fluid handlers conserve waste");h.m_177412_();}
 /**
  * The first tick has process waste but no energy, so nothing advances. After the tank is filled,
  * one tick sets progress to 1. A save and load round trip plus re-validation follows, then
  * TICKS-1 more ticks bring the total to TICKS. That must commit exactly one batch: processWaste 0
  * and YIELD dust in the output slot.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_process") public static void processingPausesConservesAndPersists(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.NORTH,4,4);m.processWaste=ReprocessorConfig.WASTE_COST.get();m.enabled=true;m.tick();h.m_246336_(m.progress==0&&m.processWaste==ReprocessorConfig.WASTE_COST.get(),"Insufficient FE consumes no waste");m.energy.setEnergy(m.energy.getLongMaxEnergyStored());m.tick();h.m_246336_(m.progress==1,"Paid processing advances");CompoundTag saved=m.m_187482_();m.m_142466_(saved);validate(h,m);for(int tick=1;tick<ReprocessorConfig.TICKS.get();tick++)m.tick();h.m_246336_(m.processWaste==0&&m.output.getStackInSlot(0).m_41613_()==ReprocessorConfig.YIELD.get(),"Exactly one batch commits after paid progress survives reload");h.m_177412_();}
 /**
  * With side SOUTH the dust tower lies north of the core and the core's north neighbour is its
  * item port. Trace: a full tower blocks the tick before energy or waste is spent. Executing a
  * 64-item extraction lowers dust by 64. Then 8 output dust travel into the inner tower port, so
  * dust ends at capacity - 64 + 8 = capacity - 56.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_process") public static void fullDustTowerAndRealItemPorts(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.SOUTH,4,4);m.dust=m.dustCapacity();m.processWaste=ReprocessorConfig.WASTE_COST.get();m.energy.setEnergy(m.energy.getLongMaxEnergyStored());m.enabled=true;m.tick();h.m_246336_(m.progress==0&&m.processWaste==ReprocessorConfig.WASTE_COST.get(),"Full destination suspends before energy/material spending");BlockPos tower=m.structure.tower(false);IItemHandler drain=items(h,tower.m_122012_().m_7494_());h.m_246336_(drain.extractItem(0,64,true).m_41613_()==64&&m.dust==m.dustCapacity(),"Simulated extraction preserves balance");drain.extractItem(0,64,false);m.output.setStackInSlot(0,new ItemStack(ModItems.EXOTIC_DUST.get(),8));IItemHandler source=items(h,m.m_58899_().m_122012_()),dest=items(h,tower.m_122019_().m_7494_());ItemStack stack=source.extractItem(0,8,false);h.m_246336_(dest.insertItem(0,stack,false).m_41619_(),"Dust travels through conventional output and tower input handlers");h.m_246336_(m.dust==m.dustCapacity()-56&&m.output.getStackInSlot(0).m_41619_(),"Physical and virtual counts do not duplicate");h.m_177412_();}
 /**
  * A step budget of 16 cannot finish a 35-block tower, so done() must be false. Later steps of 32
  * run until completion, and the final heights must match what the towers were built with.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_storage") public static void incrementalTallTowerValidationAndSafeArithmetic(GameTestHelper h){ReprocessorMachineEntity m=build(h,Direction.WEST,35,21);ReprocessorStructure s=new ReprocessorStructure(h.m_177100_(),m.m_58899_());s.step(h.m_177100_(),16);h.m_246336_(!s.done(),"Tower validation yields after bounded work");while(!s.done())s.step(h.m_177100_(),32);h.m_246336_(s.valid()&&s.wasteHeight==35&&s.dustHeight==21,"Incremental validation preserves independent tower heights");h.m_246336_(ReprocessorConfig.multiply(Long.MAX_VALUE,2L)==Long.MAX_VALUE,"Capacity multiplication saturates safely");h.m_177412_();}
 /**
  * Fixed far coordinate for the live-network fixture, outside the regular test structures. The set
  * holds weak references to levels whose chunk this test forced itself, so cleanup releases only
  * those tickets and unloaded levels are not retained.
  */
 private static final BlockPos LIVE_NETWORK_CORE=new BlockPos(64008,80,64008); private static final Set<ServerLevel> NETWORK_TICKETS=Collections.newSetFromMap(new WeakHashMap<>());
 // Removes the live-network fixture and releases the forced chunk, but only for levels where the test forced it.
 @AfterBatch(m_177036_="waste_real_network") public static void clearNetworkFixture(ServerLevel level){if(!NETWORK_TICKETS.remove(level))return;for(int x=-6;x<=6;x++)for(int z=-6;z<=6;z++)for(int y=-1;y<4;y++)level.m_7731_(LIVE_NETWORK_CORE.m_7918_(x,y,z),Blocks.f_50016_.m_49966_(),2);level.m_8602_(LIVE_NETWORK_CORE.m_123341_()>>4,LIVE_NETWORK_CORE.m_123343_()>>4,false);}
 /**
  * Shifting right by 4 turns block coordinates into chunk coordinates. A level is recorded only
  * when forcing returns true, meaning this call added the ticket; the chunk is then loaded before
  * building at the absolute core. Each cable gets onLoad and updateConnections so it joins a live
  * network before the core validates. One WASTE_COST of waste is placed in the tower with full
  * energy. Every tick fails the test if a finished validation turns invalid. At tick 450, within
  * the 600-tick timeout, exactly YIELD dust must be in the tower and all other balances empty.
  */
 @GameTest(m_177046_="refinery_test",m_177043_="waste_real_network",m_177042_=600) public static void realCableNetworksCarryWasteAndDustEndToEnd(GameTestHelper h){ServerLevel level=h.m_177100_();int chunkX=LIVE_NETWORK_CORE.m_123341_()>>4,chunkZ=LIVE_NETWORK_CORE.m_123343_()>>4;if(level.m_8602_(chunkX,chunkZ,true)) NETWORK_TICKETS.add(level); level.m_6325_(chunkX,chunkZ); ReprocessorMachineEntity m=build(h,LIVE_NETWORK_CORE,Direction.NORTH,4,4); for(int i=2;i<=3;i++){FluidCableEntity fluid=(FluidCableEntity)level.m_7702_(m.m_58899_().m_5484_(Direction.NORTH,i));BlockEntity item=level.m_7702_(m.m_58899_().m_5484_(Direction.SOUTH,i));fluid.onLoad();item.onLoad();fluid.updateConnections();((ITransporterCable)item).updateConnections();} validate(h,m); m.waste=ReprocessorConfig.WASTE_COST.get(); m.energy.setEnergy(m.energy.getLongMaxEnergyStored()); m.enabled=true; h.m_177423_(()->{if(m.structure!=null&&m.structure.done()&&!m.structure.valid()){BlockPos problem=m.structure.problem;h.m_177284_("A live reprocessor assembly became invalid: "+m.structure.error+" at "+problem+" state="+(problem==null?"none":level.m_8055_(problem)));}}); h.m_177127_(450L, ()->{h.m_246336_(m.dust==ReprocessorConfig.YIELD.get(),"Actual cable networks deliver one complete batch: dust="+m.dust+" waste="+m.waste+" process="+m.processWaste+" output="+m.output.getStackInSlot(0)+" progress="+m.progress+" status="+m.status+" validation="+m.structure.error+" at "+m.structure.problem); h.m_246336_(m.waste==0&&m.processWaste==0&&m.output.getStackInSlot(0).m_41619_(),"End-to-end physical transfer conserves all input and output resources"); h.m_177412_();});}
}
