/*
 * Serves both sides of the reactor controller screen: the menu holds the player's 36 inventory
 * slots, mirrors the controller's int data to the client and routes button ids to the controller.
 * Both public constructors go through the private one. The client side gets the position from the
 * open packet and an empty 87-entry array that synced values fill. Wide values are split twice:
 * each int travels as two 16-bit slots, and 64-bit figures are read from pairs of ints.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class NovaReactorMenu extends AbstractContainerMenu {
    /**
     * Null when the position holds no controller entity; button handling and the server-side
     * validity check then refuse.
     */
    public final NovaReactorControllerEntity blockEntity;
    private final Level level;
    private final ContainerData data;
    private final BlockPos position;

    private record Target(BlockPos position, BlockEntity entity) {
    }

    /**
     * Reads the position the server wrote into the open packet and looks up whatever block entity
     * the client's level has there, which may be null or of another type.
     */
    private static Target readTarget(Inventory inventory, FriendlyByteBuf buffer) {
        BlockPos position = buffer.m_130135_();
        return new Target(position, inventory.f_35978_.m_9236_().m_7702_(position));
    }
    public NovaReactorMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        this(pContainerId, inv, readTarget(inv, extraData),
                new SimpleContainerData(87));
    }

    public NovaReactorMenu(int pContainerId, Inventory inv, BlockEntity entity, ContainerData data) {
        // A null entity falls back to the origin position, so validity is then judged at that
        // position.
        this(pContainerId, inv, new Target(entity == null ? BlockPos.f_121853_ : entity.m_58899_(), entity), data);
    }

    private NovaReactorMenu(int pContainerId, Inventory inv, Target target, ContainerData data) {
        super(ModMenuTypes.NOVA_REACTOR_MENU.get(), pContainerId);
        this.blockEntity = target.entity() instanceof NovaReactorControllerEntity reactor ? reactor : null;
        this.position = target.position();
        this.level = inv.f_35978_.m_9236_();
        this.data = data;
        // Inventory rows are added before the hotbar, giving menu slots 0-26 for the main
        // inventory and 27-35 for the hotbar; the shift-click ranges rely on this order.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);
        // Each 32-bit value is synced as two 16-bit halves.
        for (int i = 0; i < data.m_6499_(); i++) {
            int index = i;
            for (int part = 0; part < 2; part++) {
                int shift = part * 16;
                // Registers two data slots per entry, low half first, so 174 for the client's 87
                // entries.
                this.m_38895_(new DataSlot() {
                    @Override
                    public int m_6501_() {
                        return (data.m_6413_(index) >>> shift) & 0xffff;
                    }

                    @Override
                    public void m_6422_(int value) {
                        // Clears only this half and ors in the new 16 bits, keeping the other half
                        // already received; setting the high half to 0x0001 on 0x0000ABCD gives
                        // 0x0001ABCD.
                        data.m_8050_(index, (data.m_6413_(index) & ~(0xffff << shift)) | ((value & 0xffff) << shift));
                    }
                });
            }
        }
    }

    /**
     * Index 0 holds the low int and index 1 the high; masking the low int stops sign extension, so
     * a low of -1 with a high of 0 gives 4294967295.
     */
    public long getEnergyStored() { return (long) data.m_6413_(0) & 0xffffffffL | ((long) data.m_6413_(1) << 32); }
    public long getMaxEnergyStored() { return (long) data.m_6413_(2) & 0xffffffffL | ((long) data.m_6413_(3) << 32); }
    public boolean isActive() { return data.m_6413_(4) == 1; }
    public long getInternalFuel() { return largeMetric(2); }
    public long getMaxInternalFuel() { return largeMetric(3); }
    public int getCoreHeat() { return data.m_6413_(7); }
    public int getCasingHeat() { return data.m_6413_(8); }
    public long getGenerationRate() { return largeMetric(0); }
    public long getFuelConsumptionRate() { return largeMetric(8); }
    public long getInternalWaste() { return largeMetric(6); }
    public long getMaxInternalWaste() { return largeMetric(7); }
    public long getInternalCoolant() { return largeMetric(4); }
    public long getMaxInternalCoolant() { return largeMetric(5); }
    public long getCoolantConsumptionRate() { return largeMetric(9); }
    public int getReactorSize() { return data.m_6413_(16); }
    public boolean isAssembled() { return data.m_6413_(17) == 1; }
    public long getMaximumGeneration() { return largeMetric(1); }

    // 64-bit metrics are stored as low/high int pairs starting at index 49.
    public long largeMetric(int index) {
        // Index 9 maps to ints 67 and 68; with 87 entries, index 19 and up would reach past the
        // array and negative indexes land below 49, so both return 0.
        int base = 33 + 16 + index * 2;
        return base >= 49 && base + 1 < data.m_6499_()
                ? (long) data.m_6413_(base) & 0xffffffffL | ((long) data.m_6413_(base + 1) << 32)
                : 0L;
    }
    public int getConfiguredPower() { return data.m_6413_(19); }
    public int getEffectivePower() { return data.m_6413_(20); }
    public int getThermalEfficiency() { return data.m_6413_(21); }
    public int metric(int index) { return index >= 0 && index < data.m_6499_() ? data.m_6413_(index) : 0; }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only the server acts on buttons, and only for a live controller and a player who still
        // passes the validity check and both player checks.
        if (blockEntity == null || !m_6875_(player) || level.f_46443_
                || player.m_5833_() || !player.m_36326_()) return false;
        // Ids 0 and 1 step configured power down or up by 5, and 5 and 6 step the scram threshold
        // by 1000; ids 3 and 7 return the controller's own result, unknown ids return false, and
        // the other handled ids return true.
        switch (id) {
            case 0, 1 -> blockEntity.setConfiguredPower(blockEntity.getConfiguredPower() + (id == 0 ? -5 : 5));
            case 2 -> blockEntity.scram();
            case 3 -> { return blockEntity.resetScram(); }
            case 4 -> blockEntity.setAutoScram(!blockEntity.isAutoScram());
            case 5, 6 -> blockEntity.setScramThreshold(blockEntity.getScramThreshold() + (id == 5 ? -1000 : 1000));
            case 7 -> { return blockEntity.requestToggle(player); }
            case 8 -> blockEntity.setExternalWaste(!blockEntity.isExternalWaste());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Fails if the position is unloaded, no longer holds the controller block, or the player's
        // squared distance to the block centre exceeds 64, that is more than 8 blocks.
        if (!level.m_46805_(position)
                || !level.m_8055_(position).m_60713_(ModBlocks.NOVA_REACTOR_CONTROLLER.get())
                || player.m_20275_(position.m_123341_() + 0.5D, position.m_123342_() + 0.5D, position.m_123343_() + 0.5D) > 64.0D)
            return false;
        // Past those checks the client always stays open, while the server also needs the same
        // entity instance still at the position, so a replaced block entity closes the menu.
        return level.f_46443_
                || blockEntity != null
                && level.m_7702_(position) == blockEntity
                && player.m_142265_(level, position);
    }
    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Container indexes 9-35 are the player's main inventory, laid out in rows 18
                // pixels apart starting at y 184.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 184 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            // Container indexes 0-8 are the hotbar, drawn in one row at y 242.
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 242));
        }
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int pIndex) {
        if (pIndex < 0 || pIndex >= this.f_38839_.size()) return ItemStack.f_41583_;
        Slot sourceSlot = this.f_38839_.get(pIndex);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;
        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();
        // Main inventory slots merge into the hotbar and hotbar slots into the main inventory; no
        // other slots exist, so any other index yields empty, as does a merge that moved nothing.
        if (pIndex < 27) {
            if (!this.m_38903_(sourceStack, 27, 36, false)) return ItemStack.f_41583_;
        } else if (pIndex < 36) {
            if (!this.m_38903_(sourceStack, 0, 27, false)) return ItemStack.f_41583_;
        } else return ItemStack.f_41583_;
        // An emptied slot is cleared, otherwise it is marked changed; the take callback then runs
        // and the copy taken before the move is returned.
        if (sourceStack.m_41613_() == 0) sourceSlot.m_5852_(ItemStack.f_41583_);
        else sourceSlot.m_6654_();
        sourceSlot.m_142406_(playerIn, sourceStack);
        return copyOfSourceStack;
    }
}
