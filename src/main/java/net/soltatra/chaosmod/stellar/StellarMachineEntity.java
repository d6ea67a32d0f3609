/*
 * Runs the controller of a multiblock that either turns stellar or darklight bars into fluid or,
 * when its block is the reactor controller, burns stellar liquid for energy. On a ServerLevel,
 * tick validates the structure, checks stability, the enabled flag and MachineControl, then runs
 * liquefy or burn and calls publish. The update tag is the snapshot, which clients copy into view
 * and read back through the getters. A static registry of loaded controllers per level lets block
 * and chunk events mark controllers dirty and lets owner find the controller that claims a
 * position. Capabilities expose the inventory, energy and tank through wrappers that limit what
 * outside code may insert, extract, fill or drain.
 */
package net.soltatra.chaosmod.stellar;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.MachineFailure;
import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid="chaosmod")
public class StellarMachineEntity extends BlockEntity implements MenuProvider,IEnergyBE,MachineStability{
 /**
  * lastFuelNano stores fuel per tick as demandMB*NANO_MB, and snapshot divides by 1_000_000.0 to
  * report FuelRate in mB. LOADED maps each server level to a weak set of its controllers; onLoad
  * adds to it and m_7651_ removes from it.
  */
 public static final long NANO_MB=1_000_000L; private static final Map<Level,Set<StellarMachineEntity>>LOADED=new WeakHashMap<>();
 /**
  * view holds the last received snapshot and is what the getters read when f_46443_ is set.
  * structure is replaced on each validation and is null before the first one. dirty forces
  * revalidation on the next tick and starts true, so owner ignores a controller until it has
  * validated. mode indexes StellarConfig.STABILITY_WORK in snapshot.
  */
 public final ItemStackHandler items; public final BigEnergyStorage energy; public final FluidTank tank;public final RefinerStability stability=new RefinerStability(1);public StellarStructure structure; public CompoundTag view=new CompoundTag();public boolean enabled;public boolean dirty=true;public int mode;
 /**
  * escrow holds the single bar taken for a running liquefaction, and jobTicks, jobYield and
  * jobEnergy are fixed at job start so later config or slot changes do not alter it.
  * injectionRateMilli is fuel in thousandths of a mB per tick, clamped to 0..6667. formation
  * counts up to FORMATION_TICKS while burning and down through fade otherwise. lastGeneration,
  * lastUsage and lastFuelNano describe only the current tick.
  */
 private boolean ignited,dropped; private int injectionRateMilli; private int maxInjectionMilli=6667; private boolean autoMode; private double fuelRemainderMB; private long autoDemandEma; private int formation,progress,jobTicks,jobYield; private long jobEnergy; private ItemStack escrow=ItemStack.f_41583_; private boolean jobDarklight; private long fuelCredit; private final long[]fuelRemainders=new long[3];private long lastValidation=-100,lastSync=-100,lastGeneration,lastUsage,lastFuelNano; private String state="stopped"; private CompoundTag lastPublished=new CompoundTag();private final MachineSideAccess sideAccess=new MachineSideAccess(this); private LazyOptional<IItemHandler>itemCap;private LazyOptional<BigEnergyStorage>energyCap;private LazyOptional<IFluidHandler>fluidCap;
 /**
  * Slot 0 takes liquefiable bars, and only on a liquefier; slots 1 to 3 take flux. Buffer, input
  * rate and tank size come from the reactor or liquefier config according to reactor(), which
  * reads the state already given to super. The tank's validator is acceptedFluid, so a reactor
  * tank takes only stellar liquid.
  */
 public StellarMachineEntity(BlockPos p,BlockState s){super(StellarContent.MACHINE_ENTITY.get(),p,s);items=new ItemStackHandler(4){protected void onContentsChanged(int slot){m_6596_();}public boolean isItemValid(int slot,ItemStack stack){return slot==0?!reactor()&&liquefiableBar(stack):slot>0&&slot<4&&RefinerStability.isFlux(stack);}};energy=new BigEnergyStorage(this,(reactor()?StellarConfig.REACTOR_BUFFER.get():StellarConfig.LIQUEFIER_BUFFER.get()),(reactor()?StellarConfig.REACTOR_INPUT.get():StellarConfig.LIQUEFIER_INPUT.get()),reactor()?Long.MAX_VALUE:0).withReceiveBudget();tank=new FluidTank((reactor()?StellarConfig.REACTOR_TANK.get():StellarConfig.LIQUEFIER_TANK.get()),this::acceptedFluid){protected void onContentsChanged(){m_6596_();}};createCaps();}
 /**
  * liquefiableBar accepts a plain stellar or darklight bar, or compressed matter of either with a
  * stored amount above zero. selectedDarklight follows jobDarklight while a bar is in escrow and
  * otherwise the item in slot 0, so the job fluid cannot switch mid-job; an empty slot selects
  * stellar. The stability and energy getters read view when f_58857_.f_46443_ is set and the live
  * storage otherwise.
  */
 public boolean reactor(){return StellarStructure.part(m_58900_())==StellarPart.REACTOR_CONTROLLER;} public static boolean stellarFluid(FluidStack stack){return!stack.isEmpty()&&stack.getFluid().m_6212_(StellarContent.STELLAR_LIQUID.get());} public static boolean darklightFluid(FluidStack stack){return!stack.isEmpty()&&stack.getFluid().m_6212_(StellarContent.DARKLIGHT_LIQUID.get());} public static boolean liquefactionFluid(FluidStack stack){return stellarFluid(stack)||darklightFluid(stack);} public static boolean liquefiableBar(ItemStack stack){if(stack.m_150930_(ModItems.STELLAR_BAR.get())||stack.m_150930_(ModItems.DARKLIGHT_BAR.get()))return true;if(CompressedMatterItem.isCompressedMatter(stack)){Item mat=CompressedMatterItem.material(stack);return(mat==ModItems.STELLAR_BAR.get()||mat==ModItems.DARKLIGHT_BAR.get())&&CompressedMatterItem.getStoredAmount(stack)>0;}return false;} public boolean acceptedFluid(FluidStack stack){return reactor()?stellarFluid(stack):liquefactionFluid(stack);} private boolean selectedDarklight(){if(!escrow.m_41619_())return jobDarklight;ItemStack stack=items.getStackInSlot(0);if(CompressedMatterItem.isCompressedMatter(stack))return CompressedMatterItem.material(stack)==ModItems.DARKLIGHT_BAR.get();return stack.m_150930_(ModItems.DARKLIGHT_BAR.get());} private Fluid selectedFluid(){return selectedDarklight()?StellarContent.DARKLIGHT_LIQUID.get():StellarContent.STELLAR_LIQUID.get();} @Override public int getMachineStability(){return f_58857_!=null&&f_58857_.f_46443_?view.m_128451_("Stability"):stability.display();} @Override public long getLongEnergyStored(){return f_58857_!=null&&f_58857_.f_46443_?view.m_128454_("Energy"):energy.getLongEnergyStored();} @Override public long getLongMaxEnergyStored(){return f_58857_!=null&&f_58857_.f_46443_?view.m_128454_("MaxEnergy"):energy.getLongMaxEnergyStored();} @Override public void setClientEnergy(long amount){view.m_128356_("Energy",Math.max(0,amount));energy.setEnergy(amount);}
 /**
  * Each call builds fresh LazyOptionals; reviveCaps relies on this because an invalidated
  * LazyOptional stays invalid.
  */
 private void createCaps(){itemCap=LazyOptional.of(ControllerItems::new);energyCap=LazyOptional.of(ControllerEnergy::new);fluidCap=LazyOptional.of(()->new FluidAccess(this));}
 /**
  * Only the item, energy and fluid capabilities are replaced here, and whichever optional is
  * chosen, the super result included, passes through sideAccess.wrap, which decides per side.
  */
 @Override public <T>LazyOptional<T>getCapability(Capability<T>cap,Direction side){LazyOptional<T> raw=cap==ForgeCapabilities.ITEM_HANDLER?itemCap.cast():cap==ForgeCapabilities.ENERGY?energyCap.cast():cap==ForgeCapabilities.FLUID_HANDLER?fluidCap.cast():super.getCapability(cap,side); return sideAccess.wrap(cap,side,raw);}
 /**
  * Both the side wrappers and the three local optionals are invalidated; reviveCaps rebuilds only
  * the local ones through createCaps.
  */
 @Override public void invalidateCaps(){sideAccess.invalidate();super.invalidateCaps();itemCap.invalidate();energyCap.invalidate();fluidCap.invalidate();}
 @Override public void reviveCaps(){super.reviveCaps();createCaps();}
 /**
  * Registers only when f_46443_ is not set, creating the level's weak set on first use, and sets
  * dirty so the next tick validates the structure.
  */
 @Override public void onLoad(){super.onLoad();if(f_58857_!=null&&!f_58857_.f_46443_)LOADED.computeIfAbsent(f_58857_,k->Collections.newSetFromMap(new WeakHashMap<>())).add(this);dirty=true;}
 /**
  * Leaves the registry before the base removal so owner and the event handlers stop seeing this
  * controller.
  */
 @Override public void m_7651_(){if(f_58857_!=null&&LOADED.containsKey(f_58857_))LOADED.get(f_58857_).remove(this);super.m_7651_();}
 /**
  * Returns the first registered controller whose structure is validated, valid, loaded and lists p
  * among its blocks, or null; a controller waiting to revalidate never claims positions.
  */
 public static StellarMachineEntity owner(Level l,BlockPos p){for(StellarMachineEntity be:LOADED.getOrDefault(l,Set.of()))if(!be.m_58901_()&&!be.dirty&&be.structure!=null&&be.structure.valid()&&be.structure.loaded(l)&&be.structure.states.containsKey(p))return be;return null;}
 /**
  * Marks dirty each controller whose structure contains p; one not yet validated is tested with a
  * structure built from its position and state. Nothing happens when l.f_46443_ is set, since the
  * registry is filled only on the other side.
  */
 public static void invalidateNear(Level l,BlockPos p){if(l.f_46443_)return;for(var be:LOADED.getOrDefault(l,Set.of())){var s=be.structure!=null?be.structure:new StellarStructure(be.f_58858_,be.m_58900_());if(s.contains(p))be.dirty=true;}}
 /**
  * Placing a block inside a controller's structure forces revalidation on its next tick; the event
  * counts only when its level is a Level.
  */
 @SubscribeEvent public static void place(BlockEvent.EntityPlaceEvent e){if(e.getLevel()instanceof Level l)invalidateNear(l,e.getPos());}
 /**
  * Takes the level from the breaking player to find the registry.
  */
 @SubscribeEvent public static void broken(BlockEvent.BreakEvent e){invalidateNear(e.getPlayer().m_9236_(),e.getPos());}
 /**
  * A chunk loading inside a validated structure marks its controller dirty, since the blocks there
  * may differ from the last validation.
  */
 @SubscribeEvent public static void chunkLoad(ChunkEvent.Load e){if(e.getLevel()instanceof Level l&&!l.f_46443_)for(var be:LOADED.getOrDefault(l,Set.of()))if(be.structure!=null&&be.structure.containsChunk(e.getChunk().m_7697_().f_45578_,e.getChunk().m_7697_().f_45579_))be.dirty=true;}
 /**
  * Clears lastGeneration and shows unloaded without marking dirty; tick then finds the structure
  * not loaded and keeps reporting unloaded.
  */
 @SubscribeEvent public static void chunkUnload(ChunkEvent.Unload e){if(e.getLevel()instanceof Level l&&!l.f_46443_)for(var be:LOADED.getOrDefault(l,Set.of()))if(be.structure!=null&&be.structure.containsChunk(e.getChunk().m_7697_().f_45578_,e.getChunk().m_7697_().f_45579_)){be.lastGeneration=0;be.state="unloaded";}}
 /**
  * Code 0 toggles enabled and, when turning off, clears ignition and the fractional fuel carry;
  * code 1 toggles auto mode and codes 2, 3 and 4 set 833, 3333 or 6667 milli, but only on a
  * reactor. Returns false when f_46443_ is set, when removed, when another block entity now holds
  * the position, or for an unknown code; success forces a publish so the screen updates at once.
  */
 public boolean action(int action){if(f_58857_==null||f_58857_.f_46443_||m_58901_()||f_58857_.m_7702_(f_58858_)!=this)return false;if(action==0){enabled=!enabled;if(!enabled){ignited=false;fuelRemainderMB=0;}}else if(reactor()&&action==1)autoMode=!autoMode;else if(reactor()&&action==2)setInjectionRate(833);else if(reactor()&&action==3)setInjectionRate(3333);else if(reactor()&&action==4)setInjectionRate(6667);else return false;m_6596_();publish(true);return true;}
 /**
  * The structure is revalidated when null, dirty, or invalid with at least 100 ticks since the
  * last try; a valid loaded one is then rechecked with unchanged(...,16). An invalid structure
  * drops ignition while an unloaded one keeps it, so a reactor can resume lit. Depletion is
  * checked before the enabled and MachineControl gates and again after work; it disables the
  * machine and calls MachineFailure.explode with 2. refillFrom and regenerate are joined with | so
  * both always run.
  */
 public void tick(){if(!(f_58857_ instanceof ServerLevel level)||m_58901_())return;lastFuelNano=0;lastUsage=0;lastGeneration=0;long now=f_58857_.m_46467_();if(structure==null||dirty||(!structure.valid()&&now-lastValidation>=100)){structure=StellarStructure.validate(f_58857_,f_58858_,m_58900_());dirty=false;lastValidation=now;}if(structure.valid()&&structure.loaded(f_58857_)&&!structure.unchanged(f_58857_,16)){dirty=true;structure=StellarStructure.validate(f_58857_,f_58858_,m_58900_());dirty=false;lastValidation=now;}if(structure.valid()&&structure.loaded(f_58857_))orientEmitters(level);if(!structure.valid()||!structure.loaded(f_58857_)){state=structure.error.equals("unloaded")||!structure.loaded(f_58857_)?"unloaded":"invalid";if(!state.equals("unloaded"))ignited=false;fade();publish(false);return;}if(stability.protectCreative(items,1,3))m_6596_();if(stability.depleted()){state="failure";ignited=false;enabled=false;publish(true);MachineFailure.explode(level,f_58858_,2);return;}if(!enabled){state="stopped";ignited=false;fade();publish(false);return;}if(stability.refillFrom(2,new RangedWrapper(items,1,4),3)|stability.regenerate(2))m_6596_();if(!MachineControl.tick(this)){state="controlled";ignited=false;fade();publish(false);return;}if(reactor())burn();else liquefy();if(stability.depleted()){state="failure";ignited=false;enabled=false;publish(true);MachineFailure.explode(level,f_58858_,2);return;}publish(false);}
 /**
  * Lowers formation by one per idle tick, so a relit reactor regains output from where it had
  * fallen.
  */
 private void fade(){if(formation>0){formation--;m_6596_();}}
 /**
  * Checks run before any energy or item is taken: the tank must be empty or hold the same fluid
  * and must accept the whole yield. A job whose progress already reached jobTicks finishes without
  * drawing power. Starting a job moves one bar into escrow, taking one unit out of compressed
  * matter as a plain bar, and freezes ticks, yield and per-tick cost. Each tick spends jobEnergy,
  * so 200 ticks at 50 FE cost 10000 FE. If stability depletes, the job is left unfinished for tick
  * to handle.
  */
 private void liquefy(){boolean darklight=selectedDarklight();int amount=escrow.m_41619_()?(darklight?StellarConfig.DARKLIGHT_LIQUEFIER_YIELD.get():StellarConfig.LIQUEFIER_YIELD.get()):jobYield;FluidStack result=new FluidStack(selectedFluid(),amount);if(!tank.isEmpty()&&!tank.getFluid().isFluidEqual(result)){state="incompatible_fluid";return;}if(tank.fill(result,IFluidHandler.FluidAction.SIMULATE)!=amount){state="tank_full";return;}if(!escrow.m_41619_()&&progress>=jobTicks){finishLiquefaction(result);return;}long cost=escrow.m_41619_()?(darklight?StellarConfig.DARKLIGHT_LIQUEFIER_FE.get():StellarConfig.LIQUEFIER_FE.get()):jobEnergy;if(energy.getLongEnergyStored()<cost){state="missing_energy";return;}if(escrow.m_41619_()){ItemStack raw=items.getStackInSlot(0);if(!liquefiableBar(raw)){state="missing_bars";return;}jobDarklight=darklight;if(CompressedMatterItem.isCompressedMatter(raw)){CompressedMatterItem.extract(raw,1L);escrow=new ItemStack(jobDarklight?ModItems.DARKLIGHT_BAR.get():ModItems.STELLAR_BAR.get());}else escrow=items.extractItem(0,1,false);jobTicks=darklight?StellarConfig.DARKLIGHT_LIQUEFIER_TICKS.get():StellarConfig.LIQUEFIER_TICKS.get();jobYield=amount;jobEnergy=cost;progress=0;m_6596_();}if(!energy.consumeInternal(jobEnergy)){state="missing_energy";return;}lastUsage=jobEnergy;progress++;state="liquefying";stability.processFrom(2,items,100,new RangedWrapper(items,1,4),3);stability.refillFrom(2,new RangedWrapper(items,1,4),3);m_6596_();if(stability.depleted())return;if(progress>=jobTicks)finishLiquefaction(result);MachineControl.worked(this);}
 /**
  * Rechecks the tank, so a finished job waits in escrow with full progress until the whole yield
  * fits, then fills and clears every job field.
  */
 private void finishLiquefaction(FluidStack result){if(tank.fill(result,IFluidHandler.FluidAction.SIMULATE)!=result.getAmount())return;tank.fill(result,IFluidHandler.FluidAction.EXECUTE);escrow=ItemStack.f_41583_;jobYield=0;jobTicks=0;progress=0;jobEnergy=0;jobDarklight=false;m_6596_();}
 /**
  * True when any of slots 1 to 3 holds flux; burn needs this before it ignites.
  */
 private boolean hasStabilizer(){for(int i=1;i<4;i++)if(RefinerStability.isFlux(items.getStackInSlot(i)))return true;return false;}
 /**
  * Ignition needs IGNITION_FLUID mB in the tank, a stabilizer and IGNITION_FE stored, and spends
  * that energy once. Output and fuel scale by next/FORMATION_TICKS; with 100 formation ticks the
  * fifth lit tick runs at 5%. Fractional fuel carries in fuelRemainderMB: at rate 0.833 and full
  * formation the first tick drains 0 and the second 1 mB, leaving 0.666. If demand exceeds the
  * tank, what is left is drained and generation scaled by demand/(demand+1), so 2 mB gives two
  * thirds. Generation is clamped to free buffer space.
  */
 private void burn(){if(!ignited){if(tank.getFluidAmount()<StellarConfig.IGNITION_FLUID.get()){state="missing_fuel";fade();return;}if(!hasStabilizer()){state="missing_stabilizer";fade();return;}if(energy.getLongEnergyStored()<StellarConfig.IGNITION_FE.get()){state="missing_energy";fade();return;}energy.consumeInternal(StellarConfig.IGNITION_FE.get());lastUsage=StellarConfig.IGNITION_FE.get();ignited=true;m_6596_();}double rate;if(autoMode)rate=autoAdjustRate();else rate=injectionRateMilli/1000.0;if(rate<=0){state="standby";fade();lastGeneration=0;lastFuelNano=0;return;}int full=StellarConfig.FORMATION_TICKS.get();int next=Math.min(full,formation+1);double formationScale=(double)next/full;long generation=Math.max(0,(long)Math.ceil(FuelInjection.generation(rate)*formationScale));double demandExact=rate*formationScale;fuelRemainderMB+=demandExact;int demandMB=(int)fuelRemainderMB;fuelRemainderMB-=demandMB;if(demandMB>tank.getFluidAmount()){demandMB=tank.getFluidAmount();if(demandMB<=0){state="missing_fuel";ignited=false;fade();return;}double fuelRatio=(double)demandMB/(demandMB+1);generation=(long)(generation*fuelRatio);}if(demandMB>0){FluidStack fuel=tank.drain(demandMB,IFluidHandler.FluidAction.EXECUTE);if(fuel.getAmount()!=demandMB){state="missing_fuel";ignited=false;fade();return;}fuelCredit+=(long)fuel.getAmount()*NANO_MB;}if(generation>0&&energy.getLongMaxEnergyStored()-energy.getLongEnergyStored()<generation)generation=energy.getLongMaxEnergyStored()-energy.getLongEnergyStored();energy.setEnergy(energy.getLongEnergyStored()+generation);lastGeneration=generation;lastFuelNano=demandMB*NANO_MB;formation=next;state=formation<full?"igniting":rate<=.01?"standby":"running";int work=(int)Math.max(0,Math.ceil(FuelInjection.stabilityWork(rate)*formationScale));if(work>0)stability.processFrom(2,items,work,new RangedWrapper(items,1,4),3);stability.refillFrom(2,new RangedWrapper(items,1,4),3);m_6596_();MachineControl.worked(this);}
 /**
  * Aims for a 70% full buffer, starting from injectionRateMilli on each call: above 85% full the
  * rate becomes 0.7x, above 75% 0.9x, below 55% 1.3x and below 65% 1.1x, all capped at
  * maxInjectionMilli. The result is not stored back, so each tick starts from the same stored
  * rate, and a stored rate of zero stays zero. autoDemandEma blends a fill- and export-based
  * target in a 7:1 moving average.
  */
 private double autoAdjustRate(){double fillRatio=(double)energy.getLongEnergyStored()/Math.max(1,energy.getLongMaxEnergyStored());double exportDemand=exportCapacity()>0?(double)energy.getLongEnergyStored()/Math.max(1,exportCapacity()*20):1.0;long target=(long)(fillRatio*10000+exportDemand*5000);autoDemandEma=(autoDemandEma*7+target)/8;double error=0.7-fillRatio;double adjusted=injectionRateMilli/1000.0;if(error<-0.15)adjusted*=0.7;else if(error<-0.05)adjusted*=0.9;else if(error>0.15)adjusted=Math.min(maxInjectionMilli/1000.0,adjusted*1.3);else if(error>0.05)adjusted=Math.min(maxInjectionMilli/1000.0,adjusted*1.1);adjusted=Math.min(adjusted,maxInjectionMilli/1000.0);return Math.max(0,adjusted);}
 /**
  * Runs only when f_46443_ is not set. Without force it runs at most once per 10 ticks, and it
  * calls m_7260_ only when the snapshot differs from lastPublished, storing next.m_6426_() for the
  * next comparison.
  */
 private void publish(boolean force){if(f_58857_==null||f_58857_.f_46443_)return;long now=f_58857_.m_46467_();if(!force&&now-lastSync<10)return;CompoundTag next=snapshot();if(force||!next.equals(lastPublished)){lastPublished=next.m_6426_();f_58857_.m_7260_(f_58858_,m_58900_(),m_58900_(),2);}lastSync=now;}
 /**
  * When f_46443_ is set this returns view.m_6426_() instead of building a tag. The server tag
  * serves both as update tag and for change detection in publish, so any key that varied every
  * tick would make publish resend. MaxProgress and Yield fall back to config for the selected
  * fluid when no job runs. StabilityLoss is 1.2 times STABILITY_WORK[mode]/100 scaled by formation
  * while generating, or 1.2 while liquefying; work 50 at full formation gives 0.6.
  */
 public CompoundTag snapshot(){if(f_58857_!=null&&f_58857_.f_46443_)return view.m_6426_();CompoundTag t=new CompoundTag();var s=structure!=null?structure:new StellarStructure(f_58858_,m_58900_());t.m_128379_("Reactor",reactor());t.m_128379_("Valid",structure!=null&&structure.valid()&&f_58857_!=null&&structure.loaded(f_58857_));t.m_128359_("Error",structure==null?"searching":structure.error);t.m_128379_("Enabled",enabled);t.m_128359_("State",state);t.m_128356_("Energy",energy.getLongEnergyStored());t.m_128356_("MaxEnergy",energy.getLongMaxEnergyStored());t.m_128405_("Fluid",tank.getFluidAmount());t.m_128405_("MaxFluid",tank.getCapacity());t.m_128405_("Progress",progress);t.m_128405_("MaxProgress",jobTicks>0?jobTicks:(selectedDarklight()?StellarConfig.DARKLIGHT_LIQUEFIER_TICKS.get():StellarConfig.LIQUEFIER_TICKS.get()));t.m_128405_("Yield",jobYield>0?jobYield:(selectedDarklight()?StellarConfig.DARKLIGHT_LIQUEFIER_YIELD.get():StellarConfig.LIQUEFIER_YIELD.get()));t.m_128359_("FluidId",tank.isEmpty()?"":ForgeRegistries.FLUIDS.getKey(tank.getFluid().getFluid()).toString());t.m_128359_("JobFluid",ForgeRegistries.FLUIDS.getKey(selectedFluid()).toString());t.m_128379_("Darklight",selectedDarklight());t.m_128356_("Usage",lastUsage);t.m_128356_("Generation",lastGeneration);t.m_128356_("Export",exportCapacity());t.m_128405_("Stability",stability.display());t.m_128347_("StabilityLoss",(reactor()?(lastGeneration>0?(StellarConfig.STABILITY_WORK[mode].get()/100.0*formation/Math.max(1,StellarConfig.FORMATION_TICKS.get())):0):(state.equals("liquefying")?1.0:0))*1.2);t.m_128405_("InjectionRate",injectionRateMilli);t.m_128405_("MaxInjection",maxInjectionMilli);t.m_128379_("AutoMode",autoMode);t.m_128347_("FuelRate",lastFuelNano/1_000_000.0);t.m_128347_("Power",formation>0?FuelInjection.generation(injectionRateMilli/1000.0)/800000.0:0);t.m_128347_("Formation",(double)formation/Math.max(1,StellarConfig.FORMATION_TICKS.get()));t.m_128347_("Efficiency",FuelInjection.efficiency(injectionRateMilli/1000.0));t.m_128347_("LiquefiersNeeded",FuelInjection.liquefiersNeeded(injectionRateMilli/1000.0));t.m_128405_("StabilityWork",FuelInjection.stabilityWork(injectionRateMilli/1000.0));t.m_128356_("Center",s.center.m_121878_());t.m_128379_("Containment",structure!=null&&structure.valid()&&f_58857_!=null&&structure.loaded(f_58857_));t.m_128359_("Dimensions",reactor()?"11x11x11":"3x3x3");t.m_128356_("IgnitionEnergy",StellarConfig.IGNITION_FE.get());t.m_128405_("IgnitionFluid",StellarConfig.IGNITION_FLUID.get());return t;}
 /**
  * Tilts each field emitter toward the center's height: above it DOWN, below it UP, level with it
  * LEVEL, writing a new state with flag 2 only when the tilt differs. Positions whose current
  * block is no longer a field emitter are skipped.
  */
 private void orientEmitters(ServerLevel l){if(!reactor()||structure==null)return;var c=structure.center;for(var e:structure.states.entrySet()){if(StellarStructure.part(e.getValue())!=StellarPart.FIELD_EMITTER)continue;BlockPos p=e.getKey();BlockState s=l.m_8055_(p);if(!(s.m_60734_()instanceof StellarBlock sb)||sb.part!=StellarPart.FIELD_EMITTER)continue;StellarBlock.Tilt desired=p.m_123342_()>c.m_123342_()?StellarBlock.Tilt.DOWN:p.m_123342_()<c.m_123342_()?StellarBlock.Tilt.UP:StellarBlock.Tilt.LEVEL;if(s.m_61143_(StellarBlock.TILT)!=desired)l.m_7731_(p,s.m_61124_(StellarBlock.TILT,desired),2);}}
 /**
  * exportCapacity is REACTOR_EXPORT per reactor energy port, counting one port before any
  * structure exists, and zero for a liquefier. The setters clamp to 0..6667 milli, and lowering
  * the maximum also pulls the current rate down to it. effectiveRate reports the stored manual
  * rate, not the auto-adjusted one.
  */
 public long exportCapacity(){long ports=structure==null?1:structure.count(StellarPart.REACTOR_ENERGY_PORT);return reactor()?StellarConfig.REACTOR_EXPORT.get()*ports:0;} public int injectionRateMilli(){return injectionRateMilli;} public int maxInjectionMilli(){return maxInjectionMilli;} public boolean autoMode(){return autoMode;} public void setInjectionRate(int milli){injectionRateMilli=Math.max(0,Math.min(6667,milli));m_6596_();} public void setMaxInjection(int milli){maxInjectionMilli=Math.max(0,Math.min(6667,milli));if(injectionRateMilli>maxInjectionMilli)injectionRateMilli=maxInjectionMilli;m_6596_();} public void setAutoMode(boolean auto){autoMode=auto;m_6596_();} public double effectiveRate(){return injectionRateMilli/1000.0;}
 /**
  * The title key comes from which controller part the block state is, not from stored data.
  */
 public Component m_5446_(){return Component.m_237115_("block.chaosmod."+(reactor()?StellarPart.REACTOR_CONTROLLER.id:StellarPart.LIQUEFIER_CONTROLLER.id));}
 /**
  * The update tag is the snapshot rather than the saved data; handleUpdateTag and onDataPacket
  * both replace view with the received tag, which the getters then read, and a null packet tag
  * leaves view unchanged.
  */
 public AbstractContainerMenu m_7208_(int id,Inventory inv,Player p){return new StellarMenu(id,inv,this);} @Override public CompoundTag m_5995_(){return snapshot();} public ClientboundBlockEntityDataPacket getUpdatePacket(){return ClientboundBlockEntityDataPacket.m_195640_(this);} @Override public void handleUpdateTag(CompoundTag tag){view=tag.m_6426_();} @Override public void onDataPacket(Connection net,ClientboundBlockEntityDataPacket pkt){CompoundTag tag=pkt.m_131708_();if(tag!=null)view=tag.m_6426_();}
 /**
  * When f_46443_ is set the box centers on the synced Center, otherwise on the structure center or
  * the controller itself, spanning 13 blocks per axis so an 11-block reactor fits with a margin.
  */
 public AABB getRenderBoundingBox(){BlockPos c=f_58857_!=null&&f_58857_.f_46443_&&view.m_128441_("Center")?BlockPos.m_122022_(view.m_128454_("Center")):structure!=null?structure.center:f_58858_;return new AABB(c.m_7918_(-6,-6,-6),c.m_7918_(7,7,7));}
 /**
  * Saves settings and the running job, escrow and fractional fuel carry included, so a reload
  * continues a job instead of losing its bar. JobFluid is written as a fluid id and read back only
  * to confirm a darklight job.
  */
 @Override protected void m_183515_(CompoundTag tag){super.m_183515_(tag);tag.m_128365_("Items",items.serializeNBT());tag.m_128365_("Energy",energy.serializeNBT());tag.m_128365_("Tank",tank.writeToNBT(new CompoundTag()));tag.m_128379_("Enabled",enabled);tag.m_128405_("InjectionRate",injectionRateMilli);tag.m_128405_("MaxInjection",maxInjectionMilli);tag.m_128379_("AutoMode",autoMode);tag.m_128347_("FuelRemainderMB",fuelRemainderMB);tag.m_128379_("Ignited",ignited);tag.m_128405_("Formation",formation);tag.m_128405_("Progress",progress);tag.m_128405_("JobTicks",jobTicks);tag.m_128405_("JobYield",jobYield);tag.m_128356_("JobEnergy",jobEnergy);tag.m_128365_("Escrow",escrow.m_41739_(new CompoundTag()));tag.m_128359_("JobFluid",jobDarklight?"chaosmod:darklight_liquid":"chaosmod:stellar_liquid");tag.m_128356_("FuelCredit",fuelCredit);tag.m_128388_("FuelRemainders",fuelRemainders);stability.save(tag);}
 /**
  * Every number is clamped on read. Size is forced to 4 so a saved inventory cannot resize the
  * handler. A stored fluid this controller type rejects is discarded, and capacity is raised to
  * the stored amount so none is cut off. Job fields are clamped to at least 1, then zeroed when
  * escrow is empty, so a job exists only with a bar in escrow; jobDarklight needs a darklight bar
  * there. dirty forces revalidation.
  */
 @Override public void m_142466_(CompoundTag tag){super.m_142466_(tag);if(tag.m_128441_("Items")){CompoundTag inventory=tag.m_128469_("Items").m_6426_();inventory.m_128405_("Size",4);items.deserializeNBT(inventory);}energy.deserializeNBT(tag.m_128469_("Energy"));tank.readFromNBT(tag.m_128469_("Tank"));if(!tank.isEmpty()&&!acceptedFluid(tank.getFluid()))tank.setFluid(FluidStack.EMPTY);tank.setCapacity(Math.max(tank.getCapacity(),tank.getFluidAmount()));enabled=tag.m_128471_("Enabled");injectionRateMilli=Math.max(0,Math.min(6667,tag.m_128451_("InjectionRate")));maxInjectionMilli=Math.max(0,Math.min(6667,tag.m_128451_("MaxInjection")));autoMode=tag.m_128471_("AutoMode");fuelRemainderMB=tag.m_128459_("FuelRemainderMB");ignited=tag.m_128471_("Ignited");formation=Math.max(0,Math.min(StellarConfig.FORMATION_TICKS.get(),tag.m_128451_("Formation")));jobTicks=Math.max(1,Math.min(72000,tag.m_128451_("JobTicks")));jobYield=Math.max(1,Math.min(64000,tag.m_128451_("JobYield")));jobEnergy=Math.max(1,Math.min(1_000_000_000L,tag.m_128454_("JobEnergy")));progress=Math.max(0,Math.min(jobTicks,tag.m_128451_("Progress")));escrow=ItemStack.m_41712_(tag.m_128469_("Escrow"));jobDarklight=escrow.m_150930_(ModItems.DARKLIGHT_BAR.get())&&(!tag.m_128441_("JobFluid")||tag.m_128461_("JobFluid").equals("chaosmod:darklight_liquid"));if(escrow.m_41619_()){jobYield=0;jobTicks=0;progress=0;jobEnergy=0;jobDarklight=false;}fuelCredit=Math.max(0,Math.min(999_999L,tag.m_128454_("FuelCredit")));long[]remainders=tag.m_128467_("FuelRemainders");for(int index=0;index<3;index++)fuelRemainders[index]=index<remainders.length?Math.max(0,remainders[index]):0;stability.load(tag);dirty=true;}
 /**
  * The dropped flag makes this run once: it turns the machine off, drops the escrowed bar and up
  * to 64 of each slot at the block center, then empties the tank and fuelCredit.
  */
 public void dropContents(){if(dropped||f_58857_==null||f_58857_.f_46443_)return;dropped=true;ignited=false;enabled=false;if(!escrow.m_41619_()){Containers.m_18992_(f_58857_,f_58858_.m_123341_()+.5,f_58858_.m_123342_()+.5,f_58858_.m_123343_()+.5,escrow);escrow=ItemStack.f_41583_;}for(int i=0;i<items.getSlots();i++){ItemStack stack=items.extractItem(i,64,false);if(!stack.m_41619_())Containers.m_18992_(f_58857_,f_58858_.m_123341_()+.5,f_58858_.m_123342_()+.5,f_58858_.m_123343_()+.5,stack);}tank.setFluid(FluidStack.EMPTY);fuelCredit=0;m_6596_();}
 /**
  * Delegates to getUpdatePacket so both entry points send the same packet.
  */
 public Packet m_58483_(){return getUpdatePacket();}
 /**
  * Outside inserts follow the internal slot rules and are refused after removal; extraction always
  * returns empty, so items leave only through processing or dropContents.
  */
 private class ControllerItems implements IItemHandler{public int getSlots(){return 4;}public ItemStack getStackInSlot(int slot){return slot>=0&&slot<4?items.getStackInSlot(slot):ItemStack.f_41583_;}public int getSlotLimit(int slot){return slot>=0&&slot<4?64:0;}public boolean isItemValid(int slot,ItemStack stack){return!m_58901_()&&slot>=0&&slot<4&&items.isItemValid(slot,stack);}public ItemStack insertItem(int slot,ItemStack stack,boolean simulate){return isItemValid(slot,stack)?items.insertItem(slot,stack,simulate):stack;}public ItemStack extractItem(int slot,int amount,boolean simulate){return ItemStack.f_41583_;}}
 /**
  * Every read and receive goes to the controller's own storage, so the super arguments are not
  * used by these overrides; a real receive calls m_6596_(), and a removed controller accepts
  * nothing.
  */
 private class ControllerEnergy extends BigEnergyStorage{ControllerEnergy(){super(0,1L,0);}public long receiveEnergyLong(long amount,boolean simulate){if(m_58901_())return 0;long received=StellarMachineEntity.this.energy.receiveEnergyLong(amount,simulate);if(!simulate&&received>0)m_6596_();return received;}public int receiveEnergy(int amount,boolean simulate){return(int)receiveEnergyLong(amount,simulate);}public long getLongEnergyStored(){return StellarMachineEntity.this.energy.getLongEnergyStored();}public long getLongMaxEnergyStored(){return StellarMachineEntity.this.energy.getLongMaxEnergyStored();}public int getEnergyStored(){return StellarMachineEntity.this.energy.getEnergyStored();}public int getMaxEnergyStored(){return StellarMachineEntity.this.energy.getMaxEnergyStored();}}
 /**
  * Outside fluid access runs one way: a reactor accepts stellar liquid through fill and never
  * drains, while a liquefier can only be drained, by stack only for fluids it accepts or by
  * amount. A removed controller refuses both.
  */
 public static final class FluidAccess implements IFluidHandler{private final StellarMachineEntity be;public FluidAccess(StellarMachineEntity be){this.be=be;}public int getTanks(){return 1;}public FluidStack getFluidInTank(int tank){return tank==0?be.tank.getFluid():FluidStack.EMPTY;} public int getTankCapacity(int tank){return tank==0?be.tank.getCapacity():0;} public boolean isFluidValid(int tank,FluidStack stack){return tank==0&&be.acceptedFluid(stack);} public int fill(FluidStack stack,FluidAction action){return!be.m_58901_()&&be.reactor()&&stellarFluid(stack)?be.tank.fill(stack,action):0;} public FluidStack drain(FluidStack stack,FluidAction action){return!be.m_58901_()&&!be.reactor()&&be.acceptedFluid(stack)?be.tank.drain(stack,action):FluidStack.EMPTY;} public FluidStack drain(int amount,FluidAction action){return!be.m_58901_()&&!be.reactor()?be.tank.drain(amount,action):FluidStack.EMPTY;}}
}
