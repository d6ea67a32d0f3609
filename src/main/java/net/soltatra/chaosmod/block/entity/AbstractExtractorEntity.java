/*
 * Runs a machine that, on the server, spends energy each tick to build up progress. When progress
 * reaches the scaled maximum, it rolls a weighted drop from the subclass's getPossibleDrops and
 * pushes it into the 27 output slots. A roll that does not fit is kept in pendingOutput and blocks
 * new rolls until it can be placed. Stability, upgrade and control helpers gate each tick, and a
 * depleted stability ends it with an explosion. Player choices (disabled outputs, side
 * configuration) are saved with the inventory, energy and progress, and the same tag is what the
 * client receives.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.ExtractorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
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

public abstract class AbstractExtractorEntity extends BlockEntity implements MachineStability, MenuProvider, ISideConfigurable, IEnergyBE {
    /**
     * Number of output slots, 0 to 26. The external handler, the fill loops and the upgrade index
     * INVENTORY_SIZE + 1 all depend on this count.
     */
    private static final int INVENTORY_SIZE = 27;
    private final RefinerStability stability = new RefinerStability(INVENTORY_SIZE);
    /**
     * A rolled drop, or the remainder of one, that has not yet fit into the output slots. While it
     * is set, canGenerateItem tests it instead of the drop table, and generateItem places it
     * instead of rolling.
     */
    private ItemStack pendingOutput = ItemStack.f_41583_;
    private final long energyReqPerTick;
    private final int maxProgress;
    private final String translationKey;

    protected void limitInputPerTick() {
        energyStorage.withReceiveBudget();
    }

    private int progress = 0;

    /**
     * Built with the tier supplier. Every content change calls m_6596_, so edits made through
     * either capability wrapper reach the same hook.
     */
    private final ItemStackHandler itemHandler = new ExtractorInventory(this::getMachineTier) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    /**
     * Unrestricted view, handed out only for a null side in rawCapability.
     */
    private final LazyOptional<IItemHandler> lazyItemHandlerInternal = LazyOptional.of(() -> itemHandler);
    // Outside access: output slots can only be extracted from, the remaining slots only inserted into.
    private final LazyOptional<IItemHandler> lazyItemHandlerExternal = LazyOptional.of(() -> new IItemHandlerModifiable() {
        public void setStackInSlot(int slot, @NotNull ItemStack stack) {
            itemHandler.setStackInSlot(slot, stack);
        }

        public int getSlots() {
            return itemHandler.getSlots();
        }

        @NotNull
        public ItemStack getStackInSlot(int slot) {
            return itemHandler.getStackInSlot(slot);
        }

        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Slots below INVENTORY_SIZE refuse insertion by handing the whole stack back.
            return slot < INVENTORY_SIZE ? stack : itemHandler.insertItem(slot, stack, simulate);
        }

        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Slots at or above INVENTORY_SIZE answer extraction with f_41583_, so they can only
            // be filled.
            return slot >= INVENTORY_SIZE ? ItemStack.f_41583_ : itemHandler.extractItem(slot, amount, simulate);
        }

        public int getSlotLimit(int slot) {
            return itemHandler.getSlotLimit(slot);
        }

        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return itemHandler.isItemValid(slot, stack);
        }
    });

    private final BigEnergyStorage energyStorage;

    private final LazyOptional<IEnergyStorage> lazyEnergyHandler;

    /**
     * Every direction starts as OUTPUT in the constructor. Load overwrites only directions that
     * have a valid stored ordinal.
     */
    private final Map<Direction, IOSide> sideConfig = new HashMap<>();

    protected AbstractExtractorEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, long capacity, long maxReceive, long maxExtract, long energyReqPerTick, int maxProgress, String translationKey) {
        super(type, pos, state);
        // The receive limit is raised to at least
        // ProgressionEnergy.machineInput(energyReqPerTick), so a small maxReceive cannot undercut
        // what that helper derives from the per-tick requirement.
        this.energyStorage = new BigEnergyStorage(this, capacity, Math.max(maxReceive, ProgressionEnergy.machineInput(energyReqPerTick)), maxExtract);
        this.lazyEnergyHandler = LazyOptional.of(() -> energyStorage);
        this.energyReqPerTick = energyReqPerTick;
        // Stored in units of 1/100: passing 200 gives 20000 progress units per item, and the work
        // amounts in tick use the same units.
        this.maxProgress = maxProgress * 100;
        this.translationKey = translationKey;
        for (Direction dir : Direction.values()) sideConfig.put(dir, IOSide.OUTPUT);
    }

    /**
     * Registry ids, not Item objects, are kept, because ids are what gets saved and compared.
     */
    private final Set<ResourceLocation> disabledOutputs = new HashSet<>();

    /**
     * Items with a positive weight, each listed once even when several drops share it.
     * setExtractionEnabled accepts only these.
     */
    public List<Item> extractionOptions() {
        return getPossibleDrops().stream()
                .filter(drop -> drop.weight() > 0)
                .map(drop -> drop.item().m_5456_())
                .distinct()
                .toList();
    }

    public boolean extractionEnabled(Item item) {
        return !disabledOutputs.contains(BuiltInRegistries.f_257033_.m_7981_(item));
    }

    public void setExtractionEnabled(Item item, boolean enabled) {
        // Items outside the options are ignored, so the set only holds ids the table can produce.
        // Disabling the item already waiting in pendingOutput discards it and resets progress.
        if (!extractionOptions().contains(item)) return;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        if (enabled) disabledOutputs.remove(id); else disabledOutputs.add(id);
        if (!pendingOutput.m_41619_() && !extractionEnabled(pendingOutput.m_41720_())) {
            pendingOutput = ItemStack.f_41583_;
            progress = 0;
        }
        m_6596_();
    }

    /**
     * Returns an unmodifiable copy, so callers cannot alter the table through it.
     */
    public List<ExtractorDrop> extractionDrops() { return List.copyOf(getPossibleDrops()); }

    protected abstract List<ExtractorDrop> getPossibleDrops();

    /**
     * The given drops as they are: since the inversion update Antimatter comes only from the Matter Inversion
     * Chamber (NovaFilledReactorGameTests.diagnosticsDropsAndMeltdownScale), so the old Antimatter weight is unused.
     */
    protected static List<ExtractorDrop> withAntimatter(List<ExtractorDrop> drops, int weight) {
        return List.copyOf(drops);
    }
    public record ExtractorDrop(ItemLike item, int weight, int minAmount, int maxAmount) {}

    /**
     * The creative check, the depleted check, refill and regeneration run on every server tick
     * before MachineControl.tick can stop the cycle, so stability keeps updating while work is
     * paused. Depletion is checked again after process, so a drain to zero explodes before any
     * progress is added.
     */
    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.m_5776_() || this.m_58901_()) return;
        int tier = getMachineTier();
        if (stability.protectCreative(itemHandler)) m_6596_();
        if (stability.depleted()) { MachineFailure.explode((ServerLevel) level, pos, tier); return; }
        if (stability.refill(tier, itemHandler)) m_6596_();
        if (stability.regenerate(tier)) m_6596_();

        boolean changed = false;
        if (!MachineControl.tick(this)) return;
        stability.calibrationLoss(MachineControl.loss(this));
        // hasEnoughEnergy and the consume call compute the same cost. If consumeInternal still
        // reports false, no work is done this tick.
        if (canGenerateItem() && hasEnoughEnergy()) {
            boolean consumed = energyStorage.consumeInternal(MachineUpgrades.energyCost(MachineControl.energyLong(this, energyReqPerTick), itemHandler, INVENTORY_SIZE + 1, tier));
            if (consumed) {
                // Work is capped at the distance to maxProgress, so progress lands on maxProgress
                // instead of overshooting. For example, with maxProgress 20000, progress 19900 and
                // offered work 300, work is 100.
                int work = Math.min(maxProgress - progress, MachineControl.work(this, MachineUpgrades.work(itemHandler, INVENTORY_SIZE + 1, tier)));
                MachineControl.worked(this);
                stability.process(tier, itemHandler, work);
                if (stability.depleted()) { MachineFailure.explode((ServerLevel) level, pos, tier); return; }
                progress += work;
                changed = true;
                // Progress resets even if generateItem leaves a remainder in pendingOutput. That
                // remainder is retried before any new roll.
                if (progress >= maxProgress) {
                    generateItem();
                    progress = 0;
                }
            }
        }
        if (changed) m_155232_(level, pos, state);
        // Energy is sent through ModMessages.sendToClients whenever work happened, and otherwise
        // when m_46467_() is a multiple of 20, so an idle machine still refreshes its display.
        if (changed || level.m_46467_() % 20L == 0) {
            ModMessages.sendToClients(new EnergySyncS2CPacket(energyStorage.getLongEnergyStored(), energyStorage.getLongMaxEnergyStored(), pos), (ServerLevel) level, pos);
        }
    }

    private boolean hasEnoughEnergy() {
        return energyStorage.getLongEnergyStored() >= MachineUpgrades.energyCost(MachineControl.energyLong(this, energyReqPerTick), itemHandler, INVENTORY_SIZE + 1, getMachineTier());
    }

    /**
     * With a pending stack, the simulated remainder is chained from slot to slot, and the check
     * passes only when all of it fits. Without one, it passes as soon as the minimum amount (at
     * least 1) of one enabled, positive-weight drop fits. The real roll may be larger, and any
     * excess becomes pendingOutput.
     */
    private boolean canGenerateItem() {
        if (!pendingOutput.m_41619_()) {
            ItemStack remaining = pendingOutput.m_41777_();

            for(int i = 0; i < INVENTORY_SIZE; i++) {
                remaining = this.itemHandler.insertItem(i, remaining, true);
                if (remaining.m_41619_()) {
                    return true;
                }
            }

            return false;
        } else {
            List<ExtractorDrop> possibleDrops = this.getPossibleDrops();
            if (possibleDrops != null && !possibleDrops.isEmpty()) {
                for (ExtractorDrop drop : possibleDrops) {
                    if (drop.weight() <= 0 || !this.extractionEnabled(drop.item().m_5456_())) {
                        continue;
                    }

                    ItemStack testStack = new ItemStack(drop.item(), Math.max(1, drop.minAmount()));

                    for(int i = 0; i < INVENTORY_SIZE; ++i) {
                        testStack = this.itemHandler.insertItem(i, testStack, true);
                        if (testStack.m_41619_()) {
                            return true;
                        }
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }
  
    /**
     * A pending stack is placed before any new roll. pendingOutput is set to the real remainder
     * after each slot, so whatever is still left after slot 26 stays pending. A roll that returns
     * f_41583_ (a disabled pick or an empty table) produces nothing this cycle.
     */
    private void generateItem() {
        ItemStack generated = pendingOutput.m_41619_() ? getGeneratedItem() : pendingOutput;
        pendingOutput = ItemStack.f_41583_;
        if (generated.m_41619_()) {
            m_6596_();
            return;
        }
        ItemStack remaining = generated.m_41777_();
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            remaining = itemHandler.insertItem(i, remaining, false);
            pendingOutput = remaining;
            if (remaining.m_41619_()) break;
        }
        m_6596_();
    }

    /**
     * Weighted pick over drops with positive weight: totalWeight is their sum, and the roll is
     * compared against a running total. With weights 3 and 1 the total is 4; a roll of 2 is below
     * 3 and picks the first, while a roll of 3 passes 3 and is below 4, picking the second.
     */
    private ItemStack getGeneratedItem() {
        List<ExtractorDrop> possibleDrops = this.getPossibleDrops();
        if (possibleDrops != null && !possibleDrops.isEmpty() && this.f_58857_ != null) {
            int totalWeight = 0;

            for (ExtractorDrop drop : possibleDrops) {
                if (drop.weight() > 0) {
                    totalWeight += drop.weight();
                }
            }

            if (totalWeight <= 0) {
                return ItemStack.f_41583_;
            } else {
                int roll = this.f_58857_.m_213780_().m_188503_(totalWeight);
                int accumulatedWeight = 0;

                for (ExtractorDrop drop : possibleDrops) {
                    int dropWeight = drop.weight();
                    if (dropWeight > 0) {
                        accumulatedWeight += dropWeight;
                        if (roll < accumulatedWeight) {
                            // Disabled items are not removed from the roll, so picking one wastes
                            // the cycle instead of shifting its weight to the others.
                            if (!this.extractionEnabled(drop.item().m_5456_())) {
                                return ItemStack.f_41583_;
                            } else {
                                // The amount is min plus m_188503_(max - min + 1); minAmount 2 and
                                // maxAmount 4 give 2 + m_188503_(3). A maxAmount below min
                                // collapses to min, and a minAmount below 1 becomes 1.
                                int min = Math.max(1, drop.minAmount());
                                int max = Math.max(min, drop.maxAmount());
                                int amount = min + this.f_58857_.m_213780_().m_188503_(max - min + 1);
                                return new ItemStack(drop.item(), amount);
                            }
                        }
                    }
                }

                return ItemStack.f_41583_;
            }
        } else {
            return ItemStack.f_41583_;
        }
    }

    /**
     * The tier comes from substrings of the translation key, tested from highest to lowest, so a
     * key containing both "nova" and "void" is tier 4 and a key matching none is tier 0.
     * maintenanceData also uses the tier as an index into MachineUpgrades.DEMAND.
     */
    public int getMachineTier() {
        if (translationKey.contains("chaotic")) return 6;
        if (translationKey.contains("zenith")) return 5;
        if (translationKey.contains("nova")) return 4;
        if (translationKey.contains("darklight")) return 3;
        if (translationKey.contains("stellar")) return 2;
        if (translationKey.contains("void")) return 1;
        return 0;
    }

    /**
     * Read-only view for the menu: index 0 is progress, 1 is maxProgress, 2 is the stability
     * display and 3 is the tier's demand. Any other index reads 0, and writes are ignored.
     */
    public ContainerData maintenanceData() {
        return new ContainerData() {
            public int m_6413_(int index) {
                return switch (index) {
                    case 0 -> progress;
                    case 1 -> maxProgress;
                    case 2 -> stability.display();
                    case 3 -> MachineUpgrades.DEMAND[getMachineTier()];
                    default -> 0;
                };
            }

            public void m_8050_(int index, int value) {
            }

            public int m_6499_() {
                return 4;
            }
        };
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    /**
     * Every capability passes through sideAccess.wrap, which receives the side along with the
     * unwrapped result.
     */
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // A null side gets the full inventory, and any real side gets the restricted wrapper.
        // Energy is returned the same way for every side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            if (side == null) {
                return lazyItemHandlerInternal.cast();
            }
            IOSide config = sideConfig.getOrDefault(side, IOSide.OUTPUT);
            return  lazyItemHandlerExternal.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergyHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // sideAccess is invalidated before the base class and the three local optionals.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandlerInternal.invalidate();
        lazyItemHandlerExternal.invalidate();
        lazyEnergyHandler.invalidate();
    }

    @Override
    public IOSide getSideConfig(Direction side) {
        return sideConfig.getOrDefault(side, IOSide.OUTPUT);
    }

    @Override
    public void setSideConfig(Direction side, IOSide ioSide) {
        sideConfig.put(side, ioSide);
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        ListTag excluded = new ListTag();
        // Ids are sorted before writing, so the list order does not depend on HashSet iteration.
        disabledOutputs.stream().sorted().forEach(id -> excluded.add(StringTag.m_129297_(id.toString())));
        tag.m_128365_("DisabledExtractionOutputs", excluded);
        stability.save(tag);
        // Marks extractor.progress as already being in 1/100 units, and load picks its multiplier
        // from this flag.
        tag.m_128379_("scaledProgress", true);
        tag.m_128365_("pendingOutput", pendingOutput.m_41739_(new CompoundTag()));
        tag.m_128365_("inventory", itemHandler.serializeNBT());
        tag.m_128365_("energyData", energyStorage.serializeNBT());
        tag.m_128405_("extractor.progress", progress);
        for (Map.Entry<Direction, IOSide> entry : sideConfig.entrySet()) {
            // Each side is keyed by its m_122433_ name and stored as the IOSide ordinal, so
            // reordering the IOSide constants changes what saved values mean.
            tag.m_128405_("side_config." + entry.getKey().m_122433_(), entry.getValue().ordinal());
        }

        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Cleared first, so a loaded tag (including one that arrives by data packet through
        // onDataPacket) replaces the set instead of adding to it.
        disabledOutputs.clear();
        // 8 is the NBT string tag type.
        for (Tag entry : tag.m_128437_("DisabledExtractionOutputs", 8)) {
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_7916_());
            if (id != null) disabledOutputs.add(id);
        }
        stability.load(tag);
        pendingOutput = ItemStack.m_41712_(tag.m_128469_("pendingOutput"));
        // A saved pending stack whose item is now disabled is dropped here as well, matching
        // setExtractionEnabled.
        if (!pendingOutput.m_41619_() && !extractionEnabled(pendingOutput.m_41720_())) pendingOutput = ItemStack.f_41583_;
        if (tag.m_128441_("inventory")) {
            itemHandler.deserializeNBT(tag.m_128469_("inventory"));
        }
        // energyData is read first, and energy is the fallback key.
        if (tag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(tag.m_128423_("energyData"));
        } else if (tag.m_128441_("energy")) {
            energyStorage.deserializeNBT(tag.m_128423_("energy"));
        }
        if (tag.m_128441_("extractor.progress")) {
            // Unless scaledProgress reads true, the stored number is multiplied by 100, and in
            // both cases it is capped at maxProgress. With maxProgress 20000, an unflagged 150
            // becomes 15000 and an unflagged 250 caps at 20000.
            progress = Math.min(maxProgress, tag.m_128451_("extractor.progress") * (tag.m_128471_("scaledProgress") ? 1 : 100));
        } else if (tag.m_128441_("basic_extractor.progress")) {
            // basic_extractor.progress is always treated as unscaled.
            progress = Math.min(maxProgress, tag.m_128451_("basic_extractor.progress") * 100);
        }
        for (Direction dir : Direction.values()) {
            String key = "side_config." + dir.m_122433_();
            if (tag.m_128441_(key)) {
                int ordinal = tag.m_128451_(key);
                // Out-of-range ordinals are ignored, and that side keeps its current setting.
                if (ordinal >= 0 && ordinal < IOSide.values().length) {
                    sideConfig.put(dir, IOSide.values()[ordinal]);
                }
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        if (pkt.m_131708_() != null) m_142466_(pkt.m_131708_());
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(translationKey);
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new ExtractorMenu(containerId, playerInventory, this);
    }

    public void setEnergyFromItem(long amount) {
        // Both this and setClientEnergy pass the amount straight to energyStorage.setEnergy, with
        // no capacity check in this class.
        energyStorage.setEnergy(amount);
    }

    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    @Override
    public int getMachineStability() {
        // Same value as index 2 of maintenanceData.
        return stability.display();
    }
}
