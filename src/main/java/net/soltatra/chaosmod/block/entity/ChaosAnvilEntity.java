/*
 * Backs an anvil block with a four-slot item inventory and a long-valued BigEnergyStorage, both
 * offered as Forge capabilities that go through rawCapability first and then
 * MachineSideAccess.wrap. Energy is offered only for the DOWN face or a null side, while the item
 * handler becomes available once onLoad has built its LazyOptional. tick sends an
 * EnergySyncS2CPacket with the stored and maximum energy whenever the level's m_46467_ value is a
 * multiple of 20, and consumeChaosEnergy spends a fixed amount for callers. Inventory and energy
 * persist under the tags inventory and energyData.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.ChaosAnvilMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChaosAnvilEntity extends BlockEntity implements MenuProvider, IEnergyBE {

    // 9 Quintillion FE
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 9000000000000000000L, 9000000000000000000L, 0);
    /**
     * Built once as a final field and never rebuilt, so after invalidateCaps this optional stays
     * invalid for the rest of the object's life. The capacity of 9,000,000,000,000,000,000 fits
     * below Long.MAX_VALUE, which is 9,223,372,036,854,775,807.
     */
    private final LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

    /**
     * Four slots, indices 0 to 3. Every content change calls m_6596_, and only while the level's
     * f_46443_ is false it also calls m_7260_ with the current state as both old and new state and
     * with flag 3.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(4) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            if (!ChaosAnvilEntity.this.f_58857_.f_46443_) {
                ChaosAnvilEntity.this.f_58857_.m_7260_(ChaosAnvilEntity.this.m_58899_(),
                        ChaosAnvilEntity.this.m_58900_(), ChaosAnvilEntity.this.m_58900_(), 3);
            }
        }
    };

    /**
     * Stays empty until onLoad, so an item-handler query made before then returns an empty
     * optional before the sideAccess wrapper sees it.
     */
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    public ChaosAnvilEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.CHAOS_ANVIL_BE.get(), pPos, pBlockState);
    }

    @Override
    public Component m_5446_() { return Component.m_237113_("Chaos Anvil"); }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pInventory, Player pPlayer) {
        return new ChaosAnvilMenu(pContainerId, pInventory, this);
    }

    public void drops() {
        // Copies every slot into a throwaway SimpleContainer of the same size for
        // Containers.m_19002_; itemHandler itself is not cleared by this method.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
    }

    public ItemStackHandler getItemHandler() { return this.itemHandler; }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // rawCapability answers every lookup first, and sideAccess.wrap receives that result
        // together with cap and side, so the wrapper has the final say on what callers get.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            // For example, an energy query from NORTH gets an empty optional here, while a DOWN or
            // unsided query gets lazyEnergy.
            if (side == Direction.DOWN || side == null) return this.lazyEnergy.cast();
            return LazyOptional.empty();
        }
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // The side wrapper is invalidated before the superclass and before the two local
        // optionals.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergy.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag pTag) {
        pTag.m_128365_("inventory", itemHandler.serializeNBT());
        pTag.m_128365_("energyData", energyStorage.serializeNBT());
        super.m_183515_(pTag);
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);
        itemHandler.deserializeNBT(pTag.m_128469_("inventory"));
        // A tag without energyData leaves the stored energy as it was, while inventory is always
        // read.
        if (pTag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        }
    }

    public void tick(Level pLevel, BlockPos pPos, BlockState pState) {
        if (pLevel.m_5776_()) return;

        // Sync to client
        if (pLevel.m_46467_() % 20 == 0) {
            ModMessages.sendToClients(new EnergySyncS2CPacket(
                    energyStorage.getLongEnergyStored(),
                    energyStorage.getLongMaxEnergyStored(),
                    pPos
            ), (ServerLevel) pLevel, pPos);
        }
    }

    // -----------------------------------------------------------------------
    // IEnergyBE Implementation
    // -----------------------------------------------------------------------
    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    /**
     * Checks before spending, so this path cannot take more than is stored. With
     * 9,000,000,000,000,000,000 stored, the first call leaves 4,000,000,000,000,000,000 and
     * returns true; the next call returns false and changes nothing.
     */
    public boolean consumeChaosEnergy() {
        long cost = 5_000_000_000_000_000_000L;
        if (energyStorage.getLongEnergyStored() >= cost) {
            energyStorage.consumeInternal(cost);
            m_6596_();
            return true;
        }
        return false;
    }
}
