/*
 * Registers the /tiermob spawn command, available only to players in creative mode, which creates
 * a chosen entity with a chosen tier at the source position or at a given one. Tab completion
 * lists eligible mobs, limited to the minecraft namespace or RiftCreature types, and the names of
 * the TierMobRules profiles. spawn checks everything again, sets the mob up, marks its tier tags,
 * applies the tier and adds it to the level.
 */
package net.soltatra.chaosmod.entity.tier;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.entity.RiftCreature;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierMobCommands {
    private TierMobCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("tiermob")
                .requires(source -> source.m_81373_() instanceof ServerPlayer player && player.m_7500_())
                .then(Commands.m_82127_("spawn")
                        .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82957_(ForgeRegistries.ENTITY_TYPES.getKeys().stream()
                                        .filter(id -> {
                                            // For every registered type, suggestion builds a
                                            // throwaway entity each time suggestions are
                                            // requested, only to test eligibility; that entity is
                                            // never added to the level.
                                            Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(id).m_20615_(context.getSource().m_81372_());
                                            return entity instanceof Mob mob && TierMobRules.eligible(mob)
                                                    && (id.m_135827_().equals("minecraft") || mob instanceof RiftCreature);
                                        }), builder))
                                .then(Commands.m_82129_("tier", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(Arrays.stream(TierMobRules.PROFILES)
                                                .map(TierMobRules.Profile::name), builder))
                                        .executes(context -> spawn(context.getSource(), ResourceLocationArgument.m_107011_(context, "entity").toString(),
                                                StringArgumentType.getString(context, "tier"), context.getSource().m_81371_()))
                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                .executes(context -> spawn(context.getSource(), ResourceLocationArgument.m_107011_(context, "entity").toString(),
                                                        StringArgumentType.getString(context, "tier"), Vec3Argument.m_120844_(context, "pos"))))))));
    }

    /**
     * Returns 1 on success and 0 on any rejection. Only the ineligible-creature case sends an
     * error message.
     */
    private static int spawn(CommandSourceStack source, String id, String tier, Vec3 pos) {
        if (!(source.m_81373_() instanceof ServerPlayer player) || !player.m_7500_()) return 0;
        ResourceLocation location = ResourceLocation.m_135820_(id);
        EntityType<?> type = location == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(location);
        // An unknown entity id or tier name fails silently.
        if (type == null || !ForgeRegistries.ENTITY_TYPES.containsKey(location) || TierMobRules.profile(tier) == null) return 0;
        ServerLevel level = source.m_81372_();
        BlockPos block = BlockPos.m_274446_(pos);
        // The block must be loaded, inside the world border and pass the level's height check.
        if (!level.m_46805_(block) || !level.m_6857_().m_61937_(block) || level.m_151570_(block)) return 0;
        Entity entity = type.m_20615_(level);
        // && binds tighter than ||, so a mob is rejected if it is not a Mob, is not eligible, or
        // is both outside the minecraft namespace and not a RiftCreature.
        if (!(entity instanceof Mob mob) || !TierMobRules.eligible(mob) || !location.m_135827_().equals("minecraft")
                && !(mob instanceof RiftCreature)) {
            source.m_81352_(Component.m_237113_("This creature cannot be tiered."));
            return 0;
        }
        // The mob faces the way the player is facing, with a pitch of zero.
        mob.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0);
        mob.m_6518_(level, level.m_6436_(block), MobSpawnType.COMMAND, null, null);
        // Both flags are written before apply, so apply already sees them when it assigns the
        // tier.
        mob.getPersistentData().m_128379_("TierSpawnRolled", true);
        mob.getPersistentData().m_128379_("TierCommandOverride", true);
        TierMobRules.apply(mob, tier);
        // The tier's index in RealityMaterials.TIERS is passed on, which is -1 when the profile
        // name is not in that array.
        if (mob instanceof RiftCreature rift) rift.bindCommand(Arrays.asList(RealityMaterials.TIERS).indexOf(tier));
        if (!level.m_7967_(mob)) return 0;
        // The message reads the tier back from ChaosModTier as apply stored it, rather than
        // echoing the requested string.
        source.m_288197_(() -> Component.m_237113_("Spawned " + location + " (" + mob.getPersistentData().m_128461_("ChaosModTier") + ")"), false);
        return 1;
    }
}
