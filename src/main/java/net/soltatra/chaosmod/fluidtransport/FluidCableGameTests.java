/*
 * Game tests for fluid movement through cables. Most unit-style tests build FluidTank instances in
 * memory and call FluidTransfer.move with a budget and a recovery callback, then compare the
 * returned amount with tank contents. Several tanks override fill or drain to act differently when
 * simulating and when executing. The world tests place cables and Stellar machine controllers
 * through the cable and tankEndpoint helpers, then check throughput and conservation across
 * callbacks keyed by tick numbers. The remaining tests save a cable's tag, load it into a fresh
 * FluidCableEntity, and compare per-face connection modes and the recovery buffer.
 */
package net.soltatra.chaosmod.fluidtransport;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.WaterloggedCableBlock;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("chaosmod")
public final class FluidCableGameTests {
    /**
     * Builds a tank of the given capacity already holding amount mB of the fluid that the other
     * tests treat as water; amount is not checked against capacity here.
     */
    private static FluidTank waterTank(final int capacity, final int amount) {
        final FluidTank tank = new FluidTank(capacity);
        tank.setFluid(new FluidStack(Fluids.f_76193_, amount));
        return tank;
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void transferConservesPartialAmountsAndRespectsCapacity(final GameTestHelper helper) {
        final FluidTank source = waterTank(4000, 3000);
        final FluidTank destination = new FluidTank(600);
        // Each recovery callback in this test only records a problem, so the test expects
        // FluidTransfer never to hand fluid back in these three calls.
        final int first = FluidTransfer.move(source, destination, 250, stack -> helper.m_177284_("Unexpected recovery fluid"));
        // Budget 1000 exceeds the 350 mB left in the 600 mB destination after the first 250, so
        // only 350 should move.
        final int second = FluidTransfer.move(source, destination, 1000, stack -> helper.m_177284_("Unexpected recovery fluid"));
        // The destination now holds 600 of 600, so this call should move nothing even with budget
        // left.
        final int third = FluidTransfer.move(source, destination, 1000, stack -> helper.m_177284_("Unexpected recovery fluid"));
        helper.m_246336_(first == 250 && second == 350 && third == 0,
                "Partial fills obey the requested budget and remaining destination space");
        // 3000 minus 250 and 350 gives 2400 left in the source, which matches the 600 in the
        // destination with no loss.
        helper.m_246336_(source.getFluidAmount() == 2400 && destination.getFluidAmount() == 600,
                "Exactly the accepted fluid leaves the source");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void incompatibleAndFullTanksNeverDrainSource(final GameTestHelper helper) {
        final FluidTank source = waterTank(4000, 3000);
        final FluidTank lava = new FluidTank(4000);
        lava.setFluid(new FluidStack(Fluids.f_76195_, 1000));
        final FluidTank full = waterTank(4000, 4000);

        // The destination already holds the lava tank's fluid, and FluidTank.fill refuses a
        // different fluid, so a simulated fill reports 0 and nothing should be drained.
        helper.m_246336_(FluidTransfer.move(source, lava, 1000, stack -> helper.m_177284_("No fluid should have been drained")) == 0,
                "Different fluids cannot be mixed");
        // A tank filled to its 4000 capacity accepts 0 mB, which should stop the transfer before
        // any drain.
        helper.m_246336_(FluidTransfer.move(source, full, 1000, stack -> helper.m_177284_("No fluid should have been drained")) == 0,
                "Full destinations stop extraction");
        helper.m_246336_(source.getFluidAmount() == 3000 && lava.getFluidAmount() == 1000,
                "Rejected simulated transfers do not change either tank");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void multiTankSourceCanSkipAnIncompatibleFirstFluid(final GameTestHelper helper) {
        final FluidTank water = waterTank(4000, 1000);
        final FluidTank lava = new FluidTank(4000);
        lava.setFluid(new FluidStack(Fluids.f_76195_, 1000));
        // Two-tank source whose drain(int) returns from the first non-empty tank, so it always
        // offers the water tank first while that tank holds fluid.
        final IFluidHandler source = new IFluidHandler() {
            private final FluidTank[] tanks = {water, lava};

            @Override
            public int getTanks() {
                return tanks.length;
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return tanks[tank].getFluid();
            }

            // Not marked @Override but implements the IFluidHandler method; it reports each
            // wrapped tank's own capacity.
            public int getTankCapacity(int tank) {
                return tanks[tank].getCapacity();
            }

            // Accepts any fluid in any slot; fill still relies on each FluidTank's own rule
            // against mixing fluids.
            public boolean isFluidValid(int tank, FluidStack stack) {
                return true;
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                // Tries the tanks in array order and stops at the first one that accepts anything,
                // so fluid returned here goes to the first tank that takes it.
                for (final FluidTank tank : tanks) {
                    final int filled = tank.fill(resource, action);
                    if (filled > 0) return filled;
                }
                return 0;
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                // Drains by fluid type, so a request for the lava tank's fluid skips the water
                // tank, whose drain(FluidStack) returns empty for a different fluid.
                for (final FluidTank tank : tanks) {
                    final FluidStack drained = tank.drain(resource, action);
                    if (!drained.isEmpty()) return drained;
                }
                return FluidStack.EMPTY;
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                for (final FluidTank tank : tanks) {
                    final FluidStack drained = tank.drain(maxDrain, action);
                    if (!drained.isEmpty()) return drained;
                }
                return FluidStack.EMPTY;
            }
        };
        // The validator admits only the lava tank's fluid, so FluidTransfer must look past what
        // drain(int) offers and pick the second tank.
        final FluidTank destination = new FluidTank(4000, stack -> stack.getFluid().m_6212_(Fluids.f_76195_));

        final int moved = FluidTransfer.move(source, destination, 250,
                stack -> helper.m_177284_("The selected source tank can accept returns"));
        helper.m_246336_(moved == 250 && destination.getFluid().getFluid().m_6212_(Fluids.f_76195_),
                "A matching secondary tank is found even when drain(amount) would offer water");
        // A 250 mB move takes lava from 1000 down to 750 and leaves water at its starting 1000.
        helper.m_246336_(water.getFluidAmount() == 1000 && lava.getFluidAmount() == 750,
                "Only the compatible fluid is extracted from a multi-tank source");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void executionRejectionReturnsFluidToSource(final GameTestHelper helper) {
        final FluidTank source = waterTank(4000, 3000);
        // Accepts fluid while simulating but takes nothing on execution, so simulation promises
        // space that the real fill then refuses.
        final FluidTank destination = new FluidTank(4000) {
            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return action.simulate() ? super.fill(resource, action) : 0;
            }
        };
        helper.m_246336_(FluidTransfer.move(source, destination, 1000,
                stack -> helper.m_177284_("Source can accept its returned fluid")) == 0,
                "An execution-time rejection reports no delivered fluid");
        // With 1000 mB drained and then refused, the test expects the whole amount to be filled
        // back into the source, leaving 3000 and an empty destination.
        helper.m_246336_(source.getFluidAmount() == 3000 && destination.getFluidAmount() == 0,
                "A destination changing after simulation neither deletes nor duplicates fluid");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void failedRollbackPreservesRecoveryFluid(final GameTestHelper helper) {
        // Source that never accepts fill, so any fluid drained from it cannot be put back.
        final FluidTank source = new FluidTank(4000) {
            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return 0;
            }
        };
        // setFluid skips the overridden fill, so the source can be stocked despite refusing fill.
        source.setFluid(new FluidStack(Fluids.f_76193_, 3000));
        final FluidTank destination = new FluidTank(4000) {
            @Override
            public int fill(FluidStack resource, FluidAction action) {
                return action.simulate() ? super.fill(resource, action) : 0;
            }
        };
        final FluidTank recovery = new FluidTank(4000);
        // Here the callback fills a separate recovery tank, which gives the test a place to see
        // the fluid that neither side took.
        helper.m_246336_(FluidTransfer.move(source, destination, 1000,
                stack -> recovery.fill(stack, IFluidHandler.FluidAction.EXECUTE)) == 0,
                "Undelivered fluid is not counted as output");
        // 1000 mB leaves the 3000 mB source and the destination refuses it on execution, so 2000
        // stays in the source and exactly 1000 ends up in recovery.
        helper.m_246336_(source.getFluidAmount() == 2000 && recovery.getFluidAmount() == 1000,
                "A one-way source refusing rollback leaves the exact remainder in recovery");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void invalidBudgetsDoNotMutateTanks(final GameTestHelper helper) {
        final FluidTank source = waterTank(4000, 3000);
        final FluidTank destination = new FluidTank(4000);
        // Zero, negative, and Integer.MIN_VALUE budgets; MIN_VALUE is included because negating it
        // in Java int arithmetic gives MIN_VALUE again.
        for (final int budget : new int[] {0, -1, Integer.MIN_VALUE}) {
            helper.m_246336_(FluidTransfer.move(source, destination, budget,
                            stack -> helper.m_177284_("Invalid budget cannot drain")) == 0,
                    "Invalid budgets are rejected");
        }
        // Both tanks must be untouched after all three calls, so an invalid budget must not drain
        // or fill anything.
        helper.m_246336_(source.getFluidAmount() == 3000 && destination.isEmpty(),
                "No integer underflow creates fluid");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void extractionChangingAfterSimulationCannotCreateFluid(final GameTestHelper helper) {
        // Source that offers the full request when simulated but drains at most 73 mB when
        // executed.
        final FluidTank source = new FluidTank(4000) {
            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                // Works on a copy so the caller's requested stack keeps its amount when the limit
                // is applied.
                final FluidStack actual = resource.copy();
                if (action.execute()) actual.setAmount(Math.min(73, actual.getAmount()));
                return super.drain(actual, action);
            }
        };
        source.setFluid(new FluidStack(Fluids.f_76193_, 3000));
        final FluidTank destination = new FluidTank(4000);

        final int moved = FluidTransfer.move(source, destination, 1000,
                stack -> helper.m_177284_("Destination accepts real extraction"));
        // The simulation promised 1000, but only 73 leaves the source, so 3000 minus 73 leaves
        // 2927, and the destination must get exactly 73.
        helper.m_246336_(moved == 73 && destination.getFluidAmount() == 73 && source.getFluidAmount() == 2927,
                "Only the fluid actually extracted is inserted after a source changes its available amount");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void recoveryFluidSurvivesCableNbtReload(final GameTestHelper helper) {
        final FluidCableEntity cable = cable(helper, new BlockPos(3, 4, 3), FluidCableTier.DARKLIGHT);
        cable.recover(new FluidStack(Fluids.f_76193_, 321));
        // A new entity built from the original's position and state is loaded with the saved tag,
        // which stands in for a save and reload of the world.
        final FluidCableEntity reloaded = new FluidCableEntity(cable.m_58899_(), cable.m_58900_());
        reloaded.m_142466_(cable.m_187482_());

        helper.m_246336_(reloaded.recoveryFluid().getFluid().m_6212_(Fluids.f_76193_)
                        && reloaded.recoveryFluid().getAmount() == 321,
                "An execution-time remainder survives world persistence exactly");
        // Changing the returned stack must not reach the cable, so recoveryFluid is expected to
        // hand out a copy and the next read still shows 321.
        reloaded.recoveryFluid().setAmount(1);
        helper.m_246336_(reloaded.recoveryFluid().getAmount() == 321,
                "Callers cannot mutate the cable recovery buffer through its inspection API");
        helper.m_177412_();
    }

    /**
     * Places the block for the given tier and casts the block entity found there; the cast throws
     * ClassCastException if that block entity is not a FluidCableEntity.
     */
    private static FluidCableEntity cable(final GameTestHelper helper, final BlockPos relative, final FluidCableTier tier) {
        helper.m_177245_(relative, FluidCableContent.block(tier).get());
        return (FluidCableEntity) helper.m_177347_(relative);
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void cableModesAndWaterloggingSurviveNbtReload(final GameTestHelper helper) {
        final BlockPos relative = new BlockPos(3, 4, 3);
        final FluidCableEntity cable = cable(helper, relative, FluidCableTier.VOID);
        cable.setConnection(Direction.UP, ConnectionType.NONE);
        cable.setConnection(Direction.EAST, ConnectionType.INPUT);
        // The tag is kept so it can be loaded both into the fresh entity and back into the
        // original cable further down.
        final CompoundTag saved = cable.m_187482_();
        final FluidCableEntity reloaded = new FluidCableEntity(cable.m_58899_(), cable.m_58900_());
        reloaded.m_142466_(saved);
        helper.m_246336_(reloaded.getConnection(Direction.UP) == ConnectionType.NONE
                        && reloaded.getConnection(Direction.EAST) == ConnectionType.INPUT,
                "Each face retains its own mode after reload");

        // Loads the saved modes back into the live cable so the check below starts from the
        // reloaded NONE on UP, not from whatever state it held before.
        cable.m_142466_(saved);
        // A second VOID cable is placed at the neighbouring position, and updateConnections runs
        // again; the UP face must keep its forced NONE and not auto-connect.
        cable(helper, relative.m_7494_(), FluidCableTier.VOID);
        cable.updateConnections();
        helper.m_246336_(cable.getConnection(Direction.UP) == ConnectionType.NONE,
                "A saved forced disconnection stays closed when a neighboring cable appears");

        // Sets the WATERLOGGED property on the cable's current state and writes it back with
        // update flags 3, then reads the fluid at that spot.
        BlockState state = cable.m_58900_().m_61124_(WaterloggedCableBlock.WATERLOGGED, true);
        helper.m_177100_().m_7731_(cable.m_58899_(), state, 3);
        helper.m_246336_(helper.m_177100_().m_6425_(cable.m_58899_()).m_76152_() == Fluids.f_76193_,
                "Fluid cables remain waterlogged instead of breaking underwater");
        helper.m_177412_();
    }

    /**
     * input selects a reactor controller, used as a receiving end, and false a liquefier
     * controller, used as the source that holds fluid.
     */
    private static StellarMachineEntity tankEndpoint(final GameTestHelper helper, final BlockPos pos,
                                                    final boolean input) {
        helper.m_177245_(pos, StellarContent.block(input ? StellarPart.REACTOR_CONTROLLER : StellarPart.LIQUEFIER_CONTROLLER));
        return (StellarMachineEntity) helper.m_177347_(pos);
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables", m_177042_ = 80)
    public static void mixedTierPathHonorsItsSlowestCable(final GameTestHelper helper) {
        final StellarMachineEntity source = tankEndpoint(helper, new BlockPos(3, 4, 3), false);
        source.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 30_000));
        // Source at x=3, cables at x=4 to 6 in CHAOS, BASIC, CHAOS order, and target at x=7, so
        // the BASIC cable sits between two faster ones.
        final FluidCableEntity first = cable(helper, new BlockPos(4, 4, 3), FluidCableTier.CHAOS);
        cable(helper, new BlockPos(5, 4, 3), FluidCableTier.BASIC);
        cable(helper, new BlockPos(6, 4, 3), FluidCableTier.CHAOS);
        final StellarMachineEntity target = tankEndpoint(helper, new BlockPos(7, 4, 3), true);
        // The first cable's WEST face touches the source at x=3; marking it INPUT makes that face
        // pull fluid into the network.
        first.setConnection(Direction.WEST, ConnectionType.INPUT);

        // A one-element array lets the callbacks below store and read a value, since a local
        // captured by a lambda must be effectively final.
        final int[] observed = new int[1];
        helper.m_177127_(20, () -> observed[0] = target.tank.getFluidAmount());
        // The gap from key 20 to key 21 is treated as one tick, so the amount delivered must be
        // positive and no more than one BASIC tick's capacity.
        helper.m_177127_(21, () -> {
            final int delivered = target.tank.getFluidAmount() - observed[0];
            helper.m_246336_(observed[0] > 0
                            && delivered > 0 && delivered <= FluidCableTier.BASIC.capacityMbPerTick(),
                    "A Basic segment limits a path between Chaos endpoints");
            // The two tanks must together still hold the starting 30,000 mB, so nothing may be
            // lost into or created by the cables.
            helper.m_246336_(source.tank.getFluidAmount() + target.tank.getFluidAmount() == 30_000,
                    "A real fluid network conserves every mB between Stellar machines");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables", m_177042_ = 80)
    public static void branchingNetworkServesBothOutputsWithoutMultiplyingBudget(final GameTestHelper helper) {
        final StellarMachineEntity source = tankEndpoint(helper, new BlockPos(3, 4, 3), false);
        source.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 30_000));
        final FluidCableEntity first = cable(helper, new BlockPos(4, 4, 3), FluidCableTier.BASIC);
        cable(helper, new BlockPos(5, 4, 3), FluidCableTier.BASIC);
        final StellarMachineEntity east = tankEndpoint(helper, new BlockPos(6, 4, 3), true);
        // The cable at (5,4,4) branches off the one at (5,4,3) and leads to the south endpoint at
        // (5,4,5), while the east endpoint sits at (6,4,3).
        cable(helper, new BlockPos(5, 4, 4), FluidCableTier.BASIC);
        final StellarMachineEntity south = tankEndpoint(helper, new BlockPos(5, 4, 5), true);
        first.setConnection(Direction.WEST, ConnectionType.INPUT);

        final int[] before = new int[1];
        helper.m_177127_(20, () -> before[0] = east.tank.getFluidAmount() + south.tank.getFluidAmount());
        // Keys 20 and 22 span two ticks, so the combined gain in both outputs is capped at twice
        // the BASIC throughput of the shared input cable.
        helper.m_177127_(22, () -> {
            final int total = east.tank.getFluidAmount() + south.tank.getFluidAmount();
            helper.m_246336_(east.tank.getFluidAmount() > 0 && south.tank.getFluidAmount() > 0,
                    "Both connected branches receive fluid instead of starving one output");
            helper.m_246336_(total - before[0] <= 2 * FluidCableTier.BASIC.capacityMbPerTick(),
                    "Multiple branches share the input segment throughput");
            helper.m_246336_(total + source.tank.getFluidAmount() == 30_000,
                    "Branching creates no extra fluid");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables", m_177042_ = 90)
    public static void configuredDisconnectionInvalidatesActiveRoute(final GameTestHelper helper) {
        final StellarMachineEntity source = tankEndpoint(helper, new BlockPos(3, 4, 3), false);
        source.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 30_000));
        final FluidCableEntity first = cable(helper, new BlockPos(4, 4, 3), FluidCableTier.BASIC);
        final FluidCableEntity middle = cable(helper, new BlockPos(5, 4, 3), FluidCableTier.BASIC);
        cable(helper, new BlockPos(6, 4, 3), FluidCableTier.BASIC);
        final StellarMachineEntity target = tankEndpoint(helper, new BlockPos(7, 4, 3), true);
        first.setConnection(Direction.WEST, ConnectionType.INPUT);

        final int[] stopped = new int[1];
        // The route must already be carrying fluid before the middle cable's EAST face is closed;
        // the amount right after closing becomes the baseline.
        helper.m_177127_(20, () -> {
            helper.m_246336_(target.tank.getFluidAmount() > 0, "A configured input initially transfers fluid");
            middle.setConnection(Direction.EAST, ConnectionType.NONE);
            stopped[0] = target.tank.getFluidAmount();
        });
        helper.m_177127_(25, () -> {
            helper.m_246336_(target.tank.getFluidAmount() == stopped[0],
                    "Cached routes stop as soon as the Configurator disconnects a face");
            // Saves and reloads the middle cable's own tag, then recomputes connections, to check
            // that the closed face is written to the tag and kept on load.
            middle.m_142466_(middle.m_187482_());
            middle.updateConnections();
        });
        helper.m_177127_(30, () -> {
            helper.m_246336_(target.tank.getFluidAmount() == stopped[0],
                    "Reloading a closed face does not reconnect the route");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "fluid_cables")
    public static void fluidCablesDoNotJoinItemOrEnergyNetworks(final GameTestHelper helper) {
        final BlockPos relative = new BlockPos(3, 4, 3);
        final FluidCableEntity cable = cable(helper, relative, FluidCableTier.BASIC);
        // An item transporter cable and an FE cable are placed on either side; the EAST and WEST
        // checks below expect neither to be joined.
        helper.m_177245_(relative.m_122029_(), ModBlocks.BASIC_TRANSPORTER_CABLE.get());
        helper.m_177245_(relative.m_122024_(), ModBlocks.BASIC_CABLE.get());
        cable.updateConnections();
        helper.m_246336_(cable.getConnection(Direction.EAST) == ConnectionType.NONE
                        && cable.getConnection(Direction.WEST) == ConnectionType.NONE,
                "Fluid cable connections cannot cross into item or FE networks");
        helper.m_177412_();
    }
}
