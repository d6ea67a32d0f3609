/*
 * Strengthens monsters that spawn in the abyss region of the rift dimension, scaled by how deep
 * their spawn height lies between two level bounds. Each finalize-spawn event is filtered by
 * dimension and region, turned into a 0-to-1 depth, and then used to add base-multiplying
 * modifiers with fixed UUIDs to health and attack.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.UUID;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class AbyssDepthEvents {
    @SubscribeEvent public static void spawned(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity(); Level level = mob.m_9236_();
        if (!(mob instanceof Monster) || !RealityStabilityEvents.isRift(level)) return;
        if (RealityRegionResolver.resolve(mob.m_20183_()).worldType != RealityWorldType.ABYSS) return;
        // Depth is 0 at m_151558_ and 1 at m_141937_, and it is clamped so spawns outside that
        // span stay in range.
        double depth = Math.max(0, Math.min(1, (level.m_151558_() - mob.m_20186_()) / (level.m_151558_() - level.m_141937_())));
        // There is no bonus above depth 0.25. For example, depth 0.625 gives (0.625-0.25)/0.75 =
        // 0.5, so +50% base health and +37.5% base attack, rising to +100% and +75% at depth 1.
        double bonus = Math.max(0, (depth - 0.25D) / 0.75D);
        AttributeInstance health = mob.m_21051_(Attributes.f_22276_), attack = mob.m_21051_(Attributes.f_22281_);
        UUID healthId = UUID.fromString("c75877ba-f8df-40f4-b14a-656de3d8e705"), attackId = UUID.fromString("85cdf6de-4d48-4409-a7f6-e03f17b19c23");
        // Each modifier is added only when m_22111_ returns null for its fixed UUID, so a mob that
        // already carries it is not boosted twice.
        if (health != null && health.m_22111_(healthId) == null) {
            health.m_22125_(new AttributeModifier(healthId, "Abyss depth", bonus, AttributeModifier.Operation.MULTIPLY_BASE));
            mob.m_21153_(mob.m_21233_());
        }
        if (attack != null && attack.m_22111_(attackId) == null) attack.m_22125_(new AttributeModifier(attackId, "Abyss depth", bonus * 0.75D, AttributeModifier.Operation.MULTIPLY_BASE));
    }
}
