/*
 * Exposes the reactor's tanks and energy buffer to neighbouring blocks through the port block's
 * capabilities. Each handler call resolves the owning machine through owner() and acts on that
 * machine's storage. The block's PlasmaPart decides what is offered: the two fluid ports accept
 * only fluid input into the matching tank, and the energy port only gives out energy, capped per
 * call.
 */
package net.soltatra.chaosmod.plasma;

import java.lang.ref.WeakReference;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

public final class PlasmaPortEntity extends BlockEntity {
    /**
     * cachedOwner holds a weak link, so a dropped machine does not stay referenced; the two
     * LazyOptionals are rebuilt by createCaps after invalidation.
     */
    private WeakReference<PlasmaMachineEntity> cachedOwner = new WeakReference<>(null); private LazyOptional<IFluidHandler> fluidCap; private LazyOptional<IEnergyStorage> energyCap;
    public PlasmaPortEntity(BlockPos p, BlockState s){super((BlockEntityType<?>) PlasmaContent.PORT_ENTITY.get(),p,s);createCaps();}
    private void createCaps(){fluidCap=LazyOptional.of(FluidPortHandler::new);energyCap=LazyOptional.of(EnergyPortHandler::new);}
    /**
     * Falls back to DARKLIGHT_PORT when the block is not a PlasmaBlock, so callers always get a
     * part.
     */
    public PlasmaPart part(){return m_58900_().m_60734_() instanceof PlasmaBlock block?block.part:PlasmaPart.DARKLIGHT_PORT;}
    // Finds the machine owning this port: cached owner, direct lookup, loaded machines at the same center, then terminal slots around the center.
    public PlasmaMachineEntity owner(){
        // A missing level or an m_58901_ port has no owner.
        if(f_58857_==null||m_58901_())return null;
        PlasmaMachineEntity owner=cachedOwner.get();
        // The cached owner is reused only while it is not m_58901_ and its structure is present
        // and valid; otherwise the search runs again.
        if(owner==null||owner.m_58901_()||owner.structure==null||!owner.structure.isValid()){
            owner=PlasmaMachineEntity.findOwner(f_58857_,f_58858_);
            if(owner==null){
                BlockPos center=PlasmaStructure.findCenter(f_58857_,f_58858_);
                if(center!=null){
                    for(PlasmaMachineEntity candidate:PlasmaMachineEntity.getLoaded(f_58857_)){
                        // Candidates sharing the center are revalidated first, so a machine with a
                        // stale structure is not picked.
                        if(candidate.center!=null&&candidate.center.equals(center)){candidate.validateStructure();if(candidate.structure!=null&&candidate.structure.isValid()){owner=candidate;break;}}
                    }
                    // Only probes slot positions for which m_46805_ holds before reading their
                    // block entity.
                    if(owner==null)for(BlockPos off:PlasmaStructure.portSlots()){BlockPos slot=center.m_121955_(off);if(f_58857_.m_46805_(slot)&&f_58857_.m_7702_(slot) instanceof PlasmaMachineEntity machine){machine.validateStructure();if(machine.structure!=null&&machine.structure.isValid()){owner=machine;break;}}}
                }
            }
            // A null result is cached too, but as an empty reference, so the next call searches
            // again.
            cachedOwner=new WeakReference<>(owner);
        }
        return owner;
    }
    /**
     * part() is read on each request, and capabilities this port does not offer go to super.
     */
    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side){if(cap==ForgeCapabilities.FLUID_HANDLER&&(part()==PlasmaPart.DARKLIGHT_PORT||part()==PlasmaPart.STELLAR_PORT))return fluidCap.cast();if(cap==ForgeCapabilities.ENERGY&&part()==PlasmaPart.ENERGY_PORT)return energyCap.cast();return super.getCapability(cap,side);}
    @Override public void invalidateCaps(){super.invalidateCaps();fluidCap.invalidate();energyCap.invalidate();}
    /**
     * New handlers are created because the old LazyOptionals were invalidated in invalidateCaps.
     */
    @Override public void reviveCaps(){super.reviveCaps();createCaps();}
    /**
     * Any port other than DARKLIGHT_PORT maps to the stellar tank; with no owner there is no tank,
     * and calls report empty or zero.
     */
    private final class FluidPortHandler implements IFluidHandler {private FluidTank targetTank(){PlasmaMachineEntity m=owner();if(m==null)return null;return part()==PlasmaPart.DARKLIGHT_PORT?m.darklightTank:m.stellarTank;}
        public int getTanks(){return 1;} public FluidStack getFluidInTank(int x){var tank=targetTank();return tank!=null&&x==0?tank.getFluid().copy():FluidStack.EMPTY;}
        public int getTankCapacity(int x){var tank=targetTank();return tank!=null&&x==0?tank.getCapacity():0;}
        public boolean isFluidValid(int x,FluidStack s){if(x!=0)return false;return part()==PlasmaPart.DARKLIGHT_PORT?StellarMachineEntity.darklightFluid(s):StellarMachineEntity.stellarFluid(s);}
        /**
         * Fills only fluid that passes the part's check, so a wrong fluid or a missing owner fills
         * 0.
         */
        public int fill(FluidStack s, FluidAction action){var tank=targetTank();if(tank!=null&&isFluidValid(0,s))return tank.fill(s,action);return 0;}
        /**
         * Both drain methods return empty, so the ports accept fluid but never give it back out.
         */
        public FluidStack drain(int m, FluidAction action){return FluidStack.EMPTY;}
        public FluidStack drain(FluidStack s, FluidAction action){return FluidStack.EMPTY;}}
    private final class EnergyPortHandler extends BigEnergyStorage {EnergyPortHandler(){super(0L,0L,PlasmaConfig.PORT_EXPORT_RATE.get());}
        /**
         * Incoming energy is always refused.
         */
        public int receiveEnergy(int amount, boolean s){return 0;}
        public long receiveEnergyLong(long amount, boolean s){return 0;}
        /**
         * The result can't exceed the int amount, so the cast does not overflow.
         */
        public int extractEnergy(int amount, boolean s){return (int)extractEnergyLong(amount,s);}
        /**
         * Clamps each request to PORT_EXPORT_RATE; with a rate of 4000, a request of 10000 pulls
         * at most 4000 from the machine. lastExportedFE is updated and m_6596_ is called only on a
         * real extraction, not on a simulated one.
         */
        public long extractEnergyLong(long amount, boolean s){PlasmaMachineEntity m=owner();if(m==null||amount<=0)return 0;long x=Math.min(amount,PlasmaConfig.PORT_EXPORT_RATE.get());long done=m.energy.extractEnergyLong(x,s);if(!s&&done>0){m.lastExportedFE+=done;m.m_6596_();}return done;}
        /**
         * Clamps large stores; for example, 5,000,000,000 stored reports as 2147483647.
         */
        public int getEnergyStored(){return (int)Math.min(Integer.MAX_VALUE,getLongEnergyStored());}
        public long getLongEnergyStored(){PlasmaMachineEntity m=owner();return m==null?0:m.energy.getLongEnergyStored();}
        public int getMaxEnergyStored(){return (int)Math.min(Integer.MAX_VALUE,getLongMaxEnergyStored());}
        public long getLongMaxEnergyStored(){PlasmaMachineEntity m=owner();return m==null?0:m.energy.getLongMaxEnergyStored();}
        public boolean canExtract(){return true;} public boolean canReceive(){return false;}}
}
