/*
 * Keeps per-player gateway favorites and per-gateway preferences, meaning a name and a list order,
 * under the player's persisted data subtag. Favorites are a sorted int array under one key.
 * Preferences are a compound keyed by gateway number. The clone handler copies both onto the new
 * player entity.
 */
package net.soltatra.chaosmod.logistics;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class GatewayFavorites {
    private static final String KEY = "ChaosGatewayFavorites";
    /**
     * Creates the persisted subtag if it is absent, so callers can always read and write through
     * it.
     */
    private static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(Player.PERSISTED_NBT_TAG)) root.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return root.m_128469_(Player.PERSISTED_NBT_TAG);
    }
    public static boolean has(Player player, int gateway) {
        return Arrays.stream(data(player).m_128465_(KEY)).anyMatch(value -> value == gateway);
    }
    public static void toggle(Player player, int gateway) {
        TreeSet<Integer> values = new TreeSet<>();
        for (int value : data(player).m_128465_(KEY)) values.add(value);
        // Toggling a present id removes it. A new id is added only while there are fewer than 4096
        // entries, and the TreeSet keeps the array sorted and free of duplicates.
        if (!values.remove(gateway) && values.size() < 4096) values.add(gateway);
        data(player).m_128385_(KEY, values.stream().mapToInt(Integer::intValue).toArray());
    }

    public static CompoundTag preferences(Player player) {
        return data(player).m_128469_("ChaosGatewayPreferences").m_6426_();
    }

    public static CompoundTag preference(Player player, int gateway) {
        return data(player).m_128469_("ChaosGatewayPreferences").m_128469_(String.valueOf(gateway)).m_6426_();
    }

    public static void rename(Player player, int gateway, String name) {
        CompoundTag all = preferences(player);
        // Once 4096 gateways have preferences, new gateways are ignored but existing ones can
        // still be renamed.
        if (all.m_128440_() >= 4096 && !all.m_128441_(String.valueOf(gateway))) return;
        CompoundTag values = all.m_128469_(String.valueOf(gateway));
        // Removes control characters and the section sign, trims, then keeps at most 40 chars. For
        // example, " §aHome\n " becomes "aHome".
        String clean = name.replaceAll("[\\p{Cntrl}§]", "").strip();
        values.m_128359_("Name", clean.substring(0, Math.min(40, clean.length())));
        all.m_128365_(String.valueOf(gateway), values);
        data(player).m_128365_("ChaosGatewayPreferences", all);
    }

    /**
     * Each gateway's Order is its index in the list. If an id appears twice, the later index wins.
     * Ids past the 4096 limit are skipped.
     */
    public static void order(Player player, List<Integer> gateways) {
        CompoundTag all = preferences(player);
        for (int index = 0; index < gateways.size(); index++) {
            if (all.m_128440_() >= 4096 && !all.m_128441_(String.valueOf(gateways.get(index)))) continue;
            CompoundTag values = all.m_128469_(String.valueOf(gateways.get(index)));
            values.m_128405_("Order", index);
            all.m_128365_(String.valueOf(gateways.get(index)), values);
        }
        data(player).m_128365_("ChaosGatewayPreferences", all);
    }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        data(event.getEntity()).m_128385_(KEY, data(event.getOriginal()).m_128465_(KEY));
        data(event.getEntity()).m_128365_("ChaosGatewayPreferences", preferences(event.getOriginal()));
    }
}
