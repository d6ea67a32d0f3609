/*
 * A client-to-server request to cycle the mode of one side of a chaosmod machine on a given
 * channel. It then replies with the block entity's SideChannels data in a SideConfigStatePacket.
 * The handler drops the request unless there is a sender, channel lies between -1 and 1, the
 * player, distance and world checks pass, a block entity exists there, and its type is registered
 * under the chaosmod namespace.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public record MachineConfigPacket(BlockPos pos, Direction direction, int channel) {
	/**
	 * Uses channel 0 when no channel is given.
	 */
	public MachineConfigPacket(BlockPos pos, Direction direction) {
		this(pos, direction, 0);
	}

	public MachineConfigPacket(FriendlyByteBuf buf) {
		this(buf.m_130135_(), buf.m_130066_(Direction.class), buf.readInt());
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130064_(pos);
		buf.m_130068_(direction);
		buf.writeInt(channel);
	}

	public void handle(Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		ServerPlayer player = context.getSender();

		// The distance check uses the block's coordinates, each offset by 0.5, and rejects values
		// above 64.0. Any failed check returns before the block entity is read.
		if (player == null || player.m_5833_() || channel < -1 || channel > 1
				|| player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) > 64.0D
				|| !player.m_284548_().m_46805_(pos)) {
			return;
		}

		BlockEntity be = player.m_284548_().m_7702_(pos);
		if (be == null || !player.m_36326_() || !player.m_284548_().m_7966_(player, pos)) {
			return;
		}

		ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_());
		// A block entity type with no registry key is rejected along with types from any other
		// namespace.
		if (id == null || !id.m_135827_().equals("chaosmod")) {
			return;
		}

		// A channel of -1 only requests the current state without changing it
		if (channel >= 0) {
			// Stores the mode that follows the current one for this channel and side, then makes
			// the two world calls using the block's state.
			MachineSideAccess.set(be, channel, direction,
					MachineSideAccess.mode(be, channel, direction).getNext());
			player.m_284548_().m_7260_(pos, be.m_58900_(), be.m_58900_(), 3);
			player.m_284548_().m_46672_(pos, be.m_58900_().m_60734_());
		}

		// The reply is sent whether or not a mode changed, so the client's SideChannels data is
		// refreshed either way.
		ModMessages.sendToPlayer(new SideConfigStatePacket(pos,
				be.getPersistentData().m_128469_("SideChannels").m_6426_()), player);

		context.setPacketHandled(true);
	}
}
