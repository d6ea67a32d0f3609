/*
 * Keeps a map from reality id to RealityData and persists it as one SavedData held in the
 * overworld's storage, so a call from any server level reaches the same instance. load rebuilds
 * the map from a "realities" list and m_7176_ writes it back; each method that changes an entry
 * then calls m_77762_. Lookups scan every stored reality.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class RealitySavedData extends SavedData {

    private static final String DATA_NAME = "chaosmod_realities";

    private final Map<Integer, RealityData> realitiesById = new HashMap<>();

    /**
     * Whatever level is passed, the overworld's storage is used; a missing overworld throws
     * instead of creating data elsewhere.
     */
    public static RealitySavedData get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        ServerLevel overworld  = server.m_129880_(Level.f_46428_);

        if (overworld == null) {
            throw new IllegalStateException("Overworld is missing. Cannot load RealitySavedData.");
        }

        DimensionDataStorage storage = overworld.m_8895_();

        return storage.m_164861_(
            RealitySavedData::load,
            RealitySavedData::new,
            DATA_NAME
        );
    }

    public static RealitySavedData load(CompoundTag tag) {
        RealitySavedData data = new RealitySavedData();
        // 10 is NBT's compound tag type, so only compound entries are read from the list.
        ListTag list = tag.m_128437_("realities", 10);

        for (int i = 0; i < list.size(); i++) {
            RealityData reality = RealityData.load(list.m_128728_(i));
            // If two entries share an id, the later one replaces the earlier.
            data.realitiesById.put(reality.id, reality);
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();

        // HashMap order is unspecified, so the saved list order can vary between saves.
        for (RealityData reality : realitiesById.values()) {
            list.add(reality.save());
        }

        tag.m_128365_("realities", list);
        return tag;
    }

    public void addOrUpdateReality(RealityData reality) {
        // An existing entry with the same id is replaced.
        realitiesById.put(reality.id, reality);
        m_77762_();
    }

    @Nullable
    public RealityData getReality(int id) {
        return realitiesById.get(id);
    }

    public Collection<RealityData> getAllRealities() {
        // This is the map's live values view; changing a RealityData through it does not call
        // m_77762_.
        return realitiesById.values();
    }

    public void markCoreExtracted(int id) {
        RealityData reality = realitiesById.get(id);

        // An unknown id is ignored and nothing is marked changed.
        if (reality == null) return;

        reality.coreExtracted = true;
        m_77762_();
    }

    @Nullable
    public RealityData findNearestReality(BlockPos pos) {
        RealityData nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (RealityData reality : realitiesById.values()) {
            double distance = reality.targetPos.m_123331_(pos);

            // Strict < keeps the first of equally near realities, in map order; an empty map
            // returns null.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = reality;
            }
        }

        return nearest;
    }

    @Nullable
    public RealityData findRealityContaining(BlockPos pos) {
        // A square of ±20000 on X and Z around targetPos, with Y ignored; for example an X offset
        // of 20000 matches and 20001 does not. The first match in map order is returned, or null
        // if none.
        int radius = 20000;

        for (RealityData reality : realitiesById.values()) {
            if (Math.abs(pos.m_123341_() - reality.targetPos.m_123341_()) <= radius
                    && Math.abs(pos.m_123343_() - reality.targetPos.m_123343_()) <= radius) {
                return reality;
            }
        }

        return null;
    }
}
