/*
 * Block entity for a machine that spends stored energy to keep a square of chunks force-loaded and
 * spends a fixed sum per meteor deflection. With a collector upgrade in its single upgrade slot,
 * it can also store meteor drops in a 27-slot salvage container. Energy arrives through a
 * BigEnergyStorage built with zero extraction; salvage is exposed through an item handler that
 * refuses insertion, and MachineSideAccess wraps both capabilities. tick charges an idle cost that
 * grows with the cube of the range, then takes or drops tickets through updateChunkLoading and
 * releaseChunk, with forcedRange recording the square actually ticketed. A ContainerData passes
 * the menu the energy split into four 16-bit parts, plus the range.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.screen.OrbitalDeflectorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrbitalDeflectorEntity extends BlockEntity implements IEnergyBE, MenuProvider {
    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.orbital_deflector");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new OrbitalDeflectorMenu(id, inv, this);
    }

    public boolean hasCollectorUpgrade() {
        // The upgrade counts only when slot 0 is non-empty and holds the orbital deflector upgrade
        // item.
        return !upgrade.m_8020_(0).m_41619_()
                && upgrade.m_8020_(0).m_150930_(ModItems.ORBITAL_DEFLECTOR_UPGRADE.get());
    }

    public SimpleContainer getUpgradeContainer() {
        return upgrade;
    }

    public SimpleContainer getSalvageContainer() {
        return salvage;
    }

    // Slots 0-3 carry the 64-bit energy value in 16-bit pieces; slot 4 is the chunk range.
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Example: 70,000 stored is 65,536 + 4,464, so index 0 returns 4,464, index 1 returns
            // 1, and indexes 2 and 3 return 0.
            long stored = energyStorage.getLongEnergyStored();
            return switch (index) {
                case 0 -> (int) (stored & 0xFFFF);
                case 1 -> (int) ((stored >> 16) & 0xFFFF);
                case 2 -> (int) ((stored >> 32) & 0xFFFF);
                case 3 -> (int) ((stored >> 48) & 0xFFFF);
                case 4 -> chunkRange;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Each value is masked to 16 bits and replaces only its own 16-bit part. For example,
            // writing 1 to index 1 over a stored 4,464 gives 70,000. The range is clamped to
            // 3..10.
            long val = value & 0xFFFF;
            long current = energyStorage.getLongEnergyStored();
            switch (index) {
                case 0 -> energyStorage.setEnergy((current & ~0xFFFFL) | val);
                case 1 -> energyStorage.setEnergy((current & ~0xFFFF0000L) | (val << 16));
                case 2 -> energyStorage.setEnergy((current & ~0xFFFF00000000L) | (val << 32));
                case 3 -> energyStorage.setEnergy((current & ~0xFFFF000000000000L) | (val << 48));
                case 4 -> chunkRange = Math.max(3, Math.min(10, value));
            }
        }

        @Override
        public int m_6499_() {
            // Four energy parts plus the range make five slots.
            return 5;
        }
    };

    /**
     * Radius is in blocks, checked horizontally; capacity and the zero extraction limit are passed
     * straight to BigEnergyStorage.
     */
    public static final int DEFLECTION_RADIUS = 128;
    private static final long CAPACITY = 32_000_000L;
    private static final long MAX_RECEIVE = 4_000_000L;
    private static final long MAX_EXTRACT = 0L;

    public ContainerData getContainerData() {
        return dataAccess;
    }

    /**
     * Drops are tried on a copy of the salvage slots, so a failure leaves salvage untouched. Any
     * drop the trial cannot take aborts before energy is spent, and energy is charged only once
     * every drop fits.
     */
    public boolean capture(List<ItemStack> drops) {
        if (!hasCollectorUpgrade())
            return false;
        if (!canDeflectMeteor())
            return false;
        SimpleContainer trial = new SimpleContainer(27);

        for (int i = 0; i < 27; i++) {
            trial.m_6836_(i, salvage.m_8020_(i).m_41777_());
        }
        for (ItemStack drop : drops) {
            if (!trial.m_19173_(drop.m_41777_()).m_41619_())
                return false;
        }
        if (!consumeDeflectionEnergy())
            return false;
        // The trial stacks replace the real slots only after payment has succeeded.
        for (int i = 0; i < 27; i++) {
            salvage.m_6836_(i, trial.m_8020_(i));
        }
        m_6596_();
        return true;
    }

    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, CAPACITY, MAX_RECEIVE, MAX_EXTRACT);
    private LazyOptional<IEnergyStorage> lazyEnergyHandler = LazyOptional
            .of(() -> energyStorage);

    public OrbitalDeflectorEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ORBITAL_DEFLECTOR_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Created in onLoad. insertItem hands the stack back unchanged and isItemValid is false,
        // so automation can take salvage out but never put items in.
        this.salvageCapability = LazyOptional.of(() -> new InvWrapper(salvage) {
            @Override
            public ItemStack insertItem(int slot, ItemStack stack,
                    boolean simulate) {
                return stack;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return false;
            }
        });
        // Rebuilt here because invalidateCaps invalidates the previous optional.
        this.lazyEnergyHandler = LazyOptional.of(() -> energyStorage);
    }

    private LazyOptional<IItemHandler> salvageCapability = LazyOptional.empty();

    private final SimpleContainer salvage = new SimpleContainer(27) {
        // Both containers forward their m_6596_ to the entity's own m_6596_. m_6542_ checks that
        // this entity is still at its position and compares the player against the block centre
        // (+0.5 on each axis) with a limit of 64.
        @Override
        public void m_6596_() {
            super.m_6596_();
            OrbitalDeflectorEntity.this.m_6596_();
        }

        @Override
        public boolean m_6542_(Player player) {
            return !m_58901_() && f_58857_ != null && f_58857_.m_7702_(f_58858_) == OrbitalDeflectorEntity.this &&
                    player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                            f_58858_.m_123343_() + 0.5) <= 64;
        }
    };
    private final SimpleContainer upgrade = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            OrbitalDeflectorEntity.this.m_6596_();
        }

        @Override
        public boolean m_7013_(int slot, ItemStack stack) {
            return stack.m_150930_(ModItems.ORBITAL_DEFLECTOR_UPGRADE.get());
        }

        @Override
        public int m_6893_() {
            return 1;
        }

        @Override
        public boolean m_6542_(Player player) {
            return !m_58901_() && f_58857_ != null && f_58857_.m_7702_(f_58858_) == OrbitalDeflectorEntity.this &&
                    player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                            f_58858_.m_123343_() + 0.5) <= 64;
        }
    };

    /**
     * chunkRange is kept in 3..10 by every writer. forcedRange is 0 when no tickets are held;
     * otherwise it is the side length of the square currently ticketed.
     */
    private int chunkRange = 3;
    private int forcedRange = 0;

    public int getChunkRange() {
        return chunkRange;
    }

    public void setChunkRange(int range) {
        // Tickets for the old square go first; a later paid tick takes new ones at the new range,
        // because forcedRange is then 0.
        releaseChunk();
        this.chunkRange = Math.max(3, Math.min(10, range));
        m_6596_();
        if (f_58857_ instanceof ServerLevel server) {
            server.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public long getIdleCost() {
        // The cost grows with the cube of the range: range 3 costs 27,000 per call and range 10
        // costs 1,000,000.
        return 1000L * chunkRange * chunkRange * chunkRange;
    }

    // Adds or removes forced-chunk tickets for an n x n square of chunks centred on this block.
    private void tickets(int n, boolean add) {
        if (f_58857_ instanceof ServerLevel server) {
            ChunkPos center = new ChunkPos(f_58858_);
            // The bounds cover n chunks per axis. n=3 gives -1..1, and n=4 gives -2..1, so even
            // sizes reach one chunk further on the negative side.
            for (int x = -(n / 2); x < n - n / 2; x++) {
                for (int z = -(n / 2); z < n - n / 2; z++) {
                    ForgeChunkManager.forceChunk(server, "chaosmod", f_58858_,
                            center.f_45578_ + x, center.f_45579_ + z, add, true);
                }
            }
        }
    }

    public void updateChunkLoading() {
        updateChunkLoading(energyStorage.getLongEnergyStored() >= getIdleCost());
    }

    private void updateChunkLoading(boolean hasEnergy) {
        if (f_58857_ == null || f_58857_.f_46443_ || f_58857_ instanceof ServerLevel == false)
            return;
        // In any dimension other than Level.f_46428_, tickets are released and none are taken.
        if (f_58857_.m_46472_() != Level.f_46428_) {
            releaseChunk();
            return;
        }
        boolean shouldLoad = !m_58901_() && hasEnergy;
        if (shouldLoad) {
            // Tickets are renewed only when the range differs from the one ticketed, so steady
            // ticks do no ticket work.
            if (forcedRange != chunkRange) {
                releaseChunk();
                tickets(chunkRange, true);
                forcedRange = chunkRange;
            }
        } else if (forcedRange > 0) {
            releaseChunk();
        }
    }

    public void releaseChunk() {
        // Does nothing when no tickets are held; tickets are removed using forcedRange, the size
        // that was actually added.
        if (forcedRange > 0 && f_58857_ instanceof ServerLevel) {
            tickets(forcedRange, false);
            forcedRange = 0;
            m_6596_();
        }
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (m_58904_().f_46443_)
            return;

        // When MachineControl.tick refuses, chunks are released and nothing is charged.
        if (!MachineControl.tick(this)) {
            releaseChunk();
            return;
        }

        long idleCost = getIdleCost();
        boolean changed = false;

        // Chunks stay loaded only on ticks the idle cost is paid; a short balance or a failed
        // consumeInternal releases them.
        if (energyStorage.getLongEnergyStored() >= idleCost && energyStorage.consumeInternal(idleCost)) {
            changed = true;
            updateChunkLoading(true);
            MachineControl.worked(this);
        } else {
            releaseChunk();
        }

        if (changed) {
            m_155232_(level, pos, state);
        }

        if (changed && level instanceof ServerLevel serverLevel) {
            serverLevel.m_7260_(pos, state, state, 3);
        }
    }

    /**
     * At 250,000 per deflection, a full 32,000,000 store covers 128 deflections, ignoring idle
     * cost.
     */
    public static final long ENERGY_COST_PER_DEFLECTION = 250_000L;

    public boolean canDeflectMeteor() {
        return f_58857_ != null && !f_58857_.f_46443_ && MachineControl.tick(this)
                && energyStorage.getLongEnergyStored() >= ENERGY_COST_PER_DEFLECTION;
    }

    public boolean consumeDeflectionEnergy() {
        if (!canDeflectMeteor())
            return false;

        // canDeflectMeteor is checked again here, so direct callers cannot spend energy while the
        // machine is halted or short of energy.
        boolean consumed = energyStorage.consumeInternal(ENERGY_COST_PER_DEFLECTION);
        if (consumed) {
            m_6596_();
            if (f_58857_ instanceof ServerLevel serverLevel) {
                serverLevel.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            }
        }

        return consumed;
    }

    public boolean isImpactInsideRadius(BlockPos impactPos) {
        // Only x and z count. For example, dx 100 and dz 80 give 16,400, which exceeds 128² =
        // 16,384, so that impact is outside.
        long radiusSquared = (long) DEFLECTION_RADIUS * DEFLECTION_RADIUS;
        double dx = impactPos.m_123341_() - f_58858_.m_123341_();
        double dz = impactPos.m_123343_() - f_58858_.m_123343_();
        return (dx * dx + dz * dz) <= radiusSquared;
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap,
            @Nullable Direction side) {
        // Every capability is looked up raw, then passed through sideAccess with the requested
        // side.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap,
            @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return salvageCapability.cast();
        }
        if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergyHandler.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyEnergyHandler.invalidate();
        salvageCapability.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        tag.m_128365_("MeteorSalvage", salvage.m_7927_());
        tag.m_128365_("CollectorUpgrade", upgrade.m_7927_());
        tag.m_128365_("energyData", energyStorage.serializeNBT());
        tag.m_128405_("ChunkRange", chunkRange);
        tag.m_128405_("ForcedRange", forcedRange);
        super.m_183515_(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("MeteorSalvage")) {
            salvage.m_6211_();
            salvage.m_7797_(tag.m_128437_("MeteorSalvage", 10));
        }

        if (tag.m_128441_("CollectorUpgrade")) {
            upgrade.m_6211_();
            upgrade.m_7797_(tag.m_128437_("CollectorUpgrade", 10));
        }
        if (tag.m_128441_("ChunkRange")) {
            // Loaded ranges are clamped to 3..10, the same as the setters.
            chunkRange = Math.max(3, Math.min(10, tag.m_128451_("ChunkRange")));
        }
        // forcedRange is taken from the tag only when f_46443_ is set. Otherwise it resets to 0,
        // so the next paid tick sees a mismatch and takes tickets anew.
        if (f_58857_ != null && f_58857_.f_46443_) {
            if (tag.m_128441_("ForcedRange")) {
                forcedRange = tag.m_128451_("ForcedRange");
            }
        } else {
            forcedRange = 0;
        }
        // An "energy" key is read only when "energyData" is absent.
        if (tag.m_128441_("energyData")) {
            energyStorage.deserializeNBT(tag.m_128423_("energyData"));
        } else if (tag.m_128441_("energy")) {
            energyStorage.deserializeNBT(tag.m_128423_("energy"));
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return (Packet<ClientGamePacketListener>) ClientboundBlockEntityDataPacket
                .m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net,
            ClientboundBlockEntityDataPacket pkt) {
        // Packets without a tag are ignored; otherwise the tag is applied through the same loader
        // used for saved data.
        if (pkt.m_131708_() != null) {
            m_142466_(pkt.m_131708_());
        }
    }

    @Override
    public void setClientEnergy(long energy) {
        // Both setters write the stored value straight into the storage.
        energyStorage.setEnergy(energy);
    }

    public void setEnergyFromItem(long amount) {
        energyStorage.setEnergy(amount);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }
}
