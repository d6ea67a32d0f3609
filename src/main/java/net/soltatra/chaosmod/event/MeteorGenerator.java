/*
 * Decides what happens to an incoming meteor and builds its landing site. generate first asks
 * MeteorFlight whether meteors are allowed. Then the nearest charged OrbitalDeflectorEntity whose
 * radius covers the impact either captures the meteor as item drops or spends deflection energy to
 * move the impact to a random unprotected surface point, and MeteorFlight.launch is called with
 * the result. generateMeteorAt, visible to the package, runs the capture check again; if that
 * fails it carves a crater, fills a crystal sphere, scatters floor blocks and sets off an
 * explosion. All random rolls use the level's own random source.
 */
package net.soltatra.chaosmod.event;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.OrbitalDeflectorEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public class MeteorGenerator {
    private static final int REDIRECT_ATTEMPTS = 32;
    /**
     * Distances are inclusive at both ends. nextInt(384 - 160 + 1) yields 0..224, so a redirect
     * lands 160..384 blocks from the original impact.
     */
    private static final int MIN_REDIRECT_DISTANCE = 160;
    private static final int MAX_REDIRECT_DISTANCE = 384;

    /**
     * Capture is tried before deflection, and both look up a deflector the same way. So a
     * deflector that refuses the drops can still redirect the same meteor.
     */
    public static void generate(ServerLevel level, BlockPos impactPos) {
        if (!MeteorFlight.allowed(level)) return;
        if (captureMeteor(level, impactPos)) return;
        BlockPos finalImpactPos = resolveDeflectedImpact(level, impactPos);
        MeteorFlight.launch(level, finalImpactPos);
    }

    private static boolean captureMeteor(ServerLevel level, BlockPos impact) {
        OrbitalDeflectorEntity deflector = findChargedDeflectorProtecting(level, impact);
        if (deflector == null) return false;
        List<ItemStack> drops = new ArrayList<>();
        // Builds a sphere of radius 3 without placing anything. Of the 7x7x7 offsets, the 123 with
        // x²+y²+z² ≤ 9 each get a 70/30 roll between the zenith crystal state and the second
        // state. Their drops are computed at the deflector's position with the given tool stack,
        // with no block entity and no breaking entity.
        for (int x = -3; x <= 3; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -3; z <= 3; z++) {
                    if ((x * x) + (y * y) + (z * z) <= 9) {
                        BlockState state = level.f_46441_.m_188501_() < 0.7f
                                ? ModBlocks.ZENITH_CRYSTAL_BLOCK.get().m_49966_()
                                : Blocks.f_50450_.m_49966_();
                        drops.addAll(Block.m_49874_(state, level, deflector.m_58899_(), null, null, new ItemStack(Items.f_42395_)));
                    }
                }
            }
        }
        // When the deflector refuses the drops, this returns false and generate goes on to the
        // deflection step.
        if (!deflector.capture(drops)) return false;
        level.m_8767_(ParticleTypes.f_123810_,
                deflector.m_58899_().m_123341_() + 0.5,
                deflector.m_58899_().m_123342_() + 1,
                deflector.m_58899_().m_123343_() + 0.5,
                60, 1.0, 1.0, 1.0, 0.05);
        for (ServerPlayer player : level.m_6907_()) {
            // The squared distance must be under 65536, so only players within 256 blocks of the
            // deflector get the message.
            if (player.m_20183_().m_123331_(deflector.m_58899_()) < 65536.0D) {
                player.m_213846_(Component.m_237115_("message.chaosmod.meteor_captured"));
            }
        }
        return true;
    }

    private static BlockPos resolveDeflectedImpact(ServerLevel level, BlockPos originalImpactPos) {
        OrbitalDeflectorEntity deflector = findChargedDeflectorProtecting(level, originalImpactPos);
        if (deflector == null) return originalImpactPos;
        // Energy is consumed before a new point is chosen, so it is spent even when the search
        // ends in the fixed fallback.
        if (!deflector.consumeDeflectionEnergy()) return originalImpactPos;

        BlockPos redirected = findSafeRedirectedImpact(level, originalImpactPos);
        // Unlike the capture message, this goes to every player in the level, whatever their
        // distance.
        level.m_6907_().forEach(player -> player.m_213846_(Component.m_237113_("§bOrbital Deflector redirected an incoming anomaly.")));
        level.m_8767_(ParticleTypes.f_123810_,
                deflector.m_58899_().m_123341_() + 0.5,
                deflector.m_58899_().m_123342_() + 1.0,
                deflector.m_58899_().m_123343_() + 0.5,
                80, 1.5, 1.5, 1.5, 0.08);
        return redirected;
    }

    /**
     * Scans every chunk overlapping a square of 128 blocks around the impact. Shifting right by 4
     * floors to chunk coordinates for negatives too: x = 100 gives chunks -2..14. Null chunks are
     * skipped. Among qualifying deflectors the smallest squared distance wins, and a tie keeps the
     * one found first. Returns null when none qualifies.
     */
    private static OrbitalDeflectorEntity findChargedDeflectorProtecting(ServerLevel level, BlockPos impactPos) {
        int radius = 128;
        OrbitalDeflectorEntity closest = null;
        double distance = Double.MAX_VALUE;
        for (int x = (impactPos.m_123341_() - radius) >> 4; x <= (impactPos.m_123341_() + radius) >> 4; x++) {
            for (int z = (impactPos.m_123343_() - radius) >> 4; z <= (impactPos.m_123343_() + radius) >> 4; z++) {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (be instanceof OrbitalDeflectorEntity d && d.canDeflectMeteor() && d.isImpactInsideRadius(impactPos)) {
                        double current = d.m_58899_().m_123331_(impactPos);
                        if (current < distance) {
                            distance = current;
                            closest = d;
                        }
                    }
                }
            }
        }
        return closest;
    }

    /**
     * Each attempt takes a uniform angle and a distance of 160..384 and drops the point onto the
     * WORLD_SURFACE heightmap. The point is accepted only if no charged deflector covers it. After
     * 32 rejections the method returns the surface point at +384 on both x and z, about 543 blocks
     * away, with no protection check.
     */
    private static BlockPos findSafeRedirectedImpact(ServerLevel level, BlockPos originalImpactPos) {
        for (int attempt = 0; attempt < REDIRECT_ATTEMPTS; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = MIN_REDIRECT_DISTANCE + level.f_46441_.m_188503_(MAX_REDIRECT_DISTANCE - MIN_REDIRECT_DISTANCE + 1);
            int x = originalImpactPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = originalImpactPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            BlockPos candidate = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z));
            if (!isProtectedByChargedDeflector(level, candidate)) return candidate;
        }
        int x = originalImpactPos.m_123341_() + MAX_REDIRECT_DISTANCE;
        int z = originalImpactPos.m_123343_() + MAX_REDIRECT_DISTANCE;
        return level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z));
    }

    private static boolean isProtectedByChargedDeflector(ServerLevel level, BlockPos impactPos) {
        return findChargedDeflectorProtecting(level, impactPos) != null;
    }

    static void generateMeteorAt(ServerLevel level, BlockPos impactPos) {
        if (captureMeteor(level, impactPos)) return;
        // 1. The crater size (should be larger than the meteor)
        int craterRadius = 7;
        // 2. The meteor itself should be smaller than the crater
        int meteorRadius = 3;

        // --- Step 1: Dig the Crater ---
        // We dig a large sphere first so we have room for the ball
        for (int x = -craterRadius; x <= craterRadius; x++) {
            for (int y = -craterRadius; y <= craterRadius; y++) {
                for (int z = -craterRadius; z <= craterRadius; z++) {
                    // Every offset within Euclidean distance 7 is overwritten with one fixed state
                    // using flag 3, which trims the 15-wide cube to a sphere.
                    double dist = Math.sqrt(x * x + y * y + z * z);
                    if (dist <= craterRadius) {
                        level.m_7731_(impactPos.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        // --- Step 2: Place the Meteor INSIDE the crater ---
        // Offset the placement so it's at the bottom of the crater
        int yOffset = -(craterRadius - meteorRadius + 1);
        // yOffset is -(7 - 3 + 1) = -5, so the sphere's centre sits 5 below the impact and the
        // sphere spans y-8..y-2. The crater only reaches y-7, so the lowest cell is filled only if
        // it was already air.
        BlockPos meteorCenter = impactPos.m_6625_(Math.abs(yOffset));

        for (int x = -meteorRadius; x <= meteorRadius; x++) {
            for (int y = -meteorRadius; y <= meteorRadius; y++) {
                for (int z = -meteorRadius; z <= meteorRadius; z++) {
                    double dist = Math.sqrt(x * x + y * y + z * z);
                    if (dist <= meteorRadius) {
                        BlockPos currentPos = meteorCenter.m_7918_(x, y, z);
                        // Only place where the block is air
                        if (level.m_8055_(currentPos).m_60795_()) {
                            BlockState state = level.f_46441_.m_188501_() < 0.7f
                                    ? ModBlocks.ZENITH_CRYSTAL_BLOCK.get().m_49966_()
                                    : Blocks.f_50450_.m_49966_();
                            level.m_7731_(currentPos, state, 3);
                        }
                    }
                }
            }
        }

        // --- Step 3: Scatter blocks ---
        // Scatter across the floor of the new crater
        for (int i = 0; i < 15; i++) {
            // nextInt(5) - 2 gives -2..2 on x and z, so 15 picks fall among 25 cells at depth -7.
            BlockPos randomFloor = impactPos.m_7918_(
                    level.f_46441_.m_188503_(5) - 2,
                    -craterRadius,
                    level.f_46441_.m_188503_(5) - 2
            );
            // Placed only when the block itself is not air, so it replaces the solid floor or the
            // meteor's lowest layer there. The same spot can be picked more than once.
            if (!level.m_8055_(randomFloor).m_60795_()) {
                level.m_7731_(randomFloor, Blocks.f_50137_.m_49966_(), 3);
            }
        }

        // --- Step 4: Effects ---
        level.m_255391_(null, impactPos.m_123341_(), impactPos.m_123342_(), impactPos.m_123343_(), 5.0f, true, Level.ExplosionInteraction.BLOCK);
        // The explosion above runs after the meteor is built. ProgressionMining.explode strips
        // zenith crystal positions from its block list, so those cells survive while other nearby
        // blocks may be blown away.
        level.m_6907_().forEach(player ->
                player.m_213846_(Component.m_237113_("§dAnomaly detected:... something has landed!"))
        );
        level.m_8767_(ParticleTypes.f_123755_, impactPos.m_123341_(), impactPos.m_123342_(), impactPos.m_123343_(), 100, 2.0, 2.0, 2.0, 0.1);
    }
}
