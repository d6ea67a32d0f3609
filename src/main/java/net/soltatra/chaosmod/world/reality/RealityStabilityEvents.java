/*
 * Applies per-region stability rules in the rift dimension on top of RealityStabilitySavedData.
 * Block breaks and mob deaths drain the region they happen in. The level tick advances collapse
 * countdowns and kills players standing in collapsed regions. Once every 20 ticks it syncs each
 * player's region state; during a countdown it also warns the player, fakes vanishing terrain and
 * stirs nearby monsters, and low stability adds lightning and extra zombies. Fake terrain is
 * tracked per player in ILLUSIONS, and restoreIllusion must run before the next dissolve so the
 * previous batch is resent as real before a new entry replaces it.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.RealityDepositBlock;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.RealityStabilityS2CPacket;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class RealityStabilityEvents {
    // Blocks shown to a player as air on the client only, so they can be restored later
    private record Illusion(ServerLevel level, List<BlockPos> blocks) {}
    /**
     * Holds one entry per player UUID. dissolve overwrites the entry, so whatever was stored must
     * already have been restored.
     */
    private static final Map<UUID, Illusion> ILLUSIONS = new HashMap<>();

    /**
     * Removes the player's entry and resends the real state of each recorded position, but only
     * when the player is still in the same level object; otherwise the entry is just dropped.
     */
    private static void restoreIllusion(ServerPlayer player) {
        Illusion previous = ILLUSIONS.remove(player.m_20148_());
        if (previous != null && previous.level() == player.m_284548_()) {
            for (BlockPos pos : previous.blocks()) player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(previous.level(), pos));
        }
    }

    // Sends fake air updates for random surface blocks around the player
    private static void dissolve(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        List<BlockPos> blocks = new ArrayList<>();
        // Makes 40 tries at random columns in a 25x25 square centred on the player (offsets
        // -12..12). The same column can be picked twice, which only duplicates a list entry.
        for (int i = 0; i < 40; i++) {
            BlockPos column = player.m_20183_().m_7918_(level.f_46441_.m_188503_(25) - 12, 0, level.f_46441_.m_188503_(25) - 12);
            // Skips unloaded columns and anything within squared distance 36, i.e. closer than 6
            // blocks, so the ground right around the player stays visible.
            if (!level.m_46805_(column) || column.m_123331_(player.m_20183_()) < 36) continue;
            // The heightmap gives the free position above the surface, so stepping one block down
            // lands on the topmost surface block.
            BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column).m_7495_();
            BlockState state = level.m_8055_(pos);
            // Only positions whose state passes all three checks are hidden. The server-side block
            // is never changed, only the client's view of it.
            if (!state.m_60795_() && !state.m_155947_() && state.m_60800_(level, pos) >= 0) {
                player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, Blocks.f_50016_.m_49966_()));
                blocks.add(pos);
            }
        }
        // Stored even when empty, replacing any earlier entry for this player.
        ILLUSIONS.put(player.m_20148_(), new Illusion(level, blocks));
    }

    /**
     * Entries are dropped here without resending any blocks.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { ILLUSIONS.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) { ILLUSIONS.remove(event.getEntity().m_20148_()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ILLUSIONS.clear(); }

    public static boolean isRift(Level level) { return level.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY); }
    /**
     * True for blocks in the Forge ores tag and for four of the mod's own blocks. It decides
     * whether a break costs ORE_LOSS or BLOCK_LOSS.
     */
    private static boolean ore(BlockState state) { return state.m_204336_(Tags.Blocks.ORES) || state.m_60713_(ModBlocks.UNSTABLE_PARTICLE_ORE.get()) || state.m_60713_(ModBlocks.STABLE_PARTICLE_ORE.get()) || state.m_60713_(ModBlocks.DARKLIGHT_ORE.get()) || state.m_60713_(ModBlocks.ZENITH_CRYSTAL_BLOCK.get()); }

    /**
     * Runs at lowest priority. Breaks of reality deposit blocks are skipped, as are breaks outside
     * a server-side rift level and breaks by players for whom m_7500_ holds. For example, one ore
     * drains 1000, so a fresh region of 100000 reaches zero after 100 ores or 200 ordinary blocks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void mined(BlockEvent.BreakEvent event) {
        if (event.getState().m_60734_() instanceof RealityDepositBlock) return;
        if (!(event.getLevel() instanceof ServerLevel level) || !isRift(level) || event.getPlayer().m_7500_()) return;
        RealityStabilitySavedData data = RealityStabilitySavedData.get(level);
        RealityStabilitySavedData.State state = data.state(event.getPos());
        // A collapsed region takes no further drain, and State.drain also ignores drains once the
        // countdown has started.
        if (state.collapsed) return;
        boolean ore = ore(event.getState());
        data.drain(event.getPos(), ore ? RealityStabilitySavedData.ORE_LOSS : RealityStabilitySavedData.BLOCK_LOSS);
    }

    /**
     * Any Mob dying in a server-side rift level drains MOB_LOSS (250) from the region at its
     * position, whoever killed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void killed(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob) || !(event.getEntity().m_9236_() instanceof ServerLevel level) || !isRift(level)) return;
        RealityStabilitySavedData data = RealityStabilitySavedData.get(level);
        if (data.state(event.getEntity().m_20183_()).collapsed) return;
        data.drain(event.getEntity().m_20183_(), RealityStabilitySavedData.MOB_LOSS);
    }

    @SubscribeEvent public static void tick(TickEvent.LevelTickEvent event) {
        // Works only at the END phase and only for the rift level.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || !isRift(level)) return;
        RealityStabilitySavedData data = RealityStabilitySavedData.get(level);
        // Advances every running countdown by one tick before players are checked, so a region
        // that collapses this tick kills its occupants in the same tick.
        data.tick();
        // Iterates a copy because collapseDeath may move or kill the player during the loop. The
        // liveness check keeps a dead player from being handled again on later ticks.
        for (ServerPlayer player : List.copyOf(level.m_6907_()))
            if (player.m_6084_() && data.state(player.m_20183_()).collapsed) collapseDeath(player);
        // Everything below runs once per 20 game ticks.
        if (level.m_46467_() % 20 != 0) return;
        for (ServerPlayer player : List.copyOf(level.m_6907_())) {
            // Restores last second's fake air first, so each illusion lasts about one second and
            // is renewed only while a countdown is still running.
            restoreIllusion(player);
            RealityStabilitySavedData.State state = data.state(player.m_20183_());
            if (!state.collapsed && player.m_6084_()) {
                // Only players who are alive in a region that has not collapsed get the sync and
                // the effects below.
                ModMessages.sendToPlayer(new RealityStabilityS2CPacket(state.stability, state.remaining), player);
                if (state.remaining >= 0) {
                    // Rounds up to whole seconds: remaining 600 gives 619/20 = 30, and remaining 1
                    // gives 1, so the display never shows 0 while ticks remain.
                    int seconds = (state.remaining + 19) / 20;
                    // The chat warning is sent once per countdown. The flag lives in the player's
                    // persistent data and is removed when the player stands in a region without a
                    // countdown, and in collapseDeath.
                    if (!player.getPersistentData().m_128471_("ChaosCollapseWarned")) {
                        player.m_213846_(Component.m_237110_("message.chaosmod.collapse_warning", seconds).m_130940_(ChatFormatting.RED));
                        player.getPersistentData().m_128379_("ChaosCollapseWarned", true);
                    }
                    // The countdown text itself is refreshed every second on the action bar.
                    player.m_5661_(Component.m_237110_("message.chaosmod.collapse_countdown", seconds).m_130940_(ChatFormatting.RED), true);
                    dissolve(player);
                    // Every monster within 24 blocks of the player's box that shares the player's
                    // region gets a random push. It also targets the player unless m_7500_ or
                    // m_5833_ holds for that player.
                    if (level.m_46467_() % 20 == 0) for (Mob mob : level.m_45976_(Mob.class, player.m_20191_().m_82400_(24))) {
                        if (mob instanceof Monster && RealityStabilitySavedData.key(mob.m_20183_()) == RealityStabilitySavedData.key(player.m_20183_())) {
                            if (!player.m_7500_() && !player.m_5833_()) mob.m_6710_(player);
                            // The push is up to ±0.5 on X and ±0.35 on Z, with a fixed 0.4 upward.
                            mob.m_20334_((level.f_46441_.m_188500_()-0.5)*1.0, 0.40, (level.f_46441_.m_188500_()-0.5)*0.7);
                            mob.f_19864_ = true;
                        }
                    }
                } else player.getPersistentData().m_128473_("ChaosCollapseWarned");
                // Game time is already a multiple of 20 here, so the modulo-80 test passes on
                // every fourth pass, giving one strike per 80 ticks at stability 25000 or below.
                if (state.stability <= 25000 && level.m_46467_() % 80 == 0) {
                    // The strike column is 24 to 39 blocks away on both +X and +Z, so it never
                    // lands on the player. It is skipped if that column is unloaded or in another
                    // region.
                    BlockPos strike = player.m_20183_().m_7918_(24+level.f_46441_.m_188503_(16),0,24+level.f_46441_.m_188503_(16));
                    if (level.m_46805_(strike) && RealityStabilitySavedData.key(strike) == RealityStabilitySavedData.key(player.m_20183_())) {
                        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                        if (bolt != null) { bolt.m_20874_(true); bolt.m_20219_(Vec3.m_82539_(level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, strike))); level.m_7967_(bolt); }
                    }
                }
                // At stability 50000 or below, extra zombies are tried every 60 ticks.
                if (state.stability <= 50000 && level.m_46467_() % 60 == 0) spawnExtra(level, player, state.stability);
            }
        }
    }

    private static void spawnExtra(ServerLevel level, ServerPlayer player, int stability) {
        // Bails out for players for whom m_7500_ or m_5833_ holds, on peaceful, when the game rule
        // is off, or when 32 or more monsters are already within 48 blocks.
        if (player.m_7500_() || player.m_5833_() || level.m_46791_() == Difficulty.PEACEFUL || !level.m_46469_().m_46207_(GameRules.f_46134_) || level.m_45976_(Monster.class, player.m_20191_().m_82400_(48)).size() >= 32) return;
        // Three attempts at stability 25000 or below, otherwise two.
        int count = stability <= 25000 ? 3 : 2;
        for (int i = 0; i < count; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Picks a random point on a circle of radius 28 around the player; the int cast
            // truncates toward zero.
            BlockPos column = player.m_20183_().m_7918_((int)(Math.cos(angle)*28.0), 0, (int)(Math.sin(angle)*28.0));
            if (!level.m_46805_(column) || !level.m_6857_().m_61937_(column)) continue;
            BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            // Rejected if the surface position lies in another region or holds fluid.
            if (RealityStabilitySavedData.key(pos) != RealityStabilitySavedData.key(player.m_20183_()) || !level.m_6425_(pos).m_76178_()) continue;
            Zombie mob = EntityType.f_20501_.m_20615_(level);
            if (mob == null) continue;
            mob.m_7678_(pos.m_123341_()+0.5, pos.m_123342_(), pos.m_123343_()+0.5, 0F, 0F);
            // The zombie is added only if both placement checks pass; otherwise the created entity
            // is simply not added.
            if (level.m_45786_(mob) && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) { mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null); level.m_7967_(mob); }
        }
    }

    /**
     * Called from tick for a living player standing in a collapsed region.
     */
    private static void collapseDeath(ServerPlayer player) {
        restoreIllusion(player);
        // If the player's respawn dimension is the rift, it is reset to Level.f_46428_ with no
        // position.
        if (player.m_8963_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY))
            player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
        // Removing the warning flag lets a later countdown warn again. The message and the kill
        // follow.
        player.m_6915_(); player.m_150109_().m_36071_(); player.getPersistentData().m_128473_("ChaosCollapseWarned");
        player.m_213846_(Component.m_237115_("message.chaosmod.reality_collapsed"));
        player.m_6074_();
    }
}
