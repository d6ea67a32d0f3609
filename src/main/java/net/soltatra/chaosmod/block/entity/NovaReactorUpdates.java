/*
 * Forwards block placements and breaks to registered reactor controllers so each can respond to a
 * change at that position. Controllers join with track and leave with forget, but the set holds
 * them weakly, so an unreferenced controller also drops out. All set access is synchronized on the
 * class.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class NovaReactorUpdates {
    private static final Set<NovaReactorControllerEntity> CONTROLLERS = Collections.newSetFromMap(new WeakHashMap<>());

    public static synchronized void track(NovaReactorControllerEntity controller) {
        CONTROLLERS.add(controller);
    }

    public static synchronized void forget(NovaReactorControllerEntity controller) {
        CONTROLLERS.remove(controller);
    }

    private static synchronized void changed(BlockEvent event) {
        // Returns early for non-Level accessors and when level.f_46443_ is set.
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) return;
        // Iterating a copy lets the set change during structureChanged calls without breaking the
        // loop.
        for (NovaReactorControllerEntity controller : List.copyOf(CONTROLLERS)) {
            // Only controllers in this same level, with m_58901_ false, are told the position.
            if (controller.m_58904_() == level && !controller.m_58901_()) controller.structureChanged(event.getPos());
        }
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Cancelled events are ignored.
        if (!event.isCanceled()) changed(event);
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        if (!event.isCanceled()) changed(event);
    }
}
