// Stand-in host part (not an outside API): posts the entity mod-bus events after the registry events, written from chaosmod's calls.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Called by standin.Host after the RegisterEvent pass (CONTRACTS "H2 optional hooks"). */
public final class EntitySetup
{
    private EntitySetup()
    {
    }

    /** Posts EntityAttributeCreationEvent (the suppliers become the types' default attributes) and SpawnPlacementRegisterEvent. */
    public static void postModBusEvents(IEventBus modBus)
    {
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> map = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(map));
        map.forEach(DefaultAttributes::standinPut);
        modBus.post(new SpawnPlacementRegisterEvent());
    }
}
