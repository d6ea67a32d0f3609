/*
 * Keeps a saved, per-level list of meteors in flight and animates them on level ticks. launch
 * queues a flight with a packed impact position and Age 0, up to eight at a time. Every level tick
 * first may roll to call MeteorGenerator.generate near a random player, then ages each flight,
 * moves its block display along a curved path, and adds particles and sound. At Age 120 it removes
 * the flight and calls generateMeteorAt. Each display carries the ChaosMeteorVisual flag and its
 * UUID is kept in the flight, so cleanStaleVisual can cancel flagged displays that no flight
 * refers to.
 */
package net.soltatra.chaosmod.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class MeteorFlight extends SavedData {
    /**
     * Each entry holds Impact as a packed position and Age, plus Display as a UUID once a visual
     * exists; entries are changed in place by tick and visual.
     */
    private final List<CompoundTag> flights = new ArrayList<>();

    private static MeteorFlight get(ServerLevel level) {
        // One instance per level, loaded from or created under the name chaos_meteor_flights.
        return level.m_8895_().m_164861_(MeteorFlight::load, MeteorFlight::new, "chaos_meteor_flights");
    }

    private static MeteorFlight load(CompoundTag tag) {
        MeteorFlight data = new MeteorFlight();
        // The list is read with the compound type id, which matches the cast to CompoundTag on
        // each entry.
        for (Tag entry : tag.m_128437_("Flights", 10))
            data.flights.add((CompoundTag) entry);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        flights.forEach(flight -> list.add(flight.m_6426_()));
        tag.m_128365_("Flights", list);
        return tag;
    }

    /** Meteors never fly in the Nether or the End. */
    public static boolean allowed(ServerLevel level) {
        return !level.m_46472_().equals(Level.f_46429_)
                && !level.m_46472_().equals(Level.f_46430_);
    }

    public static void launch(ServerLevel level, BlockPos impact) {
        if (!allowed(level)) return;
        MeteorFlight data = get(level);
        // Launches beyond eight active flights are dropped without notice.
        if (data.flights.size() >= 8) return;
        CompoundTag flight = new CompoundTag();
        flight.m_128356_("Impact", impact.m_121878_());
        flight.m_128405_("Age", 0);
        data.flights.add(flight);
        data.m_77762_();
    }

    private static Display.BlockDisplay visual(ServerLevel level, CompoundTag flight) {
        // Reuses the display whose stored UUID the level still resolves to a block display;
        // otherwise a new one is built and its UUID replaces the old one.
        if (flight.m_128403_("Display") && level.m_8791_(flight.m_128342_("Display")) instanceof Display.BlockDisplay existing) {
            return existing;
        }
        Display.BlockDisplay display = EntityType.f_268573_.m_20615_(level);
        // A null here leaves the flight without a visual; tick checks for null and still runs the
        // flight.
        if (display == null) return null;
        CompoundTag tag = new CompoundTag();
        // The display is saved to a tag, edited and loaded back; a translation of -3 with scale 6
        // centres the six-block shell on the entity position, spanning -3 to +3 on each axis.
        display.m_20240_(tag);
        tag.m_128365_("block_state", NbtUtils.m_129202_(ModBlocks.METEOR_SHELL.get().m_49966_()));
        try {
            tag.m_128365_("transformation", TagParser.m_129359_(
                    "{translation:[-3f,-3f,-3f],scale:[6f,6f,6f],left_rotation:[0f,0f,0f,1f],right_rotation:[0f,0f,0f,1f]}"));
        } catch (Exception e) {
            // The transformation string is constant, so a parse failure is rethrown unchecked
            // rather than handled.
            throw new IllegalStateException(e);
        }
        CompoundTag bright = new CompoundTag();
        bright.m_128405_("block", 15);
        bright.m_128405_("sky", 15);
        tag.m_128365_("brightness", bright);
        tag.m_128350_("view_range", 8f);
        display.m_20258_(tag);
        BlockPos impact = BlockPos.m_122022_(flight.m_128454_("Impact"));
        // One large burning shell travels from a fixed upper-northwest reentry
        // point to the same ground impact used by the meteor event.
        display.m_6034_(impact.m_123341_() - 60, impact.m_123342_() + 150,
                impact.m_123343_() - 30);
        // The flag and the stored UUID are set before spawning, so the join check in
        // cleanStaleVisual already finds this flight.
        display.getPersistentData().m_128379_("ChaosMeteorVisual", true);
        flight.m_128362_("Display", display.m_20148_());
        level.m_7967_(display);
        return display;
    }

    /** Remove display entities from an unloaded or deleted flight. */
    @SubscribeEvent
    public static void cleanStaleVisual(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.getEntity().getPersistentData().m_128471_("ChaosMeteorVisual")) return;
        // A flagged display is let in only if some flight's Display UUID equals its own; otherwise
        // the join is cancelled, so displays saved with flights that no longer exist do not
        // reappear.
        boolean active = get(level).flights.stream().anyMatch(f -> f.m_128403_("Display")
                && f.m_128342_("Display").equals(event.getEntity().m_20148_()));
        if (!active) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        MeteorFlight data = get(level);
        // Like natural rifts, a timer picks a spot near a player: every 6000 ticks a 1 in 4 roll
        // aims a meteor 48 to 96 blocks from a random living player. generate applies allowed and
        // the deflectors.
        if (level.m_46467_() % 6000L == 0L && level.f_46441_.m_188503_(4) == 0) {
            List<ServerPlayer> players = level.m_6907_().stream().filter(p -> !p.m_5833_() && p.m_6084_()).toList();
            if (!players.isEmpty()) {
                ServerPlayer player = players.get(level.f_46441_.m_188503_(players.size()));
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                int distance = 48 + level.f_46441_.m_188503_(49);
                // The offset is the cosine and sine of the angle times the distance, truncated to
                // ints, then moved to the surface height: angle 0 and distance 50 give +50 on x
                // and 0 on z.
                MeteorGenerator.generate(level, level.m_5452_(Heightmap.Types.WORLD_SURFACE,
                        player.m_20183_().m_7918_((int) (Math.cos(angle) * distance), 0, (int) (Math.sin(angle) * distance))));
            }
        }
        if (data.flights.isEmpty()) return;
        Iterator<CompoundTag> it = data.flights.iterator();
        while (it.hasNext()) {
            CompoundTag f = it.next();
            BlockPos impact = BlockPos.m_122022_(f.m_128454_("Impact"));
            // Drop flights in dimensions where meteors are not allowed, before any terrain edits.
            if (!allowed(level)) {
                if (f.m_128403_("Display") && level.m_8791_(f.m_128342_("Display")) != null)
                    level.m_8791_(f.m_128342_("Display")).m_146870_();
                it.remove();
                continue;
            }
            // Flights whose impact fails this level check keep their Age, so they pause rather
            // than advance.
            if (!level.m_46805_(impact)) continue;
            int age = f.m_128451_("Age") + 1;
            f.m_128405_("Age", age);
            Display.BlockDisplay display = visual(level, f);
            // t runs from 0 to 1 over 120 ticks: x and z move in a straight line from the -60, -30
            // offset to the block centre, while y falls as 150·(1−t²). At age 60, t is 0.5, giving
            // offsets of -30 on x, +112.5 on y and -15 on z.
            double t = Math.min(1.0, age / 120.0);
            double x = impact.m_123341_() + .5 - 60 * (1 - t);
            double y = impact.m_123342_() + 150 * (1 - t * t);
            double z = impact.m_123343_() + .5 - 30 * (1 - t);
            if (display != null) {
                display.m_6034_(x, y, z);
                display.m_146922_(age * 4);
            }
            level.m_8767_(ParticleTypes.f_123744_, x, y, z, 20, 2.0, 2.0, 2.0, .035);
            level.m_8767_(ParticleTypes.f_123755_, x, y + 3, z, 10, 1.7, 2.0, 1.7, .02);
            // The sound plays at ages 30, 60, 90 and 120.
            if (age % 30 == 0) level.m_6263_(null, x, y, z, SoundEvents.f_11936_,
                    SoundSource.WEATHER, 6f, .6f);
            // At age 120 the display is removed, the flight is dropped through the iterator so the
            // loop can go on, and the meteor is placed at the impact.
            if (age >= 120) {
                if (display != null) display.m_146870_();
                it.remove();
                MeteorGenerator.generateMeteorAt(level, impact);
            }
        }
        // Reached on every tick that had flights, since at least the Ages or the list have
        // changed.
        data.m_77762_();
    }
}
