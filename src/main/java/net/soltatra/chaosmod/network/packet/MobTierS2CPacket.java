/*
 * Copies a mob's ChaosModTier string from its server-side persistent data to the matching client
 * entity. The packet carries the entity's numeric id, its UUID and the tier. The buffer
 * constructor reads these back in the order toBytes writes them, with 16 passed as the limit to
 * both the string write and the string read.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record MobTierS2CPacket(int entityId, UUID uuid, String tier) {

    public MobTierS2CPacket(Entity entity) {
        this(entity.m_19879_(), entity.m_20148_(), entity.getPersistentData().m_128461_("ChaosModTier"));
    }

    public MobTierS2CPacket(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130259_(), buffer.m_130136_(16));
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(this.entityId);
        buffer.m_130077_(this.uuid);
        buffer.m_130072_(this.tier, 16);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        ClientHandler.apply(this);
        return true;
    }

    private static final class ClientHandler {
        private static void apply(MobTierS2CPacket packet) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null) {
                return;
            }

            Entity entity = level.m_6815_(packet.entityId());
            // An entity found at the id is updated only when its UUID also matches, so an id now
            // held by a different entity is skipped.
            if (entity == null || !entity.m_20148_().equals(packet.uuid())) {
                return;
            }

            entity.getPersistentData().m_128359_("ChaosModTier", packet.tier());
        }
    }
}
