/*
 * Holds a level's item networks keyed by UUID and owns the ItemNetworkManager that rebuilds them.
 * It saves the networks as a list of each network's serialized tag under "Networks", and server
 * level ticks reach the manager through get.
 */
package net.soltatra.chaosmod.transport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "chaosmod")
public class ItemNetworkSavedData extends SavedData {
    private final Map<UUID, ItemNetwork> networks = new HashMap<>();
    private final ItemNetworkManager manager = new ItemNetworkManager(this);

    public ItemNetworkManager getManager() {
        return manager;
    }

    public Map<UUID, ItemNetwork> getNetworks() {
        return networks;
    }

    /**
     * Each network gets a random UUID as its map key, and the data is marked dirty through
     * m_77762_.
     */
    public ItemNetwork createNetwork() {
        ItemNetwork net = new ItemNetwork(UUID.randomUUID());
        networks.put(net.getId(), net);
        m_77762_();
        return net;
    }

    public void removeNetwork(UUID id) {
        networks.remove(id);
        m_77762_();
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        ListTag list = new ListTag();
        for (ItemNetwork net : networks.values()) {
            list.add(net.serializeNBT());
        }
        tag.m_128365_("Networks", list);
        return tag;
    }

    /**
     * Restores the networks under their stored IDs. The manager of the new instance starts with no
     * queued changes.
     */
    public static ItemNetworkSavedData load(CompoundTag tag) {
        ItemNetworkSavedData data = new ItemNetworkSavedData();
        ListTag list = tag.m_128437_("Networks", 10);
        for (int i = 0; i < list.size(); i++) {
            ItemNetwork net = ItemNetwork.deserializeNBT(list.m_128728_(i));
            data.networks.put(net.getId(), net);
        }
        return data;
    }

    /**
     * Passes load for stored data and the constructor for first use, under the name
     * chaosmod_item_networks, so each server level has its own instance.
     */
    public static ItemNetworkSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                ItemNetworkSavedData::load,
                ItemNetworkSavedData::new,
                "chaosmod_item_networks"
        );
    }

    /**
     * Runs only in the END phase and only for server levels.
     */
    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) get(level).getManager().tick(level);
    }
}
