/*
 * Client request carrying a Viewer position, an action string bounded by 32 and a tag. The buffer
 * constructor reads the fields in the same order toBytes writes them. On the server, handle picks
 * the level named by the tag's ViewerDimension entry, or else the sender's own level. It forwards
 * the action only if that position is loaded and holds a ViewerEntity.
 */
package net.soltatra.chaosmod.viewer;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client request for an action on a loaded Viewer; the server resolves the viewer's dimension and position. */
public record ViewerActionPacket(BlockPos viewer, String action, CompoundTag data) {
    public ViewerActionPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130135_(), buffer.m_130136_(32), buffer.m_130260_());
    }
    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130064_(viewer);
        buffer.m_130072_(action, 32);
        buffer.m_130079_(data);
    }
    public boolean handle(Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // Every path returns true, including this early exit when there is no sender or no tag.
        if (player == null || data == null) return true;
        ResourceLocation source = data.m_128441_("ViewerDimension") ? ResourceLocation.m_135820_(data.m_128461_("ViewerDimension")) : null;
        // Without a ViewerDimension entry, the sender's current dimension is used.
        if (source == null) source = player.m_9236_().m_46472_().m_135782_();
        ServerLevel level = player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, source));
        // An unknown dimension gives a null level, and the request is dropped without a reply.
        if (level != null && level.m_46805_(viewer) && level.m_7702_(viewer) instanceof ViewerEntity machine) {
            machine.action(player, action, data);
        }
        return true;
    }
}
