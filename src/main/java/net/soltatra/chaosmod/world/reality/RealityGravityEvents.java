package net.soltatra.chaosmod.world.reality;

import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus, so both handlers run for every entity on every tick. The
 * cheap state and dimension checks come before the region lookup.
 */
@Mod.EventBusSubscriber(
    modid = "chaosmod",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class RealityGravityEvents {

    // ─────────────────────────────────────────────────────────────────────────
    // Player tick
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in two phases. Acting only on END scales motion once per tick, after
        // the player's own movement update.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (!player.m_9236_().m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (player.m_20096_()) return;
        if (player.m_20072_() || player.m_21255_()) return;

        // Uses the fixed-seed overload, so the region layout is the same in every world.
        GeneratedReality reality = RealityRegionResolver.resolve(player.m_20183_());
        applyGravity(player, reality);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Mob tick
    // ─────────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        // Players are handled by onPlayerTick. Skipping them here applies gravity to a player only
        // once per tick.
        if (entity instanceof Player)                   return;
        if (entity.m_9236_().m_5776_())                  return;
        if (!entity.m_9236_().m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) return;
        if (entity.m_20096_())                           return;
        if (entity.m_20072_() || entity.m_21255_())      return;

        GeneratedReality reality = RealityRegionResolver.resolve(entity.m_20183_());
        applyGravity(entity, reality);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Core gravity application — works for both players and mobs
    // ─────────────────────────────────────────────────────────────────────────

    private static void applyGravity(LivingEntity entity, GeneratedReality reality) {
        // Applied on every airborne tick, so the scaling compounds. With 0.45, a fall speed of
        // -0.5 becomes -0.225, and fall distance shrinks by 0.45 each tick. Above 1.0 nothing is
        // scaled: with 1.35 each falling tick gains 0.35 of vanilla's 0.08 gravity and 0.35 of
        // its fall in fall distance.
        double modifier = getGravityModifier(reality);

        // No modification needed for neutral gravity
        if (modifier == 1.0) return;

        Vec3 motion = entity.m_20184_();

        // Change vertical motion only while falling. Heavy gravity adds its extra pull, so drag
        // still gives a terminal speed, about modifier times vanilla's
        if (motion.f_82480_ < 0) {
            double newY = modifier < 1.0 ? motion.f_82480_ * modifier : motion.f_82480_ - 0.08 * (modifier - 1.0);

            entity.m_20334_(motion.f_82479_, newY, motion.f_82481_);

            // Low gravity scales the accumulated fall distance; heavy gravity adds (modifier - 1)
            // times this tick's fall, so a heavy fall counts about modifier times its height
            if (modifier < 1.0) entity.f_19789_ *= (float) modifier;
            else entity.f_19789_ -= (float) (newY * (modifier - 1.0));

            // Marks the motion change for syncing to the client
            entity.f_19812_ = true;
        }

        // Slightly boost upward motion in low-gravity regions
        if (modifier < 1.0 && motion.f_82480_ > 0) {
            // Only reached for upward motion, so it never overlaps the falling branch. The factor
            // compounds per tick: 1.015^10 ≈ 1.16 over ten ticks.
            entity.m_20334_(
                    motion.f_82479_,
                    motion.f_82480_ * 1.015,   // small upward boost per tick
                    motion.f_82481_
            );
            entity.f_19812_ = true;
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Gravity modifier values
    // 1.0 = normal fall speed
    // < 1.0 = floaty / low gravity, also reduces fall damage
    // > 1.0 = heavy / crushing, increases fall speed
    // ─────────────────────────────────────────────────────────────────────────

    private static double getGravityModifier(GeneratedReality reality) {
        // Sky Islands always have very low gravity
        if (reality.worldType == RealityWorldType.SKY_ISLANDS) return 0.45;

        // Only reached for worlds that are not sky islands. NORMAL and any unlisted profile id
        // return 1.0, which applyGravity treats as a no-op.
        return switch (reality.profile) {
            case RealityProfile.FROZEN_VOID    -> 0.55;  // low gravity
            case RealityProfile.NOVA_CRYSTAL   -> 0.75;  // gentle float
            case RealityProfile.ZENITH_ABYSS   -> 1.35;  // heavy, crushing
            case RealityProfile.CRIMSON_SOLAR  -> 1.05;  // slightly heavy
            case RealityProfile.CHAOTIC_MIXED  -> 1.15;  // heavy
            default                            -> 1.0;   // NORMAL — vanilla gravity
        };
    }
}
