/*
 * A server-to-client reply that overwrites a block entity's client-side SideChannels tag with the
 * received compound. When the open flag is set, it also opens a SideConfigScreen for that block
 * entity. The two-argument constructor sets open to false, so only an explicit true opens the
 * screen.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.screen.SideConfigScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record SideConfigStatePacket(BlockPos pos, CompoundTag settings, boolean open) {
	public SideConfigStatePacket(BlockPos pos, CompoundTag settings) {
		this(pos, settings, false);
	}

	public SideConfigStatePacket(FriendlyByteBuf buf) {
		this(buf.m_130135_(), buf.m_130260_(), buf.readBoolean());
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130064_(pos);
		buf.m_130079_(settings);
		buf.writeBoolean(open);
	}

	public void handle(Supplier<NetworkEvent.Context> ctx) {
		Client.accept(this);
		ctx.get().setPacketHandled(true);
	}

	private static class Client {
		static void accept(SideConfigStatePacket pkt) {
			Minecraft mc = Minecraft.m_91087_();
			ClientLevel level = mc.f_91073_;
			// Nothing is stored if there is no client world, the settings are null, or no block
			// entity exists at the position.
			if (level == null || pkt.settings == null) return;
			BlockEntity be = level.m_7702_(pkt.pos);
			if (be == null) return;
			be.getPersistentData().m_128365_("SideChannels", pkt.settings);
			if (pkt.open) {
				mc.m_91152_(new SideConfigScreen(be, null));
			}
		}
	}
}
