/*
 * Checks two rules of the rift dimension's abyss regions. The first spawns one zombie near the
 * floor and one near the ceiling of an abyss region, then compares the health and attack modifiers
 * found under two fixed ids with a depth formula. The second drops a cow down a cleared shaft and
 * bounds its fall speed and fall distance. Each test removes the mobs it spawned in a finally
 * block, even when an assertion fails.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityProfile;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealityWorldType;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Monsters spawning in an abyss region of the rift dimension get health and attack bonuses that grow with depth below the top quarter. */
class AbyssDepthTest
{
    /**
     * Ids under which the modifiers are looked up on the spawned mobs.
     */
    private static final UUID HEALTH = UUID.fromString("c75877ba-f8df-40f4-b14a-656de3d8e705");
    private static final UUID ATTACK = UUID.fromString("85cdf6de-4d48-4409-a7f6-e03f17b19c23");

    @Test
    void abyssMonstersScaleWithSpawnDepth()
    {
        ServerLevel rift = Host.start(true).level(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        // region (0, -6) of the fixed reality layout is an abyss
        BlockPos deep = new BlockPos(15500, rift.m_141937_() + 24, -299_500);
        // 20 blocks under the ceiling, inside the top quarter whenever the build range is at least
        // 80 blocks.
        BlockPos shallow = new BlockPos(15510, rift.m_151558_() - 20, -299_500);
        assertEquals(RealityWorldType.ABYSS, RealityRegionResolver.resolve(deep).worldType);
        Zombie low = EntityType.f_20501_.m_262496_(rift, deep, MobSpawnType.NATURAL);
        Zombie high = EntityType.f_20501_.m_262496_(rift, shallow, MobSpawnType.NATURAL);
        try
        {
            // Depth is 0 at the ceiling and 1 at the floor, and the bonus rises from 0 at a
            // quarter depth to 1 at the floor. With a 384-block range, 24 above the floor gives
            // depth 360/384 = 0.9375 and bonus 0.6875/0.75 ≈ 0.917.
            double depth = (rift.m_151558_() - low.m_20186_()) / (rift.m_151558_() - rift.m_141937_());
            double bonus = (depth - 0.25) / 0.75;
            assertEquals(bonus, low.m_21051_(Attributes.f_22276_).m_22111_(HEALTH).m_22218_(), 1e-9);
            // The attack modifier is three quarters of the health one.
            assertEquals(bonus * 0.75, low.m_21051_(Attributes.f_22281_).m_22111_(ATTACK).m_22218_(), 1e-9);
            assertEquals(0.0, high.m_21051_(Attributes.f_22276_).m_22111_(HEALTH).m_22218_(), "no bonus in the top quarter");
            assertEquals(low.m_21233_(), low.m_21223_(), "spawns at its raised full health");
        }
        finally
        {
            low.m_146870_();
            high.m_146870_();
        }
    }

    @Test
    void heavyAbyssGravityKeepsAFallBounded()
    {
        Host host = Host.start(true);
        ServerLevel rift = host.level(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        BlockPos top = new BlockPos(15520, 270, -299_500);
        // The profile check makes sure the shaft lies in the heavy-gravity region the test is
        // about.
        assertEquals(RealityProfile.ZENITH_ABYSS, RealityRegionResolver.resolve(top).profile);
        // a shaft of air under the cow, deep enough for its whole fall
        for (int y = top.m_123342_(); y > 60; y--) rift.m_46597_(top.m_175288_(y), Blocks.f_50016_.m_49966_());
        Cow cow = EntityType.f_20557_.m_262496_(rift, top, MobSpawnType.NATURAL);
        try
        {
            double fastest = 0.0;
            // 50 single ticks; the largest downward speed is kept, with the sign flipped so
            // falling counts as positive.
            for (int t = 0; t < 50; t++)
            {
                host.tick(1);
                fastest = Math.max(fastest, -cow.m_20184_().f_82480_);
            }
            double fallen = top.m_123342_() - cow.m_20186_();
            assertTrue(fastest < 10.0, "heavy gravity keeps a terminal fall speed, not " + fastest);
            // Fall distance may be at most twice the height the cow actually lost.
            assertTrue(cow.f_19789_ <= 2.0 * fallen, "fall distance " + cow.f_19789_ + " after falling " + fallen);
        }
        finally
        {
            cow.m_146870_();
        }
    }
}
