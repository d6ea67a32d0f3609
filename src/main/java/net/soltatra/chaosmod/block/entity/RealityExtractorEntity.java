/*
 * Runs a machine in the rift realities dimension: an incomplete reality core in slot 0 is upgraded
 * with the tier of the reality region the block stands in, and the result goes to slot 1. Each
 * paced server tick, tick asks hasRecipe, pays energy through MachineControl and advances
 * progress. At maxProgress it calls extractRealityCore, which checks again, moves the item and
 * records the extraction in RealitySavedData and RealityStabilitySavedData so the same reality
 * cannot yield a second core. Capabilities pass through MachineSideAccess. Inventory, progress,
 * energy and side settings persist in NBT, and a ContainerData exposes them to the menu.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.RealityCoreItem;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.RealityExtractorMenu;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealitySavedData;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.soltatra.chaosmod.world.reality.RealityTier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RealityExtractorEntity extends BlockEntity implements MenuProvider, ISideConfigurable, IEnergyBE {

    private static final int INPUT_SLOT = 0;
    private static final int OUTPUT_SLOT = 1;

    /**
     * Energy asked of MachineControl.energy per progress step; if it were passed through
     * unchanged, a full 1200-step run would cost 2,400,000,000, far more than the 128,000,000
     * buffer, so power must keep flowing in during the run.
     */
    private static final int ENERGY_REQ_PER_TICK = 2_000_000;
    private static final int MAX_PROGRESS = 1200;

    /**
     * Slot 1 fails isItemValid, so ItemStackHandler.insertItem never fills it; only setStackInSlot
     * in extractRealityCore places the upgraded core there.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            if (slot != INPUT_SLOT) return false;
            return stack.is(ModItems.REALITY_CORE.get()) && !RealityCoreItem.isCompleted(stack);
        }
    };

    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);
    /**
     * Faced view of the same handler, used for automation: it inserts only into slot 0 and
     * extracts only from slot 1, so pipes cannot pull an unfinished core back out. setStackInSlot
     * passes straight through without these checks.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
        @Override
        public void setStackInSlot(int slot, @NotNull ItemStack stack) {
            itemHandler.setStackInSlot(slot, stack);
        }

        @Override
        public int getSlots() {
            return itemHandler.getSlots();
        }

        @Override
        public @NotNull ItemStack getStackInSlot(int slot) {
            return itemHandler.getStackInSlot(slot);
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            if (slot != INPUT_SLOT) return stack;
            return itemHandler.insertItem(slot, stack, simulate);
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot == INPUT_SLOT) return ItemStack.EMPTY;
            return itemHandler.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return itemHandler.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return itemHandler.isItemValid(slot, stack);
        }
    });
    /**
     * Both receive overrides mark the block entity dirty only when energy actually arrived in a
     * real, non-simulated transfer. Probes and refused transfers leave the save state alone.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 128_000_000, 8_000_000, 0) {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);

            if (!simulate && received > 0) {
                setChanged();
            }

            return received;
        }

        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            long received = super.receiveEnergyLong(maxReceive, simulate);

            if (!simulate && received > 0) {
                setChanged();
            }

            return received;
        }
    };
    private final LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional.of(() -> energyStorage);
    /**
     * The instance initializer fills every face with INPUT before the constructor body runs, so
     * load only overrides the faces whose keys are present.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();
    {
        for (Direction dir : Direction.values()) {
            sideConfig.put(dir, IOSide.INPUT);
        }
    }

    /**
     * Indices: 0 stored energy, 1 capacity, both clamped to Integer.MAX_VALUE because the storage
     * counts in longs; 2 is an inverted flag, 0 when extraction is possible and 1 when not; 3
     * progress; 4 maxProgress.
     */
    protected final ContainerData data;
    private int progress = 0;
    private int maxProgress = MAX_PROGRESS;

    public RealityExtractorEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.REALITY_EXTRACTOR_BE.get(), pPos, pBlockState);
        data = new ContainerData() {
            @Override
            public int get(int pIndex) {
                return switch (pIndex) {
                    case 0 -> (int) Math.min(energyStorage.getLongEnergyStored(), Integer.MAX_VALUE);
                    case 1 -> (int) Math.min(energyStorage.getLongMaxEnergyStored(), Integer.MAX_VALUE);
                    case 2 -> canExtractCurrentReality() ? 0 : 1;
                    case 3 -> progress;
                    case 4 -> maxProgress;
                    default -> 0;
                };
            }

            @Override
            public void set(int pIndex, int pValue) {
                // Only progress and maxProgress can be written. Writes to other indices are
                // ignored, because energy and the flag are computed live.
                switch (pIndex) {
                    case 3 -> progress = pValue;
                    case 4 -> maxProgress = pValue;
                }
            }

            @Override
            public int getCount() {
                return 5;
            }
        };
    }

    public void tick(Level level, BlockPos pPos, BlockState pState) {
        if (!this.getLevel().isClientSide()) {
            // MachineControl.tick and MachineControl.paced can stop this tick before any work or
            // sync, so a stopped or slowed machine also skips its periodic energy packet.
            if (!MachineControl.tick(this)) return;
            if (level.isClientSide()) return;
            boolean sync = false;
            if (!MachineControl.paced(this)) return;

            if (hasRecipe()) {
                // Progress moves only when consumeInternal reports success. If power runs short,
                // progress simply holds, and it is reset only when the recipe stops holding.
                if (energyStorage.consumeInternal(MachineControl.energy(this, ENERGY_REQ_PER_TICK))) {
                    progress++;
                    MachineControl.worked(this);
                    sync = true;

                    // resetProgress runs even if extractRealityCore returned early without moving
                    // anything, so a failed finish restarts the full run.
                    if (progress >= maxProgress) {
                        extractRealityCore();
                        resetProgress();
                    }
                }
            } else {
                // Losing the recipe discards all progress, for example when the core is removed or
                // slot 1 becomes occupied.
                if (progress != 0) {
                    resetProgress();
                    sync = true;
                }
            }
            if (sync) setChanged(level, pPos, pState);
            // Energy is pushed to nearby clients on any change and otherwise every 20 game ticks,
            // about once a second at the normal tick rate.
            if (sync || level.getGameTime() % 20 == 0) {
                ModMessages.sendToClients(new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(),
                        energyStorage.getLongMaxEnergyStored(), pPos), (ServerLevel) level, pPos);
            }
        }
    }

    /**
     * Holds only on a server level in the rift dimension, with an incomplete reality core in slot
     * 0, an empty slot 1 and a reality that can still give up its core.
     */
    private boolean hasRecipe() {
        if (level instanceof ServerLevel serverLevel) {
            if (!level.dimension().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) return false;
            ItemStack inputStack = itemHandler.getStackInSlot(INPUT_SLOT);
            ItemStack outputStack = itemHandler.getStackInSlot(OUTPUT_SLOT);

            if (inputStack.isEmpty()) return false;
            if (!inputStack.is(ModItems.REALITY_CORE.get())) return false;
            if (RealityCoreItem.isCompleted(inputStack)) return false;
            if (!outputStack.isEmpty()) return false;

            return canExtractCurrentReality(serverLevel);
        }
        return false;
    }

    /**
     * Public entry point used by ContainerData index 2. On a client level, or in any other
     * dimension, it reports false.
     */
    public boolean canExtractCurrentReality() {
        if (level instanceof ServerLevel serverLevel) {
            if (!level.dimension().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) return false;
            return canExtractCurrentReality(serverLevel);
        }
        return false;
    }

    /**
     * Fails if stability data marks this position unavailable, or if RealityCoreItem.canCollect
     * rejects this core for the region's tier. A reality with no saved record counts as not yet
     * extracted.
     */
    private boolean canExtractCurrentReality(ServerLevel serverLevel) {
        if (RealityStabilitySavedData.get(serverLevel).unavailable(worldPosition)) return false;

        GeneratedReality reality = RealityRegionResolver.resolve(worldPosition);
        if (!RealityCoreItem.canCollect(itemHandler.getStackInSlot(INPUT_SLOT), reality.tier)) return false;
        int realityId = RealityRegionResolver.getRealityId(reality);
        RealitySavedData data = RealitySavedData.get(serverLevel);
        RealityData existing = data.getReality(realityId);

        return existing == null || !existing.coreExtracted;
    }

    private void extractRealityCore() {
        if (level instanceof ServerLevel serverLevel) {
            if (!level.dimension().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) return;

            ItemStack input = itemHandler.getStackInSlot(INPUT_SLOT);
            if (input.isEmpty() || !input.is(ModItems.REALITY_CORE.get())) return;
            // hasRecipe is checked again here so the saved data is never written when conditions
            // changed during the run.
            if (!hasRecipe()) return;
            GeneratedReality reality = RealityRegionResolver.resolve(worldPosition);
            int realityId = RealityRegionResolver.getRealityId(reality);
            RealitySavedData data = RealitySavedData.get(serverLevel);
            RealityData existing = data.getReality(realityId);

            if (existing != null && existing.coreExtracted) return;

            // The upgraded stack is built from the input before one item is taken out of slot 0.
            ItemStack upgraded = RealityCoreItem.addCollectedCore(input, reality.tier);

            itemHandler.extractItem(INPUT_SLOT, 1, false);
            itemHandler.setStackInSlot(OUTPUT_SLOT, upgraded);

            // Stability data is updated for this position whichever branch below records the
            // reality.
            RealityStabilitySavedData.get(serverLevel).extractCore(worldPosition);

            // An unknown reality is stored as a new record whose coreExtracted argument is true,
            // so later canExtractCurrentReality calls refuse it. A known reality is only flagged.
            if (existing == null) {
                RealityData newData = new RealityData(
                        realityId,
                        reality.tier,
                        reality.sunCount,
                        reality.tier,
                        true,
                        RealityTier.getOpenEnergyCost(reality.tier),
                        RealityTier.getMaintainEnergyCost(reality.tier),
                        reality.skyType,
                        RealityRegionResolver.getRegionCenter(reality.regionX, reality.regionZ)
                );
                data.addOrUpdateReality(newData);
            } else {
                data.markCoreExtracted(realityId);
            }

            setChanged();
        }
    }

    private void resetProgress() {
        progress = 0;
    }

    public IItemHandler getItemHandler() {
        return this.itemHandler;
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The raw capability is resolved first and then handed to sideAccess, which applies the
        // per-face IOSide settings.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if(cap == ForgeCapabilities.ITEM_HANDLER) {
            // A null side means no face was given and returns the unrestricted handler. Any real
            // face gets the filtered external one.
            if (side == null) return lazyItemHandlerInternal.cast();
            else return lazyItemHandlerExternal.cast();
        }
        // Energy ignores the side here; any per-face restriction comes only from sideAccess.wrap.
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergyHandler.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // sideAccess is invalidated before the base capabilities and the three local
        // LazyOptionals, so wrapped handlers given out earlier are dropped as well.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    public IOSide getSideConfig(Direction side) {
        return sideConfig.get(side);
    }

    @Override
    public void setSideConfig(Direction side, IOSide mode) {
        sideConfig.put(side, mode);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag nbt) {
        nbt.put("inventory", itemHandler.serializeNBT());
        nbt.putInt("reality_extractor.progress", progress);
        nbt.put("energyData", energyStorage.serializeNBT());

        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) {
            // Keys use the direction's 3D data value and values store the IOSide ordinal, which
            // load reads back by index.
            nbt.putInt("side_config." + entry.getKey().get3DDataValue(), entry.getValue().ordinal());
        }

        super.saveAdditional(nbt);
    }

    @Override
    public void load(CompoundTag nbt) {
        super.load(nbt);
        itemHandler.deserializeNBT(nbt.getCompound("inventory"));
        progress = nbt.getInt("reality_extractor.progress");

        // The "energyData" key comes first; "energy" is read only when it is absent. If neither
        // exists, the stored energy stays unchanged.
        if (nbt.contains("energyData")) {
            energyStorage.deserializeNBT(nbt.get("energyData"));
        } else if (nbt.contains("energy")) {
            energyStorage.deserializeNBT(nbt.get("energy"));
        }

        for (Direction dir : Direction.values()) {
            String key = "side_config." + dir.get3DDataValue();
            if (nbt.contains(key)) {
                // A stored value is clamped to 0..3 before indexing, so 7 becomes 3 and -2 becomes
                // 0.
                sideConfig.put(dir, IOSide.values()[Math.max(0, Math.min(3, nbt.getInt(key)))]);
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag() {
        // The update tag is a full save, so the client's load in onDataPacket receives inventory,
        // progress, energy and side settings together.
        return saveWithoutMetadata();
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        if (pkt.getTag() != null) {
            load(pkt.getTag());
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.chaosmod.reality_extractor");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new RealityExtractorMenu(id, inventory, this, this.data);
    }

    public void drops() {
        // Both slots are copied into a SimpleContainer because Containers.dropContents works on a
        // Container rather than an item handler.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.setItem(i, itemHandler.getStackInSlot(i));
        }
        Containers.dropContents(this.level, this.worldPosition, inventory);
    }

    @Override
    public void setClientEnergy(long energy) {
        // Sets energy directly with no limit check. Used by the client-side sync path, as is
        // setEnergyFromItem below.
        energyStorage.setEnergy(energy);
    }

    public void setEnergyFromItem(long energy) {
        this.energyStorage.setEnergy(energy);
    }

    @Override
    public long getLongEnergyStored() {
        return this.energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return this.energyStorage.getLongMaxEnergyStored();
    }
}
