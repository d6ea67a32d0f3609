/*
 * Builds the container screen for the Zenith Accelerator input block: 27 inventory slots, then 9
 * hotbar slots, then one machine slot from the block entity's item handler. It exposes 21 synced
 * integer values through read-only getters. The server side reads these values live from the block
 * entity's displayData, while the client keeps its own 21-value copy. Button id 0 turns the
 * machine's operation on or off, and shift-style moves pass items between the player slots and the
 * machine slot.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;

public class ZenithAcceleratorMenu extends AbstractContainerMenu {
    public final ZenithAcceleratorInputEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    /**
     * Client-side constructor: it finds the block entity in the player's level from a value read
     * out of extraData. It uses a fresh SimpleContainerData of 21, which the server's values then
     * fill.
     */
    public ZenithAcceleratorMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(21));
    }

    /**
     * Server-side constructor: it fails with a cast exception unless the entity is a
     * ZenithAcceleratorInputEntity, because its displayData is used directly.
     */
    public ZenithAcceleratorMenu(int pContainerId, Inventory inv, BlockEntity entity) {
        this(pContainerId, inv, entity, ((ZenithAcceleratorInputEntity)entity).displayData);
    }

    private ZenithAcceleratorMenu(int pContainerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.ZENITH_ACCELERATOR_MENU.get(), pContainerId);
        m_38886_(data, 21);
        this.data = data;
        m_38884_(data);
        blockEntity = ((ZenithAcceleratorInputEntity) entity);
        level = inv.f_35978_.m_9236_();

        this.addPlayerInventory(inv);
        this.addPlayerHotbar(inv);

        // If the block entity offers no item handler, no machine slot is added. Index 36 would
        // then be missing, so moves with pIndex below 36 would try an empty range.
        this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(iItemHandler -> {
            // Hittbox for the panel in the Center-Left
            this.m_38897_(new SlotItemHandler(iItemHandler, 0, 40, 69) {
                @Override
                public boolean m_8010_(Player player) {
                    return ZenithAcceleratorMenu.this.getMachineState() < 2;
                }
            });
        });
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int pIndex) {
        Slot sourceSlot = f_38839_.get(pIndex);
        if (sourceSlot == null || !sourceSlot.m_6657_() || !sourceSlot.m_8010_(playerIn)) return ItemStack.f_41583_;
        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();

        // Indices 0 to 35 are the player slots made first, and they move only into the machine
        // slot (36). Index 36 moves back into slots 0 to 35, and any other index moves nothing.
        if (pIndex < 36) {
            if (!this.m_38903_(sourceStack, 36, 37, false)) return ItemStack.f_41583_;
        } else if (pIndex == 36) {
            if (!this.m_38903_(sourceStack, 0, 36, false)) return ItemStack.f_41583_;
        }
        else {
            return ItemStack.f_41583_;
        }

        // A stack fully merged away leaves an empty slot. A partly moved stack keeps its remainder
        // and the slot is marked as changed.
        if (sourceStack.m_41613_() == 0) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }
        sourceSlot.m_142406_(playerIn, sourceStack);
        return copyOfSourceStack;
    }

    public int metric(int index) { return data.m_6413_(index); }
    public boolean operationEnabled() { return data.m_6413_(12) != 0; }
    /**
     * Slot 17 holds the low 16 bits and slot 18 the high 16 bits; for example, 0x1234 and 0x0001
     * give 0x11234, which is 70196.
     */
    public int actualConsumption() { return (data.m_6413_(17) & 0xFFFF) | ((data.m_6413_(18) & 0xFFFF) << 16); }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (level.f_46443_ || !m_6875_(player) || id != 0) return false;
        // Turning operation back on is refused while the machine still runs after being switched
        // off. Turning it off is always allowed.
        if (!blockEntity.operationEnabled() && blockEntity.isRunning()) return false;
        blockEntity.setOperationEnabled(!blockEntity.operationEnabled());
        return true;
    }
    public int getMachineState() { return data.m_6413_(0); }
    public int getStructureError() { return data.m_6413_(1); }
    /**
     * Part i is shifted left by 16 times i; for example, slot 8 set to 0 and slot 9 set to 1 give
     * 65536.
     */
    public long getEnergyStored() {
        long value = 0L;
        // Energy is synced as four 16-bit parts in data slots 8 to 11.
        for (int i = 0; i < 4; i++) value |= ((long) data.m_6413_(8 + i) & 0xFFFFL) << (i * 16);
        return value;
    }
    /**
     * This is a fixed value on the menu side and is not read from the synced data.
     */
    public long getEnergyCapacity() { return 512_000_000L; }
    public int getEnergyPercent() { return data.m_6413_(3); }
    public boolean needsEnergy() { return data.m_6413_(4) != 0; }
    public int getSpeedPercent() { return data.m_6413_(2); }
    public boolean needsMaterial() { return data.m_6413_(5) != 0; }
    public int getCollisionYield() { return data.m_6413_(6); }
    public boolean releasing() { return data.m_6413_(7) != 0; }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return m_38889_(ContainerLevelAccess.m_39289_(level,blockEntity.m_58899_()),
                pPlayer, ModBlocks.ZENITH_ACCELERATOR_INPUT.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; i++) {
            for (int l = 0; l < 9; l++) {
                // Inventory index l plus 9 times i plus 9 skips the 9 hotbar indices. For example,
                // row 1, column 2 is index 20, drawn at x 105 and y 172.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 69 + l * 18, 84 + i * 18 + 70));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; i++) {
            // Hotbar indices 0 to 8 sit 58 pixels below the first inventory row, at y 212.
            this.m_38897_(new Slot(playerInventory, i, 69 + i * 18, 142 + 70));
        }
    }

}
