/*
 * Carries one chest-screen action from client to server. `toBytes` and the buffer constructor must
 * keep the same field order. On arrival, `handle` defers to the server thread and passes the
 * action to the sender's open `DimensionalChestMenu` only when its container id matches.
 */
package net.soltatra.chaosmod.storage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class DimensionalChestActionC2SPacket {
    public enum ActionType {
        EXTRACT_ENTRY, INSERT_CARRIED, SET_PAGE, SET_SEARCH, CYCLE_SORT
    }

    private final int containerId;
    private final ActionType type;
    private final int index;
    private final int button;
    private final boolean shift;
    private final String text;

    public DimensionalChestActionC2SPacket(int containerId, ActionType type, int index, int button, boolean shift, String text) {
        this.containerId = containerId;
        this.type = type;
        this.index = index;
        this.button = button;
        this.shift = shift;
        // Null text becomes empty, so encoding never gets a null string.
        this.text = text == null ? "" : text;
    }

    public DimensionalChestActionC2SPacket(FriendlyByteBuf buf) {
        this.containerId = buf.readInt();
        // The action is read back by its enum position, so reordering `ActionType` changes the
        // meaning of sent values.
        this.type = buf.m_130066_(ActionType.class);
        this.index = buf.readInt();
        this.button = buf.readInt();
        this.shift = buf.readBoolean();
        // The text is limited to 64 characters, the same bound `toBytes` writes with.
        this.text = buf.m_130136_(64);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(containerId);
        buf.m_130068_(type);
        buf.writeInt(index);
        buf.writeInt(button);
        buf.writeBoolean(shift);
        buf.m_130072_(text, 64);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The work is queued to run on the main server thread rather than the network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player != null) {
                AbstractContainerMenu container = player.f_36096_;
                // Actions aimed at a menu that has since closed or changed are dropped.
                if (container instanceof DimensionalChestMenu menu && menu.f_38840_ == containerId) {
                    menu.handleClientAction(player, type, index, button, shift, text);
                }
            }
        });
        return true;
    }
}
