/*
 * Runs a block that adds up to MAX_GENERATE FE to its BigEnergyStorage each tick until capacity is
 * reached, then uses that energy to charge an item in its single slot and push energy into one
 * neighbouring receiver per tick. Each tick first passes the MachineControl gate, then, while
 * f_46443_ is false, generates, charges and distributes. It sends an EnergySyncS2CPacket whenever
 * something changed and on every twentieth tick. A ContainerData exposes stored and maximum energy
 * to ChaosCubeMenu, clamped to int range. Capabilities pass through MachineSideAccess.wrap, and
 * inventory and energy persist under inventory and energyData, with energy read when energyData is
 * absent.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.storage.CableEnergyStorage;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.screen.ChaosCubeMenu;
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
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChaosCubeEntity extends BlockEntity implements MenuProvider, IEnergyBE {

    /**
     * Both large values fit in a long, and at MAX_GENERATE per tick an empty store fills in 900
     * ticks (9,000,000,000,000,000,000 divided by 10,000,000,000,000,000).
     */
    private static final long ENERGY_TRANSFER_RATE = 9_000_000_000_000_000_000L;
    private static final long CAPACITY = 9_000_000_000_000_000_000L;
    private static final long MAX_GENERATE = 10_000_000_000_000_000L;

    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, CAPACITY, 0, ENERGY_TRANSFER_RATE);
    /**
     * Not final because onLoad replaces it with a fresh optional over the same storage.
     */
    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);

    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    /**
     * Read-only view for the menu: index 0 is stored energy, index 1 is maximum energy, other
     * indices read 0, writes are ignored, and it reports two values.
     */
    protected final ContainerData data;

    public ChaosCubeEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.CHAOS_CUBE_BE.get(), pPos, pBlockState);
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                return switch (pIndex) {
                    // Clamped because the fields are int: a full store of
                    // 9,000,000,000,000,000,000 reads as 2,147,483,647.
                    case 0 -> (int) Math.min(energyStorage.getLongEnergyStored(), Integer.MAX_VALUE);
                    case 1 -> (int) Math.min(energyStorage.getLongMaxEnergyStored(), Integer.MAX_VALUE);
                    default -> 0;
                };
            }
            @Override public void m_8050_(int pIndex, int pValue) {}
            @Override public int m_6499_() { return 2; }
        };
    }

    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
        // Both optionals are rebuilt here, so capability holders from before onLoad keep the
        // earlier instances.
        lazyEnergy = LazyOptional.of(() -> energyStorage);
    }

    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergy.invalidate();
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Energy is offered for every side before wrapping, unlike the anvil, which limits it to
        // DOWN or null.
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        if (cap == ForgeCapabilities.ITEM_HANDLER) return lazyItemHandler.cast();
        return super.getCapability(cap, side);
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
        // Falls back to the energy key when energyData is missing; with neither key, stored energy
        // stays as it was.
        if (pTag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energyData"));
        } else if (pTag.m_128441_("energy")) {
            energyStorage.deserializeNBT(pTag.m_128423_("energy")); // Compat
        }
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        // The MachineControl gate is consulted only when m_58904_().f_46443_ is false; when that
        // flag is true, the level check below returns anyway.
        if (!this.m_58904_().f_46443_ && !MachineControl.tick(this)) {
            return; // If tick returns false, skip everything below
        }

        if (level.f_46443_) return;

        boolean changed = false;

        // 1. Internal Generation (Idle Power)
        long current = energyStorage.getLongEnergyStored();
        // Generation is clipped to the remaining space. For example, 8,995,000,000,000,000,000
        // stored leaves 5,000,000,000,000,000 of space, so that amount is added and the store is
        // exactly full. When full, maxToGen is 0 and generation marks nothing changed.
        long space = CAPACITY - current;
        long maxToGen = Math.min(MAX_GENERATE, space);

        if (maxToGen > 0) {
            energyStorage.setEnergy(current + maxToGen);
            changed = true;
        }

        if (chargeItem(0)) changed = true;
        // Charging runs before distribution, so the item slot is served first from the same tick's
        // energy.
        if (distributeEnergy(level, pos, state)) changed = true;

        if (changed) {
            m_155232_(level, pos, state);
        }

        // Because generation changes energy on every tick until full, the packet goes out each
        // tick until then; afterwards it goes out on change or every 20 ticks.
        if (changed || level.m_46467_() % 20 == 0) {
            ModMessages.sendToClients(new EnergySyncS2CPacket(
                    energyStorage.getLongEnergyStored(),
                    energyStorage.getLongMaxEnergyStored(),
                    pos
            ), (ServerLevel) level, pos);
        }
    }

    /**
     * Simulates an extraction capped at int range, offers that amount to the item, then extracts
     * for real only what the item took. It returns false for an empty slot, for an item with no
     * energy capability, or for an item that cannot receive.
     */
    private boolean chargeItem(int slot) {
        ItemStack stack = itemHandler.getStackInSlot(slot);
        if (stack.m_41619_()) return false;

        // A one-element array lets the lambda record a result, since captured locals must be
        // effectively final.
        boolean[] changed = {false};

        stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemCap -> {
            if (itemCap.canReceive()) {
                int maxTransfer = (int) Math.min(ENERGY_TRANSFER_RATE, Integer.MAX_VALUE);
                int canExtract = this.energyStorage.extractEnergy(maxTransfer, true);
                int received = itemCap.receiveEnergy(canExtract, false);
                if (received > 0) {
                    this.energyStorage.extractEnergy(received, false);
                    changed[0] = true;
                }
            }
        });
        return changed[0];
    }

    /**
     * Faces are tried in Direction.values() order, skipping those MachineSideAccess.output
     * rejects, positions where m_46749_ is false, and empty or self entities. The method returns
     * after the first neighbour that accepts anything, so at most one neighbour is fed per tick
     * and earlier faces get priority.
     */
    private boolean distributeEnergy(Level level, BlockPos pos, BlockState state) {
        long heldEnergy = energyStorage.getLongEnergyStored();
        if (heldEnergy <= 0) return false;

        for (Direction dir : Direction.values()) {
            if (!MachineSideAccess.output(this, 1, dir)) continue;

            BlockPos neighborPos = pos.m_121945_(dir);
            if (!level.m_46749_(neighborPos)) continue;

            BlockEntity neighbor = level.m_7702_(neighborPos);
            if (neighbor == null || neighbor == this) continue;

            LazyOptional<IEnergyStorage> neighborCap = neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_());
            if (neighborCap.isPresent()) {
                IEnergyStorage storage = neighborCap.orElseThrow(IllegalStateException::new);
                if (storage.canReceive()) {
                    // Long-capable stores get the full long amount; any other store gets an
                    // int-clamped amount, so with 9,000,000,000,000,000,000 held it is offered
                    // 2,147,483,647.
                    long maxTransfer = Math.min(ENERGY_TRANSFER_RATE, heldEnergy);
                    long canAccept = 0;

                    if (storage instanceof CableEnergyStorage cable) {
                        canAccept = cable.receiveEnergyLong(maxTransfer, false);
                    } else if (storage instanceof BigEnergyStorage bigStore) {
                        canAccept = bigStore.receiveEnergyLong(maxTransfer, false);
                    } else {
                        int safeTransfer = (int) Math.min(maxTransfer, Integer.MAX_VALUE);
                        canAccept = storage.receiveEnergy(safeTransfer, false);
                    }

                    if (canAccept > 0) {
                        energyStorage.consumeInternal(canAccept);
                        // canAccept holds what was actually received, because these calls are not
                        // simulations, so exactly that amount is consumed.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.chaos_cube");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int pContainerId, Inventory pInventory, Player pPlayer) {
        return new ChaosCubeMenu(pContainerId, pInventory, this, this.data);
    }

    /**
     * Writes the value straight into storage through setEnergy, replacing whatever was stored.
     */
    public void setEnergyFromItem(long energy) {
        this.energyStorage.setEnergy(energy);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    public void drops() {
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.m_6836_(i, itemHandler.getStackInSlot(i));
        }
        Containers.m_19002_(this.f_58857_, this.f_58858_, inventory);
    }
}
