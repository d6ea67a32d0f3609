/*
 * Builds one Forge SimpleChannel named chaosmod:messages and registers each network message on it
 * with a numeric id, a direction, a decoder, an encoder and a handler. The static send helpers
 * further down all go through the channel that register() stores. Ids come from a counter in
 * registration order, so client and server must run register() with the same list in the same
 * order. register() must also run before any helper is called, because the channel field stays
 * null until it does. Both sides accept a peer only when its protocol string is exactly equal.
 */
package net.soltatra.chaosmod.network;

import net.soltatra.chaosmod.augmentation.AugmentSync;
import net.soltatra.chaosmod.chaosforge.ForgeStatePacket;
import net.soltatra.chaosmod.compression.CompressionStatePacket;
import net.soltatra.chaosmod.devourer.DevourerStatePacket;
import net.soltatra.chaosmod.horizon.HorizonStatePacket;
import net.soltatra.chaosmod.industrial.IndustrialProfileRenameC2S;
import net.soltatra.chaosmod.inversion.InversionStatePacket;
import net.soltatra.chaosmod.machine.MachinePanelPacket;
import net.soltatra.chaosmod.machine.MachinePanelStatePacket;
import net.soltatra.chaosmod.network.packet.ChaosShieldC2SPacket;
import net.soltatra.chaosmod.network.packet.CompressedCraftingTransferC2S;
import net.soltatra.chaosmod.network.packet.DeleteGatewayRealityC2SPacket;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.soltatra.chaosmod.network.packet.GatewayPreferencesS2C;
import net.soltatra.chaosmod.network.packet.GatewayProgressS2CPacket;
import net.soltatra.chaosmod.network.packet.GatewayRenameC2S;
import net.soltatra.chaosmod.network.packet.MachineConfigPacket;
import net.soltatra.chaosmod.network.packet.MenuButtonC2SPacket;
import net.soltatra.chaosmod.network.packet.MobTierS2CPacket;
import net.soltatra.chaosmod.network.packet.RealityStabilityS2CPacket;
import net.soltatra.chaosmod.network.packet.SelectGatewayRealityC2SPacket;
import net.soltatra.chaosmod.network.packet.SideConfigStatePacket;
import net.soltatra.chaosmod.network.packet.StationManualCraftC2S;
import net.soltatra.chaosmod.network.packet.StationRecipeC2S;
import net.soltatra.chaosmod.network.packet.SyncCurrentRealityS2CPacket;
import net.soltatra.chaosmod.network.packet.ToggleNovaReactorC2SPacket;
import net.soltatra.chaosmod.network.packet.TransportItemS2CPacket;
import net.soltatra.chaosmod.plasma.PlasmaStatePacket;
import net.soltatra.chaosmod.reprocessor.ReprocessorStatePacket;
import net.soltatra.chaosmod.sound.MachineSoundPacket;
import net.soltatra.chaosmod.stellar.StellarStateS2C;
import net.soltatra.chaosmod.storage.DimensionalChestActionC2SPacket;
import net.soltatra.chaosmod.storage.DimensionalChestPageS2CPacket;
import net.soltatra.chaosmod.storage.StorageInterfaceConfigC2SPacket;
import net.soltatra.chaosmod.storage.VoidStationStorageS2CPacket;
import net.soltatra.chaosmod.viewer.ViewerActionPacket;
import net.soltatra.chaosmod.viewer.ViewerStatePacket;
import net.soltatra.chaosmod.zenith.ZenithStatePacket;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModMessages {
    /**
     * Set only inside register(). Until then every send helper dereferences null.
     */
    private static SimpleChannel INSTANCE;
    /**
     * Static counter that is never reset. A second call to register() would keep counting from
     * where the first stopped rather than start at 0.
     */
    private static int packetId = 0;
    /**
     * Post-increment: the first call returns 0, the next 1, and so on, giving each registration
     * the next free discriminator.
     */
    private static int id() { return packetId++; }

    public static void register() {
        // Used as the network version and checked with equals on both sides. A client and server
        // whose strings differ are not accepted by each other, so a change to any message layout
        // or to the registration order needs both sides on the same new value.
        final String PROTOCOL = "4.25";
        SimpleChannel net = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("chaosmod", "messages"))
                .networkProtocolVersion(() -> PROTOCOL)
                .clientAcceptedVersions(PROTOCOL::equals)
                .serverAcceptedVersions(PROTOCOL::equals)
                .simpleChannel();

        // Stored before any message is added. The helpers use this field, while the registrations
        // below use the local reference.
        INSTANCE = net;

        // First registration, so it gets id 0. In each block, decoder builds the message from the
        // buffer through a constructor, encoder writes it with toBytes, and consumerMainThread
        // runs handle on the main game thread rather than the network thread. PLAY_TO_SERVER marks
        // messages the client sends.
        net.messageBuilder(ViewerActionPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ViewerActionPacket::new)
                .encoder(ViewerActionPacket::toBytes)
                .consumerMainThread(ViewerActionPacket::handle)
                .add();

        // Id 1. PLAY_TO_CLIENT marks messages the server sends and the client handles.
        net.messageBuilder(ViewerStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(ViewerStatePacket::new)
                .encoder(ViewerStatePacket::toBytes)
                .consumerMainThread(ViewerStatePacket::handle)
                .add();

        // Id 2. Moving or inserting a registration anywhere above changes the ids of every message
        // after it.
        net.messageBuilder(StationRecipeC2S.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(StationRecipeC2S::new)
                .encoder(StationRecipeC2S::toBytes)
                .consumerMainThread(StationRecipeC2S::handle)
                .add();

        // Id 3, client to server.
        net.messageBuilder(CompressedCraftingTransferC2S.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(CompressedCraftingTransferC2S::new)
                .encoder(CompressedCraftingTransferC2S::toBytes)
                .consumerMainThread(CompressedCraftingTransferC2S::handle)
                .add();

        // Id 4, server to client.
        net.messageBuilder(GatewayPreferencesS2C.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(GatewayPreferencesS2C::new)
                .encoder(GatewayPreferencesS2C::toBytes)
                .consumerMainThread(GatewayPreferencesS2C::handle)
                .add();

        // Id 5, client to server.
        net.messageBuilder(GatewayRenameC2S.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(GatewayRenameC2S::new)
                .encoder(GatewayRenameC2S::toBytes)
                .consumerMainThread(GatewayRenameC2S::handle)
                .add();

        // Id 6, server to client.
        net.messageBuilder(MachineSoundPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(MachineSoundPacket::new)
                .encoder(MachineSoundPacket::toBytes)
                .consumerMainThread(MachineSoundPacket::handle)
                .add();

        // Id 7, server to client.
        net.messageBuilder(TransportItemS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(TransportItemS2CPacket::new)
                .encoder(TransportItemS2CPacket::toBytes)
                .consumerMainThread(TransportItemS2CPacket::handle)
                .add();

        // Id 8, client to server.
        net.messageBuilder(ChaosShieldC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ChaosShieldC2SPacket::new)
                .encoder(ChaosShieldC2SPacket::toBytes)
                .consumerMainThread(ChaosShieldC2SPacket::handle)
                .add();

        // Id 9, server to client.
        net.messageBuilder(AugmentSync.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(AugmentSync::new)
                .encoder(AugmentSync::toBytes)
                .consumerMainThread(AugmentSync::handle)
                .add();

        // Id 10, server to client.
        net.messageBuilder(SideConfigStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SideConfigStatePacket::new)
                .encoder(SideConfigStatePacket::toBytes)
                .consumerMainThread(SideConfigStatePacket::handle)
                .add();

        // Id 11, server to client.
        net.messageBuilder(GatewayProgressS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(GatewayProgressS2CPacket::new)
                .encoder(GatewayProgressS2CPacket::toBytes)
                .consumerMainThread(GatewayProgressS2CPacket::handle)
                .add();

        // Id 12, client to server. The next message, id 13, is its server-to-client counterpart
        // for the same machine panel.
        net.messageBuilder(MachinePanelPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(MachinePanelPacket::new)
                .encoder(MachinePanelPacket::toBytes)
                .consumerMainThread(MachinePanelPacket::handle)
                .add();
        net.messageBuilder(MachinePanelStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(MachinePanelStatePacket::new)
                .encoder(MachinePanelStatePacket::toBytes)
                .consumerMainThread(MachinePanelStatePacket::handle)
                .add();
        // Id 14, server to client.
        net.messageBuilder(RealityStabilityS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(RealityStabilityS2CPacket::new)
                .encoder(RealityStabilityS2CPacket::toBytes)
                .consumerMainThread(RealityStabilityS2CPacket::handle)
                .add();

        // Id 15, client to server.
        net.messageBuilder(MachineConfigPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(MachineConfigPacket::new)
                .encoder(MachineConfigPacket::toBytes)
                .consumerMainThread(MachineConfigPacket::handle)
                .add();

        // Id 16, client to server.
        net.messageBuilder(ToggleNovaReactorC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(ToggleNovaReactorC2SPacket::new)
                .encoder(ToggleNovaReactorC2SPacket::toBytes)
                .consumerMainThread(ToggleNovaReactorC2SPacket::handle)
                .add();
        // Id 17, server to client.
        net.messageBuilder(EnergySyncS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(EnergySyncS2CPacket::new)
                .encoder(EnergySyncS2CPacket::toBytes)
                .consumerMainThread(EnergySyncS2CPacket::handle)
                .add();
        // Ids 18 and 19 are the two client-to-server gateway reality requests, select then delete.
        // The current reality is synced back as id 20.
        net.messageBuilder(SelectGatewayRealityC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SelectGatewayRealityC2SPacket::new)
                .encoder(SelectGatewayRealityC2SPacket::toBytes)
                .consumerMainThread(SelectGatewayRealityC2SPacket::handle)
                .add();
        net.messageBuilder(DeleteGatewayRealityC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(DeleteGatewayRealityC2SPacket::new)
                .encoder(DeleteGatewayRealityC2SPacket::toBytes)
                .consumerMainThread(DeleteGatewayRealityC2SPacket::handle)
                .add();
        net.messageBuilder(SyncCurrentRealityS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncCurrentRealityS2CPacket::new)
                .encoder(SyncCurrentRealityS2CPacket::toBytes)
                .consumerMainThread(SyncCurrentRealityS2CPacket::handle)
                .add();
        // Id 21, server to client.
        net.messageBuilder(MobTierS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(MobTierS2CPacket::new)
                .encoder(MobTierS2CPacket::toBytes)
                .consumerMainThread(MobTierS2CPacket::handle)
                .add();
        // Id 22, client to server.
        net.messageBuilder(StationManualCraftC2S.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(StationManualCraftC2S::new)
                .encoder(StationManualCraftC2S::toBytes)
                .consumerMainThread(StationManualCraftC2S::handle)
                .add();

        // Ids 23 through 31 are the per-machine state messages, all server to client, in the order
        // registered here.
        net.messageBuilder(CompressionStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(CompressionStatePacket::new)
                .encoder(CompressionStatePacket::toBytes)
                .consumerMainThread(CompressionStatePacket::handle)
                .add();
        net.messageBuilder(ReprocessorStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(ReprocessorStatePacket::new)
                .encoder(ReprocessorStatePacket::toBytes)
                .consumerMainThread(ReprocessorStatePacket::handle)
                .add();
        net.messageBuilder(InversionStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(InversionStatePacket::new)
                .encoder(InversionStatePacket::toBytes)
                .consumerMainThread(InversionStatePacket::handle)
                .add();
        net.messageBuilder(HorizonStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(HorizonStatePacket::new)
                .encoder(HorizonStatePacket::toBytes)
                .consumerMainThread(HorizonStatePacket::handle)
                .add();
        net.messageBuilder(StellarStateS2C.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(StellarStateS2C::new)
                .encoder(StellarStateS2C::toBytes)
                .consumerMainThread(StellarStateS2C::handle)
                .add();
        net.messageBuilder(PlasmaStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(PlasmaStatePacket::new)
                .encoder(PlasmaStatePacket::toBytes)
                .consumerMainThread(PlasmaStatePacket::handle)
                .add();
        net.messageBuilder(ZenithStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(ZenithStatePacket::new)
                .encoder(ZenithStatePacket::toBytes)
                .consumerMainThread(ZenithStatePacket::handle)
                .add();
        net.messageBuilder(ForgeStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(ForgeStatePacket::new)
                .encoder(ForgeStatePacket::toBytes)
                .consumerMainThread(ForgeStatePacket::handle)
                .add();
        net.messageBuilder(DevourerStatePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(DevourerStatePacket::new)
                .encoder(DevourerStatePacket::toBytes)
                .consumerMainThread(DevourerStatePacket::handle)
                .add();
        // Id 32, server to client. The matching client-to-server chest action that follows is id
        // 33.
        net.messageBuilder(DimensionalChestPageS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(DimensionalChestPageS2CPacket::new)
                .encoder(DimensionalChestPageS2CPacket::toBytes)
                .consumerMainThread(DimensionalChestPageS2CPacket::handle)
                .add();
        net.messageBuilder(DimensionalChestActionC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(DimensionalChestActionC2SPacket::new)
                .encoder(DimensionalChestActionC2SPacket::toBytes)
                .consumerMainThread(DimensionalChestActionC2SPacket::handle)
                .add();
        // Id 34, client to server.
        net.messageBuilder(StorageInterfaceConfigC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(StorageInterfaceConfigC2SPacket::new)
                .encoder(StorageInterfaceConfigC2SPacket::toBytes)
                .consumerMainThread(StorageInterfaceConfigC2SPacket::handle)
                .add();
        // Id 35, server to client.
        net.messageBuilder(VoidStationStorageS2CPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(VoidStationStorageS2CPacket::new)
                .encoder(VoidStationStorageS2CPacket::toBytes)
                .consumerMainThread(VoidStationStorageS2CPacket::handle)
                .add();
        // Id 36, client to server.
        net.messageBuilder(IndustrialProfileRenameC2S.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(IndustrialProfileRenameC2S::new)
                .encoder(IndustrialProfileRenameC2S::toBytes)
                .consumerMainThread(IndustrialProfileRenameC2S::handle)
                .add();
        // Last registration, id 37, so 38 messages share the channel. New messages appended after
        // this keep every existing id unchanged.
        net.messageBuilder(MenuButtonC2SPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(MenuButtonC2SPacket::new)
                .encoder(MenuButtonC2SPacket::toBytes)
                .consumerMainThread(MenuButtonC2SPacket::handle)
                .add();
    }

    // ------- helpers -------
    public static <MSG> void sendToServer(MSG msg) {
        // For client-side callers. Relies on register() having run on the client so the channel
        // field is set.
        INSTANCE.sendToServer(msg);
    }

    public static <MSG> void sendToTracking(MSG msg, Entity ent) {
        // Uses Forge's TRACKING_ENTITY target: players tracking the entity receive the message,
        // and the entity itself is not included when it is a player.
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY.with(() -> ent), msg);
    }

    public static <MSG> void sendToPlayer(MSG msg, ServerPlayer sp) {
        // Delivers to a single player's connection only.
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> sp), msg);
    }

    /**
     * Takes the block entity first and the message second, the reverse of the other helpers.
     */
    public static <MSG> void sendToTrackingChunk(BlockEntity be, MSG msg) {
        // Sends only when the block entity is non-null and its level is a ServerLevel. On the
        // client, or with no level, the call does nothing and raises no error.
        if (be != null && be.m_58904_() instanceof ServerLevel sl) {
            INSTANCE.send(
                    PacketDistributor.TRACKING_CHUNK.with(() -> sl.m_46745_(be.m_58899_())),
                    msg
            );
        }
    }

    public static <MSG> void sendToClients(MSG msg, ServerLevel sl, BlockPos pos) {
        // Unlike sendToTrackingChunk there is no null or side check here. The ServerLevel
        // parameter type keeps callers on the server, and the chunk at pos is looked up when the
        // supplier runs.
        INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> sl.m_46745_(pos)), msg);
    }
}
