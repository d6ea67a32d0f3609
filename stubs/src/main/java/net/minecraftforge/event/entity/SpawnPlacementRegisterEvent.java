// Stand-in for Forge's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity;


import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Posted on the mod bus by the host; registrations land in SpawnPlacements. */
public class SpawnPlacementRegisterEvent extends Event implements IModBusEvent
{
    public enum Operation
    {
        AND, OR, REPLACE
    }

    public SpawnPlacementRegisterEvent()
    {
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation)
    {
        SpawnPlacements.standinRegister(entityType, placementType, heightmap, predicate, operation);
    }
}
