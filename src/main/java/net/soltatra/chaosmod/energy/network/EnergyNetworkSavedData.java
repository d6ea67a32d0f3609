package net.soltatra.chaosmod.energy.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

/**
 * Persists the energy networks of one level and ticks them once per level tick. Each instance owns
 * its own manager.
 */
@Mod.EventBusSubscriber(modid = "chaosmod")
public class EnergyNetworkSavedData extends SavedData {
    private final EnergyNetworkManager manager = new EnergyNetworkManager(this);

    public EnergyNetworkManager getManager() {
        return manager;
    }

    @Override
    public @NotNull CompoundTag m_7176_(@NotNull CompoundTag tag) {
        return manager.save(tag);
    }

    public static EnergyNetworkSavedData load(CompoundTag tag) {
        EnergyNetworkSavedData data = new EnergyNetworkSavedData();
        data.manager.load(tag);
        return data;
    }

    public static EnergyNetworkSavedData get(ServerLevel level) {
        // This name keys the data in world storage, so renaming it would start from empty data.
        EnergyNetworkSavedData data = level.m_8895_().m_164861_(
                EnergyNetworkSavedData::load,
                EnergyNetworkSavedData::new,
                "chaosmod_energy_networks"
        );
        data.manager.bind(level);
        return data;
    }

    /**
     * Runs once per level tick, server side only, in the END phase, after the machines ticked.
     */
    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            get(level).getManager().tick(level);
        }
    }
}
