/*
 * Game tests for the accelerator's start and stop behaviour. The first drives an AcceleratorCycle
 * directly through restored states to check when a stop ends in one collision and when the beam
 * fades out instead. The second builds a 7x7 ring around a center rod in the control_test
 * structure. It then drives a ZenithAcceleratorInputEntity through menu actions, ticks, saves and
 * reloads, checking each step with m_246336_ before calling m_177412_ at the end.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.CenterAcceleratorRodEntity;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.screen.ZenithAcceleratorMenu;
import net.soltatra.chaosmod.world.AcceleratorCycle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * PrefixGameTestTemplate(false) makes control_test name the structure template as written, without
 * the class name in front.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class AcceleratorDashboardGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void stopCrossingAndPreparation(GameTestHelper helper) {
        // A stop requested right after start, before any tick, must leave the cycle inactive.
        AcceleratorCycle cycle = new AcceleratorCycle();
        cycle.start();
        cycle.requestStop();
        helper.m_246336_(!cycle.active(), "Preparation can be cancelled before launch");

        // From a restored ORBIT state with 0.75 and 23.8, the first tick after a stop still
        // reports ORBIT motion ending at 24.0, while the cycle itself has moved to INJECTION.
        cycle.restore(AcceleratorCycle.Stage.ORBIT, 0, 0.75, 23.8);
        cycle.requestStop();
        AcceleratorCycle.Motion motion = cycle.tick();
        helper.m_246336_(motion.stage() == AcceleratorCycle.Stage.ORBIT
                && motion.to() == 24.0 && cycle.stage() == AcceleratorCycle.Stage.INJECTION,
                "At 50 percent, Stop redirects only at next Input crossing");
        // Twenty further ticks must produce exactly one collision and leave the cycle inactive.
        int collisions = 0;
        for (int i = 0; i < 20; i++) {
            if (cycle.tick().collision()) collisions++;
        }
        helper.m_246336_(collisions == 1 && !cycle.active(), "One collision, without duplicate rewards");

        // 0.7499 sits just below the 0.75 used above. Here every tick must lower the speed without
        // a collision until the cycle ends, and the 200-tick cap keeps the loop bounded.
        cycle.restore(AcceleratorCycle.Stage.ORBIT, 0, 0.7499, 23.8);
        cycle.requestStop();
        for (int i = 0; i < 200 && cycle.active(); i++) {
            double speed = cycle.speed();
            AcceleratorCycle.Motion fading = cycle.tick();
            helper.m_246336_(!fading.collision() && cycle.speed() < speed, "Sub-50% beam decelerates with no collision");
        }
        helper.m_246336_(!cycle.active(), "Weak beam disappears");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void startStopPersistenceAndValidation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos center = helper.m_177449_(new BlockPos(5, 70, 5));
        BlockPos input = center.m_122030_(3);
        level.m_7731_(center, Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(input, Blocks.f_50016_.m_49966_(), 2);
        // Fills a 7x7 square at the center's height: the rod in the middle, curve pieces at the
        // four corners, straight pieces along the other edge cells, and the f_50016_ default state
        // everywhere inside.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++) {
                BlockState state = Blocks.f_50016_.m_49966_();
                boolean xEdge = Math.abs(x) == 3, zEdge = Math.abs(z) == 3;
                if (x == 0 && z == 0) state = ModBlocks.CENTER_ACCELERATOR_ROD.get().m_49966_();
                else if (xEdge && zEdge) {
                    // Corner facing depends on the quadrant: (-3,-3) faces SOUTH, (-3,3) EAST,
                    // (3,-3) WEST and (3,3) NORTH.
                    Direction facing = x < 0 ? (z < 0 ? Direction.SOUTH : Direction.EAST)
                            : (z < 0 ? Direction.WEST : Direction.NORTH);
                    state = ModBlocks.ZENITH_ACCELERATOR_CURVE.get().m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, facing);
                } else if (xEdge || zEdge) {
                    // Edge cells with |x| = 3 face NORTH, and those with |z| = 3 face EAST.
                    state = ModBlocks.ZENITH_ACCELERATOR.get().m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, xEdge ? Direction.NORTH : Direction.EAST);
                }
                level.m_7731_(center.m_7918_(x, 0, z), state, 2);
            }
        // The input block is written last and replaces whatever the loop put at its position.
        level.m_7731_(input, ModBlocks.ZENITH_ACCELERATOR_INPUT.get().m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH), 2);
        // The input gets 64 ZENITH_BAR in slot 0 and full energy. One tick must still not start
        // it, since a new accelerator waits for an explicit start.
        ZenithAcceleratorInputEntity inputEntity = (ZenithAcceleratorInputEntity) level.m_7702_(input);
        inputEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new)
                .insertItem(0, new ItemStack(ModItems.ZENITH_BAR.get(), 64), false);
        inputEntity.setClientEnergy(inputEntity.getLongMaxEnergyStored());
        inputEntity.tick(level, input, inputEntity.m_58900_());
        helper.m_246336_(!inputEntity.isRunning() && !inputEntity.operationEnabled(), "New Accelerator waits for Start");

        Player player = helper.m_177368_();
        player.m_6034_(input.m_123341_() + 0.5, input.m_123342_() + 0.5, input.m_123343_() + 0.5);
        // The player stands at the input's center, so the nearby-player check passes. Action 0
        // first starts the machine, then requests a stop, and is refused while the beam is still
        // being routed.
        ZenithAcceleratorMenu menu = new ZenithAcceleratorMenu(1, player.m_150109_(), inputEntity);
        helper.m_246336_(menu.m_6366_(player, 0), "Nearby player may start");
        inputEntity.tick(level, input, inputEntity.m_58900_());
        helper.m_246336_(inputEntity.isRunning() && menu.actualConsumption() == 8_000_000L,
                "Started cycle consumes expected energy");
        // Energy is refilled before each of the 100 ticks so the running cycle never runs short.
        for (int i = 0; i < 100; i++) {
            inputEntity.setClientEnergy(inputEntity.getLongMaxEnergyStored());
            inputEntity.tick(level, input, inputEntity.m_58900_());
        }
        // The input count and saved distance are captured here so the tick after the stop can be
        // compared against them.
        int material = inputEntity.getInputCount();
        double beforeStop = inputEntity.m_187482_().m_128459_("distance");
        menu.m_6366_(player, 0);
        inputEntity.tick(level, input, inputEntity.m_58900_());
        helper.m_246336_(inputEntity.isRunning() && inputEntity.m_187482_().m_128459_("distance") > beforeStop
                && inputEntity.getInputCount() == material, "Stop keeps moving without accelerating or consuming material");
        helper.m_246336_(!menu.m_6366_(player, 0), "Cannot restart while the beam is being routed");
        // Saving and reloading through m_187482_ and m_142466_ must keep both the stop request and
        // the running beam.
        CompoundTag saved = inputEntity.m_187482_();
        inputEntity.m_142466_(saved);
        helper.m_246336_(!inputEntity.operationEnabled() && inputEntity.isRunning(), "Stop request persists without freezing beam");

        // With energy cut to 0, the stopped beam must still end within 3000 ticks. The failure is
        // recorded as metric(20) == 2, and the center rod gets no energy.
        inputEntity.setClientEnergy(0L);
        for (int i = 0; i < 3_000 && inputEntity.isRunning(); i++) inputEntity.tick(level, input, inputEntity.m_58900_());
        helper.m_246336_(!inputEntity.isRunning() && !inputEntity.operationEnabled(),
                "Weak stopped beam dissipates even when input power runs out");
        helper.m_246336_(menu.metric(20) == 2, "Failed cycle is visible in dashboard");
        helper.m_246336_(((CenterAcceleratorRodEntity) level.m_7702_(center)).getLongEnergyStored() == 0,
                "Failed beam awards no collector energy");
        // One more tick confirms that the disabled operation blocks an automatic restart.
        inputEntity.tick(level, input, inputEntity.m_58900_());
        helper.m_246336_(!inputEntity.isRunning(), "Manual stop prevents automatic restart");

        // A saved tag without the OperationEnabled key loads as enabled.
        saved.m_128473_("OperationEnabled");
        inputEntity.m_142466_(saved);
        helper.m_246336_(inputEntity.operationEnabled(), "Legacy save preserves automatic operation");
        // Once the player is moved 30 blocks away, action 0 fails, and the unknown action 99 is
        // refused as well.
        player.m_6034_(input.m_123341_() + 30, input.m_123342_(), input.m_123343_());
        helper.m_246336_(!menu.m_6366_(player, 0), "Remote action denied");
        helper.m_246336_(!menu.m_6366_(player, 99), "Unknown action denied");
        helper.m_177412_();
    }
}
