/*
 * Runs one game test against a fresh RiftSavedData and the test's level. A single rift record is
 * moved through its live, closing and closed states to check the spacing rule. A small pad is then
 * built at the origin to check that natural creation refuses a position marked as placed and
 * succeeds once that mark is cleared.
 */
package net.soltatra.chaosmod.world.rift;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Checks of the natural-rift spacing and creation rules. */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class NaturalRiftGameTests {
    /**
     * Runs in the control_test structure as one sequence, because the creation steps rely on the
     * old record having already been switched to CLOSED.
     */
    @GameTest(m_177046_ = "control_test")
    public static void closedScarsDoNotBlockNaturalRifts(GameTestHelper helper) {
        RiftSavedData rifts = new RiftSavedData();
        BlockPos origin = helper.m_177449_(new BlockPos(2, 10, 2));
        RiftRecord old = new RiftRecord(UUID.randomUUID(), 0, origin, RiftSize.MINOR, 0L, 24000L);
        rifts.add(old);
        // This point is 60 blocks along X, so the first assertion requires the live exclusion to
        // reach at least that far.
        final BlockPos nearby = origin.m_7918_(60, 0, 0);
        helper.m_246336_(!RiftEvents.naturalSpacing(rifts, nearby), "Live rifts retain exclusion radius");

        old.state = RiftRecord.State.CLOSING;
        helper.m_246336_(!RiftEvents.naturalSpacing(rifts, origin), "Closing rifts remain protected");
        old.state = RiftRecord.State.CLOSED;
        helper.m_246336_(RiftEvents.naturalSpacing(rifts, origin), "Closed scar cannot permanently block the region");

        // Builds a 7 by 6 by 7 box around the origin. Layers below the origin's Y get grass and
        // the rest get air, so the origin stands on a surface block with open space above.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-3, -2, -3), origin.m_7918_(3, 3, 3))) {
            helper.m_177100_().m_7731_(pos, pos.m_123342_() < origin.m_123342_() ? Blocks.f_50440_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }
        // Clear the chunk's structure references so they cannot affect eligibility; restored afterwards.
        HashMap<Structure, LongSet> references = new HashMap<>(helper.m_177100_().m_46865_(origin).m_62769_());
        helper.m_177100_().m_46865_(origin).m_62737_(new HashMap<>());
        try {
            // Recording the block under the origin as placed is what the next assertion expects to
            // block creation.
            rifts.placed.add(origin.m_7495_().m_121878_());
            helper.m_246336_(!RiftEvents.tryCreateNaturalAt(helper.m_177100_(), rifts, origin, 100L), "Player-built terrain remains protected");
            rifts.placed.clear();
            helper.m_246336_(RiftEvents.tryCreateNaturalAt(helper.m_177100_(), rifts, origin, 100L), "Natural creation succeeds on eligible terrain beside a closed scar");
            // The old record is CLOSED, so the only live rift left should be the one just created.
            RiftRecord created = rifts.live().iterator().next();
            helper.m_246336_(created.core != null && helper.m_177100_().m_8791_(created.core) != null, "Natural creation materializes the visible rift");
            // Removes the spawned rift entity so it does not outlive the test.
            helper.m_177100_().m_8791_(created.core).m_146870_();
        } finally {
            helper.m_177100_().m_46865_(origin).m_62737_(references);
        }
        helper.m_177412_();
    }
}
