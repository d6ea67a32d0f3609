/*
 * Container menu for the interface. Slot 0 is the reservoir, added only when an entity is present,
 * followed by 27 main inventory slots and 9 hotbar slots. On the client, the constructor reads the
 * block position from the buffer and looks up the entity. Shift-clicking moves stacks between the
 * reservoir and the player's slots.
 */
package net.soltatra.chaosmod.compression;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class GravitationalStorageInterfaceMenu extends AbstractContainerMenu {
    public final GravitationalStorageInterfaceEntity entity;

    public GravitationalStorageInterfaceMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        // Client-side constructor; the server sends the block position in extraData.
        this(id, inv, (GravitationalStorageInterfaceEntity) inv.player.level().getBlockEntity(extraData.readBlockPos()));
    }

    public GravitationalStorageInterfaceMenu(int id, Inventory inv, GravitationalStorageInterfaceEntity entity) {
        super(CompressionContent.INTERFACE_MENU.get(), id);
        this.entity = entity;

        if (entity != null) {
            // Applies the same compressed-matter rule as the reservoir handler's isItemValid.
            this.addSlot(new SlotItemHandler(entity.getReservoir(), 0, 80, 42) {
                @Override
                public boolean mayPlace(@NotNull ItemStack stack) {
                    return CompressedMatterItem.isCompressedMatter(stack);
                }
            });
        }

        int startX = 8;
        int startY = 84;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // The offset of 9 maps onto main inventory indexes 9..35; the hotbar, indexes
                // 0..8, sits 58 pixels lower.
                this.addSlot(new Slot(inv, col + row * 9 + 9, startX + col * 18, startY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(inv, col, startX + col * 18, startY + 58));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is the squared distance of 8 blocks from the block's centre.
        return entity != null && !entity.isRemoved() && player.distanceToSqr(entity.getBlockPos().getX() + 0.5, entity.getBlockPos().getY() + 0.5, entity.getBlockPos().getZ() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemstack = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemstack = stackInSlot.copy();
            if (index == 0) {
                // The reservoir stack goes to the player's slots, searched from the end, so the
                // hotbar is filled first.
                if (!this.moveItemStackTo(stackInSlot, 1, this.slots.size(), true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // Only compressed matter can move into slot 0; other items stay where they are.
                if (!CompressedMatterItem.isCompressedMatter(stackInSlot)) return ItemStack.EMPTY;
                if (!this.moveItemStackTo(stackInSlot, 0, 1, false)) {
                    return ItemStack.EMPTY;
                }
            }
            // An emptied source slot is cleared; otherwise it is marked changed so the partial
            // move syncs.
            if (stackInSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return itemstack;
    }
}
