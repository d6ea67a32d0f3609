/*
 * Sends an item icon and a route of block positions in a given dimension to the client. The client
 * adds an animation along that route through TransportItemAnimations, but only if its current
 * world is in that dimension. The route is written as a count followed by each position in turn.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.soltatra.chaosmod.client.TransportItemAnimations;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record TransportItemS2CPacket(ResourceLocation dimension, List<BlockPos> route, ItemStack icon) {

    public TransportItemS2CPacket(FriendlyByteBuf buf) {
        this(buf.m_130281_(), readRoute(buf), buf.m_130267_());
    }

    private static List<BlockPos> readRoute(FriendlyByteBuf buf) {
        int size = buf.m_130242_();

        // The count must be from 2 to 128 inclusive. For example, a count of 1 or 129 throws
        // before any position is read, so decoding fails.
        if (size < 2 || size > 128) {
            throw new IllegalArgumentException("Invalid transport route size");
        }

        ArrayList<BlockPos> route = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            route.add(buf.m_130135_());
        }

        // List.copyOf returns an unmodifiable list, so the record's route cannot be changed after
        // decoding.
        return List.copyOf(route);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130085_(dimension);
        buf.m_130130_(route.size());

        for (BlockPos pos : route) {
            buf.m_130064_(pos);
        }
        buf.m_130055_(icon);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        ClientHandler.accept(this);
        return true;
    }

    private static final class ClientHandler {
        private static void accept(TransportItemS2CPacket packet) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null || !level.m_46472_().m_135782_().equals(packet.dimension())) {
                return;
            }
            TransportItemAnimations.add(packet.route(), packet.icon());
        }
    }
}
