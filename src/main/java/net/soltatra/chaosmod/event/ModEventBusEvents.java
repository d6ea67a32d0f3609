/*
 * Supplies the attribute set for each custom living entity type when the mod event bus fires
 * EntityAttributeCreationEvent. Each put pairs a type with a built set, and no type appears twice.
 * Two rift-related groups use their own builders. The four chaos families, zombies, creepers,
 * skeletons and spiders, each have nine tiers. Each family passes a single float to its own
 * createAttributes, and all four follow the same tier order and the same values.
 */
package net.soltatra.chaosmod.event;

import net.soltatra.chaosmod.entity.ChaosCreeper;
import net.soltatra.chaosmod.entity.ChaosSkeleton;
import net.soltatra.chaosmod.entity.ChaosSpider;
import net.soltatra.chaosmod.entity.ChaosZombie;
import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RiftCreature;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEventBusEvents {

    /**
     * Only this handler registers the sets, so a new entity type needs its own put here. Types
     * missing from this list get no attributes from this code.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Only the guardian uses its own builder. The four types below share RiftCreature's
        // builder.
        event.put(ModEntities.DIMENSIONAL_GUARDIAN.get(), DimensionalGuardian.attributes().m_22265_());
        // Same RiftCreature base, but Attributes.f_22278_ is set to 1.0 before the build. That
        // value is the only difference between the anchor and the other three rift types.
        event.put(ModEntities.REALITY_ANCHOR.get(), RiftCreature.attributes().m_22268_(Attributes.f_22278_, 1.0).m_22265_());
        event.put(ModEntities.REALITY_WISP.get(), RiftCreature.attributes().m_22265_());
        event.put(ModEntities.RIFT_WALKER.get(), RiftCreature.attributes().m_22265_());
        event.put(ModEntities.REALITY_PARASITE.get(), RiftCreature.attributes().m_22265_());

        // Chaos Zombies
        event.put(ModEntities.VOID_ZOMBIE.get(), ChaosZombie.createAttributes(0.5f).m_22265_());
        // The nine tiers use 0.5 for void, stellar, unstable and stable, then 1.25 for duality,
        // 2.5 for darklight, 5 for nova, 25 for zenith and 50 for chaos. From bottom to top that
        // is a hundredfold spread.
        event.put(ModEntities.STELLAR_ZOMBIE.get(), ChaosZombie.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.UNSTABLE_ZOMBIE.get(), ChaosZombie.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.STABLE_ZOMBIE.get(), ChaosZombie.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.DUALITY_ZOMBIE.get(), ChaosZombie.createAttributes(1.25f).m_22265_());
        event.put(ModEntities.DARKLIGHT_ZOMBIE.get(), ChaosZombie.createAttributes(2.5f).m_22265_());
        event.put(ModEntities.NOVA_ZOMBIE.get(), ChaosZombie.createAttributes(5.0f).m_22265_());
        event.put(ModEntities.ZENITH_ZOMBIE.get(), ChaosZombie.createAttributes(25.0f).m_22265_());
        event.put(ModEntities.CHAOS_ZOMBIE.get(), ChaosZombie.createAttributes(50.0f).m_22265_());

        // Chaos Creepers
        event.put(ModEntities.VOID_CREEPER.get(), ChaosCreeper.createAttributes(0.5f).m_22265_());
        // The creepers repeat the zombie values tier for tier. Changing one tier's float in one
        // family leaves it out of step with the other three.
        event.put(ModEntities.STELLAR_CREEPER.get(), ChaosCreeper.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.UNSTABLE_CREEPER.get(), ChaosCreeper.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.STABLE_CREEPER.get(), ChaosCreeper.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.DUALITY_CREEPER.get(), ChaosCreeper.createAttributes(1.25f).m_22265_());
        event.put(ModEntities.DARKLIGHT_CREEPER.get(), ChaosCreeper.createAttributes(2.5f).m_22265_());
        event.put(ModEntities.NOVA_CREEPER.get(), ChaosCreeper.createAttributes(5.0f).m_22265_());
        event.put(ModEntities.ZENITH_CREEPER.get(), ChaosCreeper.createAttributes(25.0f).m_22265_());
        event.put(ModEntities.CHAOS_CREEPER.get(), ChaosCreeper.createAttributes(50.0f).m_22265_());

        // Chaos Skeletons
        event.put(ModEntities.VOID_SKELETON.get(), ChaosSkeleton.createAttributes(0.5f).m_22265_());
        // Skeletons follow the same tier values.
        event.put(ModEntities.STELLAR_SKELETON.get(), ChaosSkeleton.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.UNSTABLE_SKELETON.get(), ChaosSkeleton.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.STABLE_SKELETON.get(), ChaosSkeleton.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.DUALITY_SKELETON.get(), ChaosSkeleton.createAttributes(1.25f).m_22265_());
        event.put(ModEntities.DARKLIGHT_SKELETON.get(), ChaosSkeleton.createAttributes(2.5f).m_22265_());
        event.put(ModEntities.NOVA_SKELETON.get(), ChaosSkeleton.createAttributes(5.0f).m_22265_());
        event.put(ModEntities.ZENITH_SKELETON.get(), ChaosSkeleton.createAttributes(25.0f).m_22265_());
        event.put(ModEntities.CHAOS_SKELETON.get(), ChaosSkeleton.createAttributes(50.0f).m_22265_());

        // Chaos Spiders
        event.put(ModEntities.VOID_SPIDER.get(), ChaosSpider.createAttributes(0.5f).m_22265_());
        // Spiders follow the same tier values.
        event.put(ModEntities.STELLAR_SPIDER.get(), ChaosSpider.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.UNSTABLE_SPIDER.get(), ChaosSpider.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.STABLE_SPIDER.get(), ChaosSpider.createAttributes(0.5f).m_22265_());
        event.put(ModEntities.DUALITY_SPIDER.get(), ChaosSpider.createAttributes(1.25f).m_22265_());
        event.put(ModEntities.DARKLIGHT_SPIDER.get(), ChaosSpider.createAttributes(2.5f).m_22265_());
        event.put(ModEntities.NOVA_SPIDER.get(), ChaosSpider.createAttributes(5.0f).m_22265_());
        event.put(ModEntities.ZENITH_SPIDER.get(), ChaosSpider.createAttributes(25.0f).m_22265_());
        event.put(ModEntities.CHAOS_SPIDER.get(), ChaosSpider.createAttributes(50.0f).m_22265_());
    }
}
