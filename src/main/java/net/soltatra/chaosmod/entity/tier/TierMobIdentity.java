/*
 * Rebuilds a mob's tier identity from whatever copies of it survive, and carries that tier across
 * mob conversions. restore treats the ChaosModTier data key as the main record; when it is valid,
 * it also writes the tier into an entity tag and a name insertion marker as backups. When the key
 * is missing or invalid, restore looks at the tags, then the name marker or a formatted
 * tier-prefixed name, and writes the recovered tier back. converted calls restore on the old mob
 * first, then copies the tier and its flags to the new mob and has ModEvents apply it.
 */
package net.soltatra.chaosmod.entity.tier;

import net.soltatra.chaosmod.ModEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierMobIdentity {
    private TierMobIdentity() {}

    public static void restore(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // A formatted name starting with a tier prefix marks a generated tier name.
        if (!data.getBoolean("ChaosModGeneratedName") && mob.hasCustomName()
                && mob.getCustomName().getString().startsWith("§")) {
            String plainName = net.minecraft.ChatFormatting.stripFormatting(
                    mob.getCustomName().getString());
            if (plainName != null) {
                for (TierMobRules.Profile profile : TierMobRules.PROFILES) {
                    String prefix = Character.toUpperCase(profile.name().charAt(0))
                            + profile.name().substring(1) + " ";
                    if (plainName.startsWith(prefix)) {
                        // A match records the tier, marks the name as generated, and clears both
                        // the stats-applied flag and the stored stats profile.
                        data.putString("ChaosModTier", profile.name());
                        data.putBoolean("ChaosModGeneratedName", true);
                        data.putBoolean("ChaosModStatsApplied", false);
                        data.remove("TierStatsProfile");
                        break;
                    }
                }
            }
        }
        if (TierMobRules.profile(data.getString("ChaosModTier")) != null) {
            String saved = data.getString("ChaosModTier");
            // Stamps two backups of a valid tier: a name insertion such as
            // "chaosmod:tier:nova:generated" or ":custom", and the tag "chaosmod.tier.nova". The
            // branches below read these when the data key is missing.
            if (mob.hasCustomName()) mob.setCustomName(mob.getCustomName().copy().withStyle(style ->
                    style.withInsertion(
                            "chaosmod:tier:" + saved + (data.getBoolean("ChaosModGeneratedName") ? ":generated" : ":custom"))));
            mob.addTag("chaosmod.tier." + saved);
            return;
        }
        String tier = "";
        // The first tag that names a known profile wins, and tags with an unknown suffix are
        // ignored.
        for (String tag : mob.getTags()) {
            if (tag.startsWith("chaosmod.tier.")) {
                String candidate = tag.substring("chaosmod.tier.".length());
                if (TierMobRules.profile(candidate) != null) {
                    tier = candidate;
                    break;
                }
            }
        }
        if (mob.hasCustomName()) {
            String marker = mob.getCustomName().getStyle().getInsertion();
            if (marker != null && marker.startsWith("chaosmod:tier:")) {
                // Splitting "chaosmod:tier:nova:custom" on colons gives four parts, with the tier
                // at index 2. A tier taken from a tag outranks the marker, but the marker still
                // sets the generated flag, which is false only when part 3 is "custom".
                String[] parts = marker.split(":");
                if (parts.length >= 3 && TierMobRules.profile(parts[2]) != null) {
                    if (tier.isEmpty()) tier = parts[2];
                    data.putBoolean("ChaosModGeneratedName",
                            parts.length < 4 || !parts[3].equals("custom"));
                }
            } else {
                String name = mob.getCustomName().getString();
                String plainName = net.minecraft.ChatFormatting.stripFormatting(name);
                if (name.startsWith("§") && plainName != null) {
                    for (TierMobRules.Profile profile : TierMobRules.PROFILES) {
                        String prefix = Character.toUpperCase(profile.name().charAt(0))
                                + profile.name().substring(1) + " ";
                        if (plainName.startsWith(prefix)) {
                            if (tier.isEmpty()) tier = profile.name();
                            data.putBoolean("ChaosModGeneratedName", true);
                            break;
                        }
                    }
                }
            }
        }
        // If no source gave a tier, nothing is written, so mobs without a tier stay unchanged.
        if (!tier.isEmpty()) {
            data.putString("ChaosModTier", tier);
            data.putBoolean("TierSpawnRolled", true);
        }
    }

    @SubscribeEvent
    public static void converted(LivingConversionEvent.Post event) {
        // Runs only on the server, and only when both the converting mob and its outcome are Mobs.
        if (event.getEntity().level().isClientSide || !(event.getEntity() instanceof Mob old)
                || !(event.getOutcome() instanceof Mob next)) return;
        restore(old);
        String tier = old.getPersistentData().getString("ChaosModTier");
        // The old mob is restored first, so a tier kept only in a tag or name still counts.
        // Conversion stops if there is no valid tier or the new mob is not eligible.
        if (TierMobRules.profile(tier) == null || !TierMobRules.eligible(next)) return;
        CompoundTag data = next.getPersistentData();
        data.putString("ChaosModTier", tier);
        data.putBoolean("TierSpawnRolled", true);
        // Carry the original mob's provenance flags over to the converted mob.
        for (String key : new String[] {"ChaosModGeneratedName", "TierCommandOverride",
                "RiftBorn", "ChaosModRealityTierLocked"}) {
            data.putBoolean(key, old.getPersistentData().getBoolean(key));
        }
        // Stats are recomputed for the new entity type.
        data.remove("TierStatsProfile");
        data.remove("TierStatsEntityType");
        // Only a user's own name is copied over, and a generated tier name is not copied.
        if (old.hasCustomName() && !data.getBoolean("ChaosModGeneratedName")) {
            next.setCustomName(old.getCustomName().copy());
        }
        ModEvents.applyTier(next, tier, ModEvents.getMultiplierForTier(tier));
    }
}
