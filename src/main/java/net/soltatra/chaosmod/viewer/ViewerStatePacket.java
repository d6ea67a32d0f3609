/*
 * Carries a viewer position and its NBT state snapshot to the client; the buffer constructor reads
 * the fields in the same order that toBytes writes them. handle passes a non-null state to
 * ViewerClientState.apply on the client side only and always reports the packet as handled.
 */
package net.soltatra.chaosmod.viewer;

import java.util.function.Supplier;

import net.soltatra.chaosmod.viewer.client.ViewerClientState;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ViewerStatePacket(BlockPos viewer, CompoundTag state) {
  public ViewerStatePacket(FriendlyByteBuf buf) { this(buf.m_130135_(), buf.m_130260_()); }
  public void toBytes(FriendlyByteBuf buf) { buf.m_130064_(viewer); buf.m_130079_(state); }
  public boolean handle(Supplier<NetworkEvent.Context> context) { if (state != null) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ViewerClientState.apply(viewer, state)); return true; }
}
