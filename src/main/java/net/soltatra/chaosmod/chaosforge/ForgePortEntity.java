/*
 * Block entity for the forge's energy and item port blocks, acting as a proxy to a controller. It
 * keeps the controller position given to bind and saves it as a packed long under "Owner". It
 * exposes an item or energy capability by block part, and each handler call resolves owner()
 * first. A port that is unloaded, replaced, tied to an unformed controller or not at the
 * structure's recorded position for its part acts as empty and takes nothing. Energy only flows
 * in; items enter through input ports and leave through the output port.
 */
package net.soltatra.chaosmod.chaosforge;

import java.math.BigInteger;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public final class ForgePortEntity extends BlockEntity{
    private BlockPos ownerPos;
    private LazyOptional<IItemHandler> itemCap;
    private LazyOptional<IEnergyStorage> powerCap;

    public ForgePortEntity(BlockPos p,BlockState s){super(ForgeContent.PORT_ENTITY.get(),p,s);createCaps();}
    /**
     * Called again from reviveCaps, since the LazyOptionals invalidated in invalidateCaps stay
     * invalid.
     */
    private void createCaps(){itemCap=LazyOptional.of(Items::new);powerCap=LazyOptional.of(Power::new);}
    /**
     * Marks the entity dirty only when the position changes, so binding again to the same
     * controller does no save work.
     */
    public void bind(BlockPos owner){if(!owner.equals(ownerPos)){ownerPos=owner.m_7949_();m_6596_();}}
    /**
     * Null when the block is not a ForgeBlock, and then getCapability offers neither handler.
     */
    public ForgePart part(){return m_58900_().m_60734_() instanceof ForgeBlock b?b.part:null;}
    public ForgeMachineEntity owner(){
        // Both this position and the owner position must be loaded, and the level must still hold
        // this very entity at its position.
        if(f_58857_==null||m_58901_()||ownerPos==null||!f_58857_.m_46805_(f_58858_)||!f_58857_.m_46805_(ownerPos)||f_58857_.m_7702_(f_58858_)!=this)return null;
        if(!(f_58857_.m_7702_(ownerPos)instanceof ForgeMachineEntity machine)||!machine.formed())return null;
        ForgeStructure st=machine.structure; ForgePart p=part();
        // Accepted only if this position is the one the formed structure records for its part: the
        // single item input, the single item output, or one of the energy ports.
        return p==ForgePart.ITEM_INPUT&&st.itemInputPos().equals(f_58858_)||p==ForgePart.ITEM_OUTPUT&&st.itemOutputPos().equals(f_58858_)||p==ForgePart.ENERGY_PORT&&st.energyPorts().contains(f_58858_)?machine:null;
    }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> cap,@Nullable Direction side){
        ForgePart p=part();
        // The choice depends on part alone, even with no owner; such a port then shows an empty or
        // refusing handler.
        if(cap==ForgeCapabilities.ENERGY&&p==ForgePart.ENERGY_PORT)return powerCap.cast();
        if(cap==ForgeCapabilities.ITEM_HANDLER&&(p==ForgePart.ITEM_INPUT||p==ForgePart.ITEM_OUTPUT))return itemCap.cast();
        return super.getCapability(cap,side);
    }
    @Override public void invalidateCaps(){super.invalidateCaps();itemCap.invalidate();powerCap.invalidate();}
    @Override public void reviveCaps(){super.reviveCaps();createCaps();}
    @Override protected void m_183515_(CompoundTag tag){super.m_183515_(tag);if(ownerPos!=null)tag.m_128356_("Owner",ownerPos.m_121878_());}
    /**
     * A missing "Owner" key clears any stored position.
     */
    @Override public void m_142466_(CompoundTag tag){super.m_142466_(tag);ownerPos=tag.m_128441_("Owner")?BlockPos.m_122022_(tag.m_128454_("Owner")):null;}

    // Input ports expose the 36 shared input slots, the output port only the single output slot 36.
    private final class Items implements IItemHandler{
        private boolean output(){return part()==ForgePart.ITEM_OUTPUT;}
        /**
         * Out-of-range indices throw before any owner lookup. Input ports pass indices 0-35
         * straight through, and the output port's only slot, 0, maps to machine slot 36.
         */
        private int mapped(int slot){if(slot<0||slot>=getSlots())throw new IndexOutOfBoundsException(slot);return output()?36:slot;}
        @Override public int getSlots(){return output()?1:36;}
        @Override public ItemStack getStackInSlot(int slot){int s=mapped(slot);ForgeMachineEntity m=owner();return m==null?ItemStack.f_41583_:m.items.getStackInSlot(s);}
        /**
         * The output port hands the whole stack back uninserted, and extraction mirrors this by
         * returning empty on input ports.
         */
        @Override public ItemStack insertItem(int slot,ItemStack stack,boolean simulate){int s=mapped(slot);ForgeMachineEntity m=owner();return m==null||output()?stack:m.items.insertItem(s,stack,simulate);}
        @Override public ItemStack extractItem(int slot,int amount,boolean simulate){int s=mapped(slot);ForgeMachineEntity m=owner();return m==null||!output()?ItemStack.f_41583_:m.items.extractItem(s,amount,simulate);}
        /**
         * Checks the index but reports 64 whether or not there is an owner.
         */
        @Override public int getSlotLimit(int slot){mapped(slot);return 64;}
        @Override public boolean isItemValid(int slot,ItemStack stack){int s=mapped(slot);ForgeMachineEntity m=owner();return m!=null&&!output()&&m.items.isItemValid(s,stack);}
    }
    private final class Power implements IChaosEnergyStorage{
        @Override public BigInteger receiveEnergyBig(BigInteger maxReceive,boolean simulate){ForgeMachineEntity m=owner();return m==null?BigInteger.ZERO:m.receive(maxReceive,simulate);}
        /**
         * Extraction in every unit returns zero and canExtract is false, so energy only enters
         * through the receive methods.
         */
        @Override public BigInteger extractEnergyBig(BigInteger maxExtract,boolean simulate){return BigInteger.ZERO;}
        @Override public BigInteger getBigEnergyStored(){ForgeMachineEntity m=owner();return m==null?BigInteger.ZERO:m.getBigEnergyStored();}
        @Override public BigInteger getBigMaxEnergyStored(){ForgeMachineEntity m=owner();return m==null?BigInteger.ZERO:m.getBigMaxEnergyStored();}
        /**
         * A negative request is clamped to zero before widening, and a result beyond the long
         * range saturates.
         */
        @Override public long receiveEnergyLong(long maxReceive,boolean simulate){return BigEnergyMath.toSaturatedLong(receiveEnergyBig(BigInteger.valueOf(Math.max(0,maxReceive)),simulate));}
        @Override public long extractEnergyLong(long maxExtract,boolean simulate){return 0;}
        @Override public long getLongEnergyStored(){return BigEnergyMath.toSaturatedLong(getBigEnergyStored());}
        @Override public long getLongMaxEnergyStored(){return BigEnergyMath.toSaturatedLong(getBigMaxEnergyStored());}
        /**
         * The int views cap at Integer.MAX_VALUE, so a store of 9e18 reads as 2147483647.
         */
        @Override public int receiveEnergy(int maxReceive,boolean simulate){return (int)Math.min(Integer.MAX_VALUE,receiveEnergyLong(maxReceive,simulate));}
        @Override public int extractEnergy(int maxExtract,boolean simulate){return 0;}
        @Override public int getEnergyStored(){return (int)Math.min(Integer.MAX_VALUE,getLongEnergyStored());}
        @Override public int getMaxEnergyStored(){return (int)Math.min(Integer.MAX_VALUE,getLongMaxEnergyStored());}
        @Override public boolean canExtract(){return false;}
        /**
         * Follows owner(), so it turns false as soon as the port loses a valid formed controller.
         */
        @Override public boolean canReceive(){return owner()!=null;}
    }
}
