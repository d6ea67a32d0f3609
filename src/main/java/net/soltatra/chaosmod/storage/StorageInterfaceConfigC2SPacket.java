/*
 * Lets the Storage Interface screen change one setting on the server's block entity per packet.
 * toBytes and the buffer constructor carry four fields in a fixed order. handle defers the change
 * to enqueueWork, then applies it only if the sender still has the matching menu open.
 */
package net.soltatra.chaosmod.storage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server configuration changes sent from the Storage Interface screen.
 */
public class StorageInterfaceConfigC2SPacket {
    /**
     * The meaning of value depends on the action: a priority delta for ADJUST_PRIORITY, a filter
     * index for SET_FILTER_SLOT, a channel for SET_CHANNEL, and ignored otherwise.
     */
    public enum Action {
        CYCLE_MODE, TOGGLE_WHITELIST, ADJUST_PRIORITY, SET_FILTER_SLOT, TOGGLE_ROLE, SET_CHANNEL
    }

    private final int containerId;
    private final Action action;
    private final int value;
    private final ItemStack stack;

    public StorageInterfaceConfigC2SPacket(int containerId, Action action, int value, ItemStack stack) {
        this.containerId = containerId;
        this.action = action;
        this.value = value;
        // A null stack is replaced with f_41583_, so toBytes never has a null stack to write.
        this.stack = stack == null ? ItemStack.f_41583_ : stack;
    }

    /**
     * Fields are read in exactly the order toBytes writes them, so changing either method means
     * changing the other.
     */
    public StorageInterfaceConfigC2SPacket(FriendlyByteBuf buf) {
        this.containerId = buf.readInt();
        this.action = buf.m_130066_(Action.class);
        this.value = buf.readInt();
        this.stack = buf.m_130267_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(containerId);
        buf.m_130068_(action);
        buf.writeInt(value);
        buf.m_130055_(stack);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            AbstractContainerMenu openMenu = player.f_36096_;
            if (!(openMenu instanceof StorageInterfaceMenu menu)) return;
            // A packet whose containerId no longer equals the open menu's f_38840_ is dropped, as
            // is one for a menu with no block entity.
            if (menu.f_38840_ != containerId || menu.blockEntity == null) return;

            switch (action) {
                case CYCLE_MODE -> menu.blockEntity.setMode(menu.blockEntity.getMode().next());
                case TOGGLE_WHITELIST -> menu.blockEntity.setWhitelist(!menu.blockEntity.isWhitelist());
                // The value is added with no bound here; the screen only ever sends -1 or +1.
                case ADJUST_PRIORITY -> menu.blockEntity.setPriority(menu.blockEntity.getPriority() + value);
                case SET_FILTER_SLOT -> {
                    // Only indices 0 to 8 are accepted, one per filter slot, and anything else is
                    // silently ignored.
                    if (value >= 0 && value < 9) {
                        menu.blockEntity.getFilterSlots().setStackInSlot(value, stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
                    }
                }
                case TOGGLE_ROLE -> {
                    // Any role other than TRANSMITTER becomes TRANSMITTER, so a toggle never needs
                    // a value.
                    StorageInterfaceEntity.Role next = menu.blockEntity.getRole() == StorageInterfaceEntity.Role.TRANSMITTER
                            ? StorageInterfaceEntity.Role.RECEIVER : StorageInterfaceEntity.Role.TRANSMITTER;
                    menu.blockEntity.setRole(next, player.m_20148_());
                }
                // The channel is passed through unclamped, and the sender's m_20148_ goes along
                // with it.
                case SET_CHANNEL -> menu.blockEntity.setChannel(value, player.m_20148_());
            }
        });
        return true;
    }
}
