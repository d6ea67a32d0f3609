/*
 * Network message that renames a processing or extraction profile. It carries the menu id, profile
 * id and name; on the server it checks the sender's open menu, then changes the profile on that
 * menu's machine and refreshes the menu.
 */
package net.soltatra.chaosmod.industrial;

import java.util.function.Supplier;

import net.soltatra.chaosmod.extractor.ExtractionProfile;
import net.soltatra.chaosmod.extractor.IndustrialExtractorMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Applies a validated profile rename on either industrial terminal menu. */
public record IndustrialProfileRenameC2S(int menuId, int profileId, String name) {
    /**
     * Reads the fields in the order toBytes writes them, with the name capped at 28.
     */
    public IndustrialProfileRenameC2S(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(28)); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menuId); buf.m_130130_(profileId); buf.m_130072_(name, 28); }
    /**
     * The packet is marked handled whether or not applyTo succeeds.
     */
    public void handle(Supplier<NetworkEvent.Context> supplier) { NetworkEvent.Context context = supplier.get(); ServerPlayer player = context.getSender(); applyTo(player); context.setPacketHandled(true); }
    public boolean applyTo(ServerPlayer player) {
        // Rejects a missing sender, a failed m_36326_ or m_5833_ check, or a menu id that no
        // longer matches the open menu.
        if (player == null || !player.m_36326_() || player.m_5833_() || player.f_36096_.f_38840_ != menuId) return false;
        // Control characters and the § formatting character are removed before trimming, so the
        // length check below applies to the cleaned name.
        String cleaned = name.replaceAll("[\\p{Cntrl}\u00a7]", "").strip();
        if (cleaned.isEmpty() || cleaned.length() > 28) return false;
        if (player.f_36096_ instanceof RefineryMenu refinery && refinery.m_6875_(player)) {
            ProcessingProfile profile = refinery.machine.getProfile(profileId); if (profile == null) return false;
            profile.setName(cleaned); refinery.machine.m_6596_(); refinery.tab = 3; refinery.refresh(); return true;
        }
        if (player.f_36096_ instanceof IndustrialExtractorMenu extractor && extractor.m_6875_(player)) {
            ExtractionProfile profile = extractor.machine.getProfile(profileId); if (profile == null) return false;
            profile.setName(cleaned); extractor.machine.m_6596_(); extractor.refresh(); return true;
        }
        return false;
    }
}
