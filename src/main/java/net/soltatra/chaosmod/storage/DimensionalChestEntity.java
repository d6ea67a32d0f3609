/*
 * Ties a placed chest block to a shared VirtualStorage record in StorageSavedData, keyed by a UUID
 * that is saved in the block's NBT. On the server, onLoad, getStorage, capability lookups and
 * upgradeTo all go through ensureStorageBound. That method asks the saved data to claim or
 * allocate an id for this position, and rebuilds the item-handler LazyOptional whenever the id
 * changes or no live handler exists. The tier always comes from the current block, so upgradeTo
 * raises the record's limits, swaps in the next tier's block, and rebinds the new entity to the
 * same id.
 */
package net.soltatra.chaosmod.storage;

import java.util.UUID;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.storage.compatibility.ae2.AE2Integration;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DimensionalChestEntity extends BlockEntity implements MenuProvider {

    /**
     * Key into StorageSavedData. It stays null until it is loaded from NBT or bound on the server.
     */
    @Nullable
    private UUID storageId;

    private boolean networkConnected;
    /**
     * True only while upgradeTo swaps the block. It is reset in a finally block, so it is cleared
     * even if the swap throws.
     */
    private boolean upgrading;

    /**
     * Starts empty and is filled only on the server. On a client, ITEM_HANDLER lookups therefore
     * return an empty optional.
     */
    private LazyOptional<IItemHandler> itemHandlerCap = LazyOptional.empty();

    public DimensionalChestEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DIMENSIONAL_CHEST_BE.get(), pos, state);
    }

    /**
     * Falls back to BASIC when the block in this state is not a DimensionalChestBlock.
     */
    public DimensionalChestTier getTier() {
        Block block = m_58900_().m_60734_();
        return block instanceof DimensionalChestBlock cb ? cb.getTier() : DimensionalChestTier.BASIC;
    }

    @Nullable
    public UUID getStorageId() {
        return storageId;
    }

    public void setStorageId(@Nullable UUID storageId) {
        this.storageId = storageId;
        // The old handler is invalidated first, so holders of the previous optional drop it even
        // when no new one is built (client side or null id).
        itemHandlerCap.invalidate();
        if (f_58857_ instanceof ServerLevel sl && storageId != null) {
            StorageSavedData data = StorageSavedData.get(sl);
            // The id kept is whatever claimOrAllocate returns, which can differ from the argument,
            // so the field is overwritten a second time.
            this.storageId = data.claimOrAllocate(sl, storageId, getTier(), f_58858_);
            VirtualStorage storage = data.getOrCreate(this.storageId, getTier()).storage;
            itemHandlerCap = LazyOptional.of(storage::asItemHandler);
        }
        m_6596_();
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public void setNetworkConnected(boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ instanceof ServerLevel sl) ensureStorageBound(sl);
    }

    @Nullable
    public VirtualStorage getStorage() {
        // Clients get null. On the server the storage is bound first, so storageId is non-null
        // when it is passed to getOrCreate.
        if (!(f_58857_ instanceof ServerLevel sl)) return null;
        ensureStorageBound(sl);
        StorageSavedData data = StorageSavedData.get(sl);
        return data.getOrCreate(storageId, getTier()).storage;
    }

    private void ensureStorageBound(ServerLevel sl) {
        StorageSavedData data = StorageSavedData.get(sl);
        UUID resolved = data.claimOrAllocate(sl, storageId, getTier(), f_58858_);
        // Fast path: the same id with a live handler means nothing changes. An invalidated
        // optional reports not present, so after invalidateCaps the next call rebuilds the
        // handler.
        if (resolved.equals(storageId) && itemHandlerCap.isPresent()) return;
        storageId = resolved;
        VirtualStorage storage = data.getOrCreate(storageId, getTier()).storage;
        itemHandlerCap.invalidate();
        itemHandlerCap = LazyOptional.of(storage::asItemHandler);
        m_6596_();
    }

    /**
     * Returns false on a client, on null arguments, or when no id could be bound. Otherwise it
     * returns true, even if the block left behind carries no chest entity.
     */
    public boolean upgradeTo(DimensionalChestTier nextTier, Block nextBlock) {
        if (!(f_58857_ instanceof ServerLevel sl) || nextTier == null || nextBlock == null) return false;

        ensureStorageBound(sl);
        UUID currentId = this.storageId;
        if (currentId == null) return false;

        StorageSavedData data = StorageSavedData.get(sl);
        StorageSavedData.StorageRecord rec = data.getOrCreate(currentId, getTier());
        // The limits are raised on the existing record before the block is replaced, so the new
        // entity binds to a record that already has the larger capacity and type count.
        rec.storage.upgradeLimits(nextTier.getCapacity(), nextTier.getMaxTypes());

        BlockState currentState = m_58900_();
        BlockState nextState = nextBlock.m_49966_();
        // Facing is copied only when both the old and new states have the FACING property;
        // otherwise the new block keeps its default facing.
        if (currentState.m_61138_(DimensionalChestBlock.FACING) && nextState.m_61138_(DimensionalChestBlock.FACING)) {
            nextState = nextState.m_61124_(DimensionalChestBlock.FACING, currentState.m_61143_(DimensionalChestBlock.FACING));
        }

        upgrading = true;
        try {
            f_58857_.m_7731_(f_58858_, nextState, 3);
            BlockEntity upgraded = f_58857_.m_7702_(f_58858_);
            if (upgraded instanceof DimensionalChestEntity chestEntity) {
                // Replacing the block creates a fresh entity with no id. Passing the old id keeps
                // the stored items attached across the upgrade.
                chestEntity.setStorageId(currentId);
            }
        } finally {
            upgrading = false;
        }

        return true;
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        // A null id writes no key. Loading a tag without the key leaves the field unchanged.
        if (storageId != null) tag.m_128362_("StorageId", storageId);
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_("StorageId")) storageId = tag.m_128342_("StorageId");
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The handler is invalidated as well, because it is held in a separate optional that the
        // parent class does not track.
        itemHandlerCap.invalidate();
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // The entity is bound before returning, so the first lookup on a freshly placed server
            // entity already returns a live handler.
            if (f_58857_ instanceof ServerLevel sl) ensureStorageBound(sl);
            return itemHandlerCap.cast();
        }
        // The AE2 path is tried only when that mod is loaded. An empty result from the integration
        // falls through to the parent lookup.
        if (ModList.get().isLoaded("ae2")) {
            if (f_58857_ instanceof ServerLevel sl) ensureStorageBound(sl);
            LazyOptional<T> ae = AE2Integration.tryGetChestStorageCap(this, cap);
            if (ae.isPresent()) return ae;
        }
        return super.getCapability(cap, side);
    }

    @Override
    public @NotNull Component m_5446_() {
        // The translation key is built from the tier id, so each tier gets its own display name.
        return Component.m_237115_("block.chaosmod." + getTier().id);
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        return new DimensionalChestMenu(containerId, playerInventory, this);
    }
}
