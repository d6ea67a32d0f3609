/*
 * Carries a player's augment compound from server to client and replaces the client copy with it.
 */
package net.soltatra.chaosmod.augmentation;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Handling is queued on the main thread and runs only on the client. Every existing key is removed
 * before the merge so augments missing from the packet do not linger, and the key set is copied
 * first so removal does not change the set being iterated.
 */
public record AugmentSync(CompoundTag levels) { public AugmentSync(FriendlyByteBuf b) { this(b.m_130260_()); } public void toBytes(FriendlyByteBuf b) { b.m_130079_(levels); } public void handle(Supplier<NetworkEvent.Context> c) { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Client.receive(levels))); c.get().setPacketHandled(true); } private static class Client { static void receive(CompoundTag n) { var p = Minecraft.m_91087_().f_91074_; if (p == null || n == null) return; CompoundTag dest = AugmentData.data(p); for (String key : Set.copyOf(dest.m_128431_())) dest.m_128473_(key); dest.m_128391_(n); } } }
