/*
 * Tells the client whether the player is currently in a reality and, if so, sends that reality's
 * id, profile, tier, sun and moon counts, core type and sky type. The handler queues work on the
 * main client thread. That work clears CurrentRealityClientData when inReality is false and
 * otherwise sets all seven values. toBytes and the buffer constructor must keep the same field
 * order.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.client.reality.CurrentRealityClientData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The wire layout is one boolean followed by seven ints: realityId, profile, tier, sunCount,
 * moonCount, coreType, then skyType.
 */
public class SyncCurrentRealityS2CPacket {
    /**
     * When this is false, the seven ints are still written and read, but the handler ignores them
     * and only clears the client data.
     */
    private final boolean inReality;
    private final int realityId;
    private final int profile;
    private final int tier;
    private final int sunCount;
    private final int moonCount;
    private final int coreType;
    private final int skyType;

    public SyncCurrentRealityS2CPacket(boolean inReality, int realityId, int profile, int tier, int sunCount, int moonCount, int coreType, int skyType) {
        this.inReality = inReality;
        this.realityId = realityId;
        this.profile = profile;
        this.tier = tier;
        this.sunCount = sunCount;
        this.moonCount = moonCount;
        this.coreType = coreType;
        this.skyType = skyType;
    }

    public SyncCurrentRealityS2CPacket(FriendlyByteBuf buf) {
        this.inReality = buf.readBoolean();
        this.realityId = buf.readInt();
        this.profile = buf.readInt();
        this.tier = buf.readInt();
        this.sunCount = buf.readInt();
        this.moonCount = buf.readInt();
        this.coreType = buf.readInt();
        this.skyType = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(inReality);
        buf.writeInt(realityId);
        buf.writeInt(profile);
        buf.writeInt(tier);
        buf.writeInt(sunCount);
        buf.writeInt(moonCount);
        buf.writeInt(coreType);
        buf.writeInt(skyType);
    }

    /**
     * Returns true right after queuing. The queued work runs later, so the client data changes
     * only after this method has returned.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            if (!inReality) {
                CurrentRealityClientData.clear();
            } else {
                CurrentRealityClientData.set(realityId, profile, tier, sunCount, moonCount, coreType, skyType);
            }
        });
        return true;
    }
}
