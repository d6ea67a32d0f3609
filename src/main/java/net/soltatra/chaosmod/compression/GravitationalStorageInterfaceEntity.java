/*
 * Holds one reservoir slot that takes only compressed matter items, and offers the matter stored
 * inside that item to automation as plain stacks of its material. Automation goes through
 * VirtualAutomationHandler, which reads and writes the stored amount and material on the reservoir
 * stack and adds each moved count to per-second counters. On the server, tick turns those counters
 * into displayed rates every 20 game ticks. Side modes decide which handler each side gets, and
 * changes to modes, the reservoir slot and the rates reach clients through an update tag that
 * holds the same data as the saved NBT.
 */
package net.soltatra.chaosmod.compression;

import java.util.EnumMap;
import java.util.Map;

import net.soltatra.chaosmod.block.entity.IOSide;
import net.soltatra.chaosmod.block.entity.ISideConfigurable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GravitationalStorageInterfaceEntity extends BlockEntity implements MenuProvider, ISideConfigurable {
    /**
     * The automation handler edits the stack's tag in place and calls setChanged itself.
     */
    private final ItemStackHandler reservoir = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) { return CompressedMatterItem.isCompressedMatter(stack); }
        @Override protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    };
    /**
     * Every direction starts as BOTH in the constructor.
     */
    private final Map<Direction, IOSide> sideConfig = new EnumMap<>(Direction.class);
    /**
     * Has a null side, so it is never filtered by a side mode.
     */
    private final VirtualAutomationHandler automationHandler = new VirtualAutomationHandler(null);
    private final LazyOptional<IItemHandler> itemCapability = LazyOptional.of(() -> automationHandler);
    /**
     * Built lazily and reused per side, so repeated lookups return the same optional and
     * invalidateCaps can invalidate each one.
     */
    private final Map<Direction, LazyOptional<IItemHandler>> sideCapabilities = new EnumMap<>(Direction.class);

    /**
     * These counters gather the items moved in the current window; the displayed rates are what
     * the last window moved.
     */
    private long inputThisSec = 0;
    private long outputThisSec = 0;
    private long lastRateCalc = 0;
    private long displayedInRate = 0;
    private long displayedOutRate = 0;

    public GravitationalStorageInterfaceEntity(BlockPos pos, BlockState state) {
        super(CompressionContent.INTERFACE_ENTITY.get(), pos, state);
        for (Direction d : Direction.values()) sideConfig.put(d, IOSide.BOTH);
    }

    public ItemStackHandler getReservoir() { return reservoir; }
    public ItemStack getReservoirStack() { return reservoir.getStackInSlot(0); }

    public void tick() {
        if (level == null || level.isClientSide()) return;
        long gameTime = level.getGameTime();

        // With lastRateCalc 980 and gameTime 1000, the window rolls and the next one starts at
        // 1000. lastRateCalc is not saved, so the first tick after a load rolls at once.
        if (gameTime - lastRateCalc >= 20) {
            // Compared before the overwrite, so a repeated rate sends no packet.
            boolean changed = displayedInRate != inputThisSec || displayedOutRate != outputThisSec;
            displayedInRate = inputThisSec;
            displayedOutRate = outputThisSec;
            inputThisSec = 0;
            outputThisSec = 0;
            lastRateCalc = gameTime;
            // Flag 2 pushes the new rates to clients, whose screen reads them from the update tag.
            if (changed) {
                setChanged();
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
            }
        }
    }

    public long getInRate() { return displayedInRate; }
    public long getOutRate() { return displayedOutRate; }

    @Override
    public IOSide getSideConfig(Direction side) { return sideConfig.getOrDefault(side, IOSide.BOTH); }
    @Override
    public void setSideConfig(Direction side, IOSide ioSide) {
        // A cached side handler reads the mode on every call, so it follows this change; switching
        // to NONE only affects later getCapability lookups.
        sideConfig.put(side, ioSide);
        setChanged();
        if (level != null && !level.isClientSide()) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            // A null side always gets the unfiltered handler; a side set to NONE hides it, and any
            // other side gets its own handler, which follows that side's mode.
            if (side == null) return itemCapability.cast();
            IOSide cfg = getSideConfig(side);
            if (cfg == IOSide.NONE) return LazyOptional.empty();
            // Cached per side, so repeated lookups return the same optional.
            return sideCapabilities.computeIfAbsent(side, d -> LazyOptional.of(() -> new VirtualAutomationHandler(d))).cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() { super.invalidateCaps(); itemCapability.invalidate(); sideCapabilities.values().forEach(LazyOptional::invalidate); }

    @Override public Component getDisplayName() { return Component.translatable("block.chaosmod.gravitational_storage_interface"); }
    @Override public @Nullable AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return new GravitationalStorageInterfaceMenu(id, inv, this); }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.put("Reservoir", reservoir.serializeNBT());
        // Stored by ordinal; load clamps the read value to 0..3 before indexing IOSide.values().
        for (Map.Entry<Direction, IOSide> e : sideConfig.entrySet()) tag.putInt("Side_" + e.getKey().getName(), e.getValue().ordinal());
        // Saved so that the update tag carries the rates to the client screen.
        tag.putLong("InRate", displayedInRate);
        tag.putLong("OutRate", displayedOutRate);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // A missing key leaves the current reservoir untouched.
        if (tag.contains("Reservoir")) reservoir.deserializeNBT(tag.getCompound("Reservoir"));
        for (Direction d : Direction.values()) {
            String key = "Side_" + d.getName();
            if (tag.contains(key)) sideConfig.put(d, IOSide.values()[Math.max(0, Math.min(3, tag.getInt(key)))]);
        }
        displayedInRate = tag.getLong("InRate");
        displayedOutRate = tag.getLong("OutRate");
    }

    /**
     * The update tag is the full save data, and the client applies it through load.
     */
    @Override public CompoundTag getUpdateTag() { CompoundTag tag = super.getUpdateTag(); saveAdditional(tag); return tag; }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public void onDataPacket(Connection net1, ClientboundBlockEntityDataPacket pkt) { CompoundTag tag = pkt.getTag(); if (tag != null) handleUpdateTag(tag); }
    @Override public void handleUpdateTag(CompoundTag tag) { load(tag); }

    /**
     * Presents the reservoir to automation as one slot of the raw material instead of the
     * compressed matter item. A handler for a side reads that side's mode on every call, so an
     * OUTPUT side takes nothing in and an INPUT side gives nothing out; a null side is unfiltered.
     */
    private final class VirtualAutomationHandler implements IItemHandler {
        private final @Nullable Direction side;

        private VirtualAutomationHandler(@Nullable Direction side) { this.side = side; }

        @Override public int getSlots() { return 1; }

        /**
         * Builds a new stack of the material, capped at its max stack size: with 1000 stored and a
         * limit of 64, this gives 64. Changing the returned stack does not touch storage.
         */
        @Override public @NotNull ItemStack getStackInSlot(int slot) {
            if (slot != 0) return ItemStack.EMPTY;
            ItemStack res = getReservoirStack();
            if (!CompressedMatterItem.isCompressedMatter(res)) return ItemStack.EMPTY;
            Item mat = CompressedMatterItem.material(res);
            long amount = CompressedMatterItem.getStoredAmount(res);
            if (mat == null || amount <= 0) return ItemStack.EMPTY;
            return new ItemStack(mat, (int) Math.min(mat.getMaxStackSize(), amount));
        }

        @Override public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // An OUTPUT side accepts nothing, and rejected input comes back unchanged.
            if (slot != 0 || stack.isEmpty() || side != null && getSideConfig(side) == IOSide.OUTPUT) return stack;
            ItemStack res = getReservoirStack();
            if (!CompressedMatterItem.isCompressedMatter(res)) return stack;

            Item currentMat = CompressedMatterItem.material(res);
            // With no material set yet, the first eligible item becomes the material.
            if (currentMat == null) {
                if (!CompressedMatterItem.eligible(stack)) return stack;
                currentMat = stack.getItem();
            } else if (stack.getItem() != currentMat) {
                return stack;
            }

            // An amount left from a material that no longer resolves is not carried over.
            long stored = CompressedMatterItem.material(res) == null ? 0L : CompressedMatterItem.getStoredAmount(res);
            // With a capacity of 10000, 9990 stored and a stack of 64, ten go in and 54 are
            // returned.
            long cap = CompressedMatterItem.getCapacity(res);
            long space = cap - stored;
            if (space <= 0) return stack;

            int toInsert = (int) Math.min(stack.getCount(), space);
            if (!simulate) {
                // The material tag is written only on a real insert, so a simulation leaves the
                // reservoir as it was.
                if (CompressedMatterItem.material(res) == null) {
                    ResourceLocation key = ForgeRegistries.ITEMS.getKey(currentMat);
                    if (key != null) res.getOrCreateTag().putString("Material", key.toString());
                }
                CompressedMatterItem.setStoredAmount(res, stored + toInsert);
                inputThisSec += toInsert;
                setChanged();
            }
            return stack.copyWithCount(stack.getCount() - toInsert);
        }

        @Override public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot != 0 || amount <= 0 || side != null && getSideConfig(side) == IOSide.INPUT) return ItemStack.EMPTY;
            ItemStack res = getReservoirStack();
            if (!CompressedMatterItem.isCompressedMatter(res)) return ItemStack.EMPTY;
            Item mat = CompressedMatterItem.material(res);
            long stored = CompressedMatterItem.getStoredAmount(res);
            if (mat == null || stored <= 0) return ItemStack.EMPTY;

            // The amount is capped by the request, the stack limit and the stored count: a request
            // of 100 with a limit of 64 and 30 stored gives 30.
            int toExtract = (int) Math.min(amount, Math.min(mat.getMaxStackSize(), stored));
            if (!simulate) {
                CompressedMatterItem.setStoredAmount(res, stored - toExtract);
                outputThisSec += toExtract;
                setChanged();
            }
            return new ItemStack(mat, toExtract);
        }

        @Override public int getSlotLimit(int slot) { return 64; }
        /**
         * Applies the same side and material checks as insertItem, without the capacity check.
         */
        @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (slot != 0 || side != null && getSideConfig(side) == IOSide.OUTPUT) return false;
            ItemStack res = getReservoirStack();
            if (!CompressedMatterItem.isCompressedMatter(res)) return false;
            Item mat = CompressedMatterItem.material(res);
            return mat == null ? CompressedMatterItem.eligible(stack) : stack.getItem() == mat;
        }
    }
}
