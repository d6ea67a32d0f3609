package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J42: a mob joining a level gets its tier's stats and "Tier Species" name once; bosses stay vanilla. */
class TierMobTest
{
    @Test
    void joiningMobGetsItsTierStatsAndName()
    {
        ServerLevel level = Host.start(true).overworld();
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.getPersistentData().m_128359_("ChaosModTier", "void");
        zombie.m_6034_(10, 80, 10);
        level.m_7967_(zombie);
        assertEquals("void", zombie.getPersistentData().m_128461_("TierStatsProfile"));
        assertEquals("Void Zombie", zombie.m_7770_().getString());
        assertTrue(zombie.m_21233_() > 20, "tier raises max health");

        Zombie fresh = EntityType.f_20501_.m_20615_(level);
        fresh.m_6034_(12, 80, 10);
        level.m_7967_(fresh);
        assertTrue(fresh.getPersistentData().m_128471_("TierSpawnRolled"), "a natural spawn rolls once");
        zombie.m_146870_();
        fresh.m_146870_();
    }

    @Test
    void naturalBossStaysUntiered()
    {
        ServerLevel level = Host.start(true).overworld();
        WitherBoss wither = EntityType.f_20496_.m_20615_(level);
        wither.m_6034_(14, 90, 10);
        level.m_7967_(wither);
        assertNull(TierMobRules.profile(wither));
        wither.m_146870_();
    }
}
