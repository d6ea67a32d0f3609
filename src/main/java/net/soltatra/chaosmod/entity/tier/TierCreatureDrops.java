/*
 * Adds tiered loot when a mob with a tier profile dies on the server, unless
 * TierMobRules.progressionLoot claims it. One set of entity-loot parameters is built from the
 * death event and rolled against a per-tier table and then a per-species table, each result
 * dropped at the mob's position alongside the normal drops.
 */
package net.soltatra.chaosmod.entity.tier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierCreatureDrops {
    private TierCreatureDrops() {
    }

    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        var e = event.getEntity();
        var profile = TierMobRules.profile(e);
        // Client-side deaths are skipped because loot is rolled through the server's tables.
        if (profile == null || TierMobRules.progressionLoot(e) || !(e.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        var builder = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, e)
                .m_287286_(LootContextParams.f_81460_, e.m_20182_())
                .m_287286_(LootContextParams.f_81457_, event.getSource())
                .m_287289_(LootContextParams.f_81458_, event.getSource().m_7639_())
                .m_287289_(LootContextParams.f_81459_, event.getSource().m_7640_());
        // Only a player killer adds the last-damage-player parameter and the player's luck.
        if (event.getSource().m_7639_() instanceof Player player) {
            builder.m_287286_(LootContextParams.f_81456_, player)
                    .m_287239_(player.m_36336_());
        }
        var base = "entities/tiered/non_hostile/" + profile.name();
        var species = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        // For tier nova and a zombie the tables are entities/tiered/non_hostile/nova and then
        // entities/tiered/non_hostile/nova/zombie in the chaosmod namespace.
        for (var path : new String[]{base, base + "/" + species.m_135815_()}) {
            var table = level.m_7654_().m_278653_()
                    .m_278676_(new ResourceLocation("chaosmod", path));
            for (var item :
                    table.m_287195_(builder.m_287235_(LootContextParamSets.f_81415_))) {
                event.getDrops().add(new ItemEntity(level, e.m_20185_(), e.m_20186_(), e.m_20189_(), item));
            }
        }
    }
}
