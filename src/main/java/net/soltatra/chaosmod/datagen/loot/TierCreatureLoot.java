package net.soltatra.chaosmod.datagen.loot;

import java.util.function.BiConsumer;

import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Loot for mod entities.
 *
 * <p>Emits an empty {@code entities/dimensional_guardian} table and one empty
 * {@code entities/tiered/non_hostile/&lt;profile&gt;} table per profile in {@link TierMobRules}.
 */
public final class TierCreatureLoot implements LootTableSubProvider {
    @Override
    public void m_245126_(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        output.accept(new ResourceLocation("chaosmod", "entities/dimensional_guardian"), LootTable.m_79147_());

        // One table per entry in PROFILES; with no profiles, only the guardian table is emitted.
        for (TierMobRules.Profile p : TierMobRules.PROFILES) {
            // Each profile name becomes a path segment, so it must hold only characters a
            // ResourceLocation path accepts.
            output.accept(new ResourceLocation("chaosmod", "entities/tiered/non_hostile/" + p.name()),
                    LootTable.m_79147_());
        }
    }
}
