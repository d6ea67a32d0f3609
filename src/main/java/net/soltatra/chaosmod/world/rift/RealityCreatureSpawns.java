/*
 * Registers ground spawn placement rules for three rift creatures on the mod event bus, using the
 * motion-blocking heightmap that ignores leaves. Every rule first requires the spawn level to be
 * the rift realities dimension and then defers to the standard mob spawn check. The walker and the
 * parasite also refuse peaceful difficulty. REPLACE puts these predicates in place of any
 * placement already registered for the same entity.
 */
package net.soltatra.chaosmod.world.rift;

import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RealityCreatureSpawns {
    @SubscribeEvent
    public static void placements(SpawnPlacementRegisterEvent event) {
        // The wisp has no difficulty check, so it can still spawn in the rift dimension on
        // peaceful.
        event.register(ModEntities.REALITY_WISP.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.m_6018_().m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)
                        && Mob.m_217057_(type, level, reason, pos, random),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.RIFT_WALKER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.m_6018_().m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)
                        && level.m_46791_() != Difficulty.PEACEFUL
                        && Mob.m_217057_(type, level, reason, pos, random),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
        event.register(ModEntities.REALITY_PARASITE.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, reason, pos, random) -> level.m_6018_().m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)
                        && level.m_46791_() != Difficulty.PEACEFUL
                        && Mob.m_217057_(type, level, reason, pos, random),
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
