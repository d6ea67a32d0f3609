// Stand-in for Minecraft's net.minecraft.world.entity.SpawnPlacements, written from chaosmod's calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

/** Where and when each entity type may spawn naturally, as registered through SpawnPlacementRegisterEvent. */
public class SpawnPlacements
{
    public enum Type
    {
        ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity>
    {
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    private record Data(Heightmap.Types heightMap, Type placement, SpawnPredicate<?> predicate)
    {
    }

    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    /** Host-internal: what SpawnPlacementRegisterEvent#register stores (AND/OR combine with an existing predicate). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Entity> void standinRegister(EntityType<T> type, Type placement, Heightmap.Types heightmap,
            SpawnPredicate<T> predicate, SpawnPlacementRegisterEvent.Operation operation)
    {
        Data old = DATA_BY_TYPE.get(type);
        SpawnPredicate<T> combined = predicate;
        if (old != null && operation != SpawnPlacementRegisterEvent.Operation.REPLACE)
        {
            SpawnPredicate<T> previous = (SpawnPredicate<T>) old.predicate();
            combined = operation == SpawnPlacementRegisterEvent.Operation.AND
                    ? (t, l, r, p, rnd) -> previous.m_217080_(t, l, r, p, rnd) && predicate.m_217080_(t, l, r, p, rnd)
                    : (t, l, r, p, rnd) -> previous.m_217080_(t, l, r, p, rnd) || predicate.m_217080_(t, l, r, p, rnd);
            placement = old.placement();
            heightmap = old.heightMap();
        }
        DATA_BY_TYPE.put(type, new Data(heightmap, placement, combined));
    }
}
