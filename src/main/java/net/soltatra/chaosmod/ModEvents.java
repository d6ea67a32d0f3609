package net.soltatra.chaosmod;

import java.util.Arrays;

import net.soltatra.chaosmod.entity.tier.TierMobIdentity;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Gives mobs their tier when they join a level: a natural spawn rolls once, a mob that already
 * carries a tier (stored, tagged or in its name) gets it back with its stats and name.
 */
@Mod.EventBusSubscriber(modid = ChaosMod.MOD_ID)
public final class ModEvents
{
    /** One in this many natural spawns carries a tier. */
    private static final int TIER_CHANCE = 4;

    /** Name colours, in TierMobRules.PROFILES order. */
    private static final ChatFormatting[] COLORS = {
            ChatFormatting.DARK_RED, ChatFormatting.BLUE, ChatFormatting.DARK_PURPLE, ChatFormatting.GOLD,
            ChatFormatting.LIGHT_PURPLE, ChatFormatting.DARK_GRAY, ChatFormatting.AQUA, ChatFormatting.WHITE,
            ChatFormatting.RED};

    private ModEvents()
    {
    }

    @SubscribeEvent
    public static void onMobJoinLevel(EntityJoinLevelEvent event)
    {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof Mob mob)) return;
        CompoundTag data = mob.getPersistentData();
        // A tier kept in a generated or bucket name wins over a stale stored one.
        TierMobIdentity.restore(mob);
        // Bosses stay vanilla unless a command gave them their tier.
        if (TierMobRules.commandOnlyBoss(mob) && !data.m_128471_("TierCommandOverride")) return;
        String tier = data.m_128461_("ChaosModTier");
        // The mod's tier families ("nova_zombie", ...) carry their tier in their type id.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        String family = id != null && id.m_135827_().equals(ChaosMod.MOD_ID) ? id.m_135815_().split("_", 2)[0] : "";
        if (TierMobRules.profile(tier) == null && TierMobRules.profile(family) != null)
        {
            data.m_128379_("TierSpawnRolled", true);
            TierMobRules.apply(mob, family);
            return;
        }
        if (TierMobRules.profile(tier) == null && !data.m_128471_("TierSpawnRolled"))
        {
            // Each mob rolls once; each tier is half as likely as the one below it.
            data.m_128379_("TierSpawnRolled", true);
            if (!TierMobRules.eligible(mob) || mob.m_217043_().m_188503_(TIER_CHANCE) != 0) return;
            int index = 0;
            while (index < TierMobRules.PROFILES.length - 1 && mob.m_217043_().m_188499_()) index++;
            tier = TierMobRules.PROFILES[index].name();
        }
        if (TierMobRules.profile(tier) != null) applyTier(mob, tier, getMultiplierForTier(tier));
    }

    /**
     * Applies the tier's stats and names the mob "Tier Species", unless a player named it: then
     * the name stays and only carries the tier marker. The multiplier is the tier's health factor.
     */
    public static void applyTier(Mob mob, String tier, float multiplier)
    {
        if (!TierMobRules.apply(mob, tier)) return;
        CompoundTag data = mob.getPersistentData();
        data.m_128379_("TierSpawnRolled", true);
        boolean generated = !mob.m_8077_() || data.m_128471_("ChaosModGeneratedName");
        String marker = "chaosmod:tier:" + tier + (generated ? ":generated" : ":custom");
        if (generated)
        {
            int index = Arrays.asList(TierMobRules.PROFILES).indexOf(TierMobRules.profile(tier));
            String title = Character.toUpperCase(tier.charAt(0)) + tier.substring(1);
            mob.m_6593_(Component.m_237113_(title + " " + mob.m_6095_().m_20676_().getString())
                    .m_130940_(COLORS[index]).m_130938_(style -> style.m_131138_(marker)));
            data.m_128379_("ChaosModGeneratedName", true);
        }
        else
        {
            mob.m_6593_(mob.m_7770_().m_6881_().m_130938_(style -> style.m_131138_(marker)));
        }
    }

    /** The tier's health factor, or 1 for an unknown tier. */
    public static float getMultiplierForTier(String tier)
    {
        TierMobRules.Profile profile = TierMobRules.profile(tier);
        return profile == null ? 1f : (float) profile.health();
    }
}
