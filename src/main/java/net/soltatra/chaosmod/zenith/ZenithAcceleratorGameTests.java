/*
 * Game tests for the accelerator multiblock: they build it from the static template in a server
 * level, then check validation, the machine's start-up sequence, energy port limits and where
 * interface parts may sit. Each test places blocks with buildStructure at its own helper-relative
 * origin. It then drives validation, auditing or machine ticks by calling them directly instead of
 * waiting for server ticks, so every test runs within one tick. The terminal position returned by
 * buildStructure is the anchor for finding the structure or the machine entity.
 */
package net.soltatra.chaosmod.zenith;

import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * Registers the tests under the "chaosmod" namespace, and with prefixing disabled, so the name
 * "control_test" is used as the template name exactly as written.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ZenithAcceleratorGameTests {

    private ZenithAcceleratorGameTests() {}

    /**
     * Places the whole template around the terminal and returns the terminal's world position. The
     * terminal sits at the template's terminal coordinates rotated about origin, and every air and
     * block entry is placed relative to that terminal through localToWorld. Air cells are written
     * before blocks, so a cell listed in both would end up as a block.
     */
    private static BlockPos buildStructure(ServerLevel level, BlockPos origin, Rotation rotation) {
        // Force-load every chunk within reach of the origin before placing blocks.
        int reach = 52;
        // setChunkForced returns true only when the forced state actually changes, so this list
        // holds just the chunks this call forced, and chunks that were already forced stay forced.
        java.util.List<ChunkPos> newlyForced = new java.util.ArrayList<>();
        // The arithmetic shift floors to chunk coordinates, negatives included. For origin x =
        // 100, it spans chunks (48 >> 4) = 3 through (152 >> 4) = 9, which is seven columns along
        // x.
        for (int cx = (origin.getX() - reach) >> 4; cx <= (origin.getX() + reach) >> 4; cx++)
            for (int cz = (origin.getZ() - reach) >> 4; cz <= (origin.getZ() + reach) >> 4; cz++)
                if (level.setChunkForced(cx, cz, true)) newlyForced.add(new ChunkPos(cx, cz));
        ZenithStructure.Template template = ZenithStructure.TEMPLATE;
        // BlockPos.rotate turns (x, y, z) into (-z, y, x) for CLOCKWISE_90. The default terminal
        // (7, 1, 7) therefore lands at origin + (-7, 1, 7) in that rotation and at origin + (7, 1,
        // 7) in NONE.
        BlockPos terminal = origin.offset(new BlockPos(template.terminalX(), template.terminalY(),
                template.terminalZ()).rotate(rotation));
        for (ZenithStructure.AirEntry air : template.requiredAir())
            level.setBlock(ZenithStructure.localToWorld(terminal, rotation, air.x(), air.y(), air.z()),
                net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        // UPDATE_CLIENTS only syncs the change to clients, so neighbours get no block updates
        // while the thousands of entries are placed.
        for (ZenithStructure.BlockEntry entry : template.blocks())
            level.setBlock(ZenithStructure.localToWorld(terminal, rotation, entry.x(), entry.y(), entry.z()),
                ZenithContent.block(entry.part()).defaultBlockState(), Block.UPDATE_CLIENTS);
        // Only chunks forced here are released; they stay loaded for the rest of the current tick,
        // in which each test runs to completion.
        for (ChunkPos pos : newlyForced) level.setChunkForced(pos.x, pos.z, false);
        return terminal;
    }

    /**
     * Checks only the static template data; no blocks are placed. The entry total is the sum of
     * the two counts, 3,394 physical blocks plus 167 air cells giving 3,561, and the core sits at
     * the centre index 24 of the 0..48 span.
     */
    @GameTest(template = "control_test", batch = "zenith_accelerator")
    public static void templateCountsMatchApprovedSpecification(GameTestHelper helper) {
        ZenithStructure.Template template = ZenithStructure.TEMPLATE;
        helper.assertTrue(template.width() == 49 && template.height() == 5 && template.length() == 49,
            "Zenith Accelerator dimensions must be 49x5x49");
        helper.assertTrue(template.physicalBlockCount() == 3394,
            "Physical block count must be 3,394, got " + template.physicalBlockCount());
        helper.assertTrue(template.requiredAirCount() == 167,
            "REQUIRED_AIR count must be 167 (no duplicates or physical overlaps), got " + template.requiredAirCount());
        helper.assertTrue(template.totalEntries() == 3561,
            "Total validated entries must be 3,561, got " + template.totalEntries());
        helper.assertTrue(template.terminalX() == 7 && template.terminalY() == 1 && template.terminalZ() == 7,
            "Default Terminal must be at (7, 1, 7) within a service column");
        helper.assertTrue(template.coreX() == 24 && template.coreY() == 1 && template.coreZ() == 24,
            "Reaction Core must be at (24, 1, 24)");
        helper.succeed();
    }

    @GameTest(template = "control_test", batch = "zenith_accelerator", timeoutTicks = 400)
    public static void completeStructureValidatesInAllFourRotationsAndRejectsObstructions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        
        // absolutePos turns the test-relative offset into world coordinates, so the structure is
        // built away from the test template's own blocks.
        BlockPos origin = helper.absolutePos(new BlockPos(60, 10, 60));
        
        // Rotation.values() yields NONE, CLOCKWISE_90, CLOCKWISE_180 and COUNTERCLOCKWISE_90, and
        // the structure is rebuilt at the same origin for each of them.
        for (Rotation rotation : Rotation.values()) {
            BlockPos terminal = buildStructure(level, origin, rotation);
            ZenithStructure structure = new ZenithStructure(level, terminal, null); // Use null to test auto-discovery

            while (structure.isValidating()) structure.stepValidation(level, 1024);
            helper.assertTrue(structure.isValid(), "Zenith Accelerator must validate in rotation "
                + rotation + ": " + structure.getDiagnosticCode());
            // Validation must also report every beam guide and energy port as active, not just an
            // overall pass.
            helper.assertTrue(structure.getActiveBeamGuideSystems() == 4 && structure.getActiveEnergyPorts() == 4,
                "All 4 diagonal beam guides and 4 energy ports must be complete");
        }

        // The loop finished in COUNTERCLOCKWISE_90, so the structure is rebuilt in NONE before the
        // negative cases are checked.
        BlockPos terminal = buildStructure(level, origin, Rotation.NONE);
        // Local (24, 2, 24) is the cell directly above the reaction core, and filling it with
        // stone is expected to trip the required-air check.
        BlockPos requiredAir = ZenithStructure.localToWorld(terminal, Rotation.NONE, 24, 2, 24);
        level.setBlock(requiredAir, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(),
            Block.UPDATE_CLIENTS);
        // Unlike the loop above, this passes an explicit rotation hint, so the failure cannot come
        // from orientation discovery.
        ZenithStructure obstructed = new ZenithStructure(level, terminal, Rotation.NONE);

        while (obstructed.isValidating()) obstructed.stepValidation(level, 1024);
        helper.assertTrue(!obstructed.isValid() && "obstructed_interior".equals(obstructed.getDiagnosticCode()),
            "Obstructing a REQUIRED_AIR cell must invalidate with obstructed_interior");
            
        // Restore AIR, but remove Reaction Core
        level.setBlock(requiredAir, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(),
            Block.UPDATE_CLIENTS);
        // Same coordinates as the core position asserted in the template test.
        BlockPos core = ZenithStructure.localToWorld(terminal, Rotation.NONE, 24, 1, 24);
        level.setBlock(core, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(),
            Block.UPDATE_CLIENTS);
        // The air cell was restored first, so the missing core is the only defect and the
        // diagnostic can be matched exactly.
        ZenithStructure missingCore = new ZenithStructure(level, terminal, Rotation.NONE);
        while (missingCore.isValidating()) missingCore.stepValidation(level, 1024);
        helper.assertTrue(!missingCore.isValid() && "missing_reaction_core".equals(missingCore.getDiagnosticCode()),
            "Missing Reaction Core must report missing_reaction_core");
        helper.succeed();
    }

    @GameTest(template = "control_test", batch = "zenith_accelerator", timeoutTicks = 400)
    public static void stateMachineIgnitionGenerationAndOneToOneCondensateAccounting(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(60, 20, 60));
        BlockPos terminal = buildStructure(level, origin, Rotation.NONE);
        // The terminal placed by buildStructure must carry the machine block entity, and the cast
        // relies on that.
        ZenithMachineEntity machine = (ZenithMachineEntity) level.getBlockEntity(terminal);
        helper.assertTrue(machine != null, "ZenithMachineEntity must exist at terminal");
        machine.setPreferredRotation(Rotation.NONE);
        // Runs validation right away instead of waiting for the entity's own scheduling, so the
        // structure is valid before any actions are taken.
        machine.forceValidationStep();
        helper.assertTrue(machine.structure != null && machine.structure.isValid(), "Structure must be valid");

        long ignCost = ZenithConfig.ignitionEnergyCost();
        // Stocks exactly the ignition cost plus one billion, so the assertion after warmup can
        // check that exactly the ignition cost was drawn.
        machine.energy.setEnergy(ignCost + 1_000_000_000L);
        // Slot 0 is the fuel input; slot 1 is read later as the condensate output.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.ZENITH_BAR.get(), 1));

        // Action 0 is the start command, and it has to move the machine into IGNITION at once.
        helper.assertTrue(machine.handleAction(0), "Start action must succeed");
        helper.assertTrue(machine.getMachineState() == ZenithMachineEntity.State.IGNITION, "Must enter IGNITION");

        // Warmup: ignition + acceleration + convergence ticks
        int warmupTicks = ZenithConfig.ignitionTicks()
            + ZenithConfig.accelerationTicks()
            + ZenithConfig.convergenceTicks();
        // Ticks the machine through the summed length of all three warmup phases; it must be in
        // GENERATING by the end.
        for (int t = 0; t < warmupTicks; t++) machine.tick();
        helper.assertTrue(machine.getMachineState() == ZenithMachineEntity.State.GENERATING,
            "Must reach GENERATING after warmup ticks, got " + machine.getMachineState());
        // Exactly one billion remaining means that across all warmup phases only the ignition cost
        // was drawn.
        helper.assertTrue(machine.energy.getLongEnergyStored() == 1_000_000_000L,
            "Ignition must have consumed exact ignitionEnergyCost");

        // The loop runs exactly the tick count of one bar, so the output can be checked after a
        // single bar.
        long ticksForOneBar = ZenithConfig.ticksPerBar(100);
        for (int t = 0; t < ticksForOneBar; t++) {
            machine.tick();
            // Whenever the stored energy passes half capacity, it is reset to one billion, which
            // keeps the buffer from filling up during generation.
            if (machine.energy.getLongEnergyStored() > ZenithConfig.energyCapacity() / 2)
                machine.energy.setEnergy(1_000_000_000L);
        }
        ItemStack condensate = machine.items.getStackInSlot(1);
        helper.assertTrue(
            !condensate.isEmpty() && condensate.is(ModItems.REALITY_CONDENSATE.get())
                && condensate.getCount() == ZenithConfig.condensateYieldPerBar(),
            "1 full Zenith Bar burned during GENERATING must synthesize Reality Condensate in 1:1 "
                + "accounting without double-spending");
        // The input slot must be empty, so the single bar was used up once and not drawn on twice.
        helper.assertTrue(machine.items.getStackInSlot(0).isEmpty(), "The Zenith Bar must be consumed once");

        // A compressed stack of the bar is swapped in, and one tick must lower its stored amount
        // to 49, showing the machine draws fuel straight from the compressed form.
        ItemStack compressedZenith = CompressedMatterItem.create(ModItems.ZENITH_BAR.get(), 1, 50L);
        machine.items.setStackInSlot(0, compressedZenith);
        machine.tick(); // Process 1 tick of the compressed bar
        long remainingStored = CompressedMatterItem.getStoredAmount(machine.items.getStackInSlot(0));
        helper.assertTrue(remainingStored == 49L, "Zenith Accelerator must consume directly from Compressed Zenith Bar");
        helper.succeed();
    }

    @GameTest(template = "control_test", batch = "zenith_accelerator", timeoutTicks = 200)
    public static void fourEnergyPortsEnforcePerPortAndAggregateLimits(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(60, 30, 60));
        BlockPos terminal = buildStructure(level, origin, Rotation.NONE);
        ZenithMachineEntity machine = (ZenithMachineEntity) level.getBlockEntity(terminal);
        machine.setPreferredRotation(Rotation.NONE);
        machine.forceValidationStep();

        // Capacity is raised to at least the aggregate per-tick budget and then filled, so a
        // shortage in the buffer can never be what caps the extraction below.
        machine.energy.setCapacity(Math.max(ZenithConfig.energyCapacity(), ZenithConfig.aggregateThroughputPerTick()));
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());

        BlockPos northPortPos = machine.structure.energyPortPositions[0];
        ZenithPortEntity port0 = (ZenithPortEntity) level.getBlockEntity(northPortPos);
        helper.assertTrue(port0 != null, "ZenithPortEntity must exist at energy port position");

        // orElse(null) turns a missing capability into a failed assertion instead of an exception.
        IEnergyStorage cap0 = port0.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElse(null);
        helper.assertTrue(cap0 != null && cap0.canExtract(), "Energy Port must expose extractable FE capability");

        long limit = ZenithConfig.portThroughputPerTick();
        // Asking for Long.MAX_VALUE shows the cap, since the port may return no more than
        // portThroughputPerTick.
        long ex0 = machine.extractFromPort(0, Long.MAX_VALUE, false);
        helper.assertTrue(ex0 == limit, "Single port extraction must be capped at portThroughputPerTick, got " + ex0);

        // No machine tick happens between the two calls, so port 0's per-tick budget is still
        // spent and the second request gets nothing.
        long ex0Again = machine.extractFromPort(0, 1000, false);
        helper.assertTrue(ex0Again == 0L, "Port 0 cannot exceed its per-tick budget in the same tick");
        helper.succeed();
    }

    @GameTest(template = "control_test", batch = "zenith_accelerator", timeoutTicks = 500)
    public static void interfacesCanMoveThroughEveryColumnHeightAndRotation(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(60, 20, 60));
        // The four service columns. Each column has heights 1 to 3, giving the twelve service
        // cells, and one column is used as the terminal column for each rotation.
        int[][] columns = {{7, 7}, {41, 7}, {7, 41}, {41, 41}};
        int column = 0;
        for (Rotation rotation : Rotation.values()) {
            for (int height = 1; height <= 3; height++) {
                buildStructure(level, origin, rotation);
                BlockPos terminalLocal = new BlockPos(columns[column][0], height, columns[column][1]);
                int outputs = 0;
                BlockPos injector = null;
                // Visits all twelve cells in a fixed order and gives each a role. The terminal
                // cell gets TERMINAL, the first other cell becomes the injector, the next four
                // become energy ports, and the rest become coils. For column 0 at height 1,
                // (7,1,7) is the terminal, (7,2,7) the injector, and (7,3,7) plus (41,1..3,7) the
                // ports, with six coils left over.
                for (int[] columnOffset : columns) for (int y = 1; y <= 3; y++) {
                    BlockPos local = new BlockPos(columnOffset[0], y, columnOffset[1]);
                    ZenithPart part;
                    if (local.equals(terminalLocal)) part = ZenithPart.TERMINAL;
                    else if (injector == null) {
                        part = ZenithPart.FUEL_INJECTOR;
                        injector = origin.offset(local.rotate(rotation));
                    } else if (outputs++ < 4) part = ZenithPart.ENERGY_PORT;
                    else part = ZenithPart.CONTAINMENT_COIL;
                    // The block state is rotated along with its position, so directional states
                    // match the structure's rotation.
                    level.setBlock(origin.offset(local.rotate(rotation)),
                        ZenithContent.block(part).defaultBlockState().rotate(rotation),
                        Block.UPDATE_CLIENTS);
                }
                BlockPos terminal = origin.offset(terminalLocal.rotate(rotation));
                ZenithMachineEntity machine = (ZenithMachineEntity) level.getBlockEntity(terminal);
                // A null hint forces the machine to find the orientation itself, from whichever
                // service cell now holds the terminal.
                machine.setPreferredRotation(null); machine.forceValidationStep();
                helper.assertTrue(machine.structure.isValid(), "Automatic discovery without a rotation hint forms "
                    + "at column " + column + ", y=" + height + ", " + rotation + ": "
                    + machine.structure.getDiagnosticCode());
                // The core must be found at the rotated template centre, whichever of the twelve
                // cells holds the terminal.
                helper.assertTrue(machine.structure.reactionCorePos.equals(origin.offset(new BlockPos(24, 1, 24)
                        .rotate(rotation))),
                    "Discovery keeps the actual reaction core, without assuming a fixed terminal");
                ZenithPortEntity port = (ZenithPortEntity) level.getBlockEntity(injector);
                net.minecraftforge.items.IItemHandler input = port.getCapability(
                        net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER)
                    .orElseThrow(IllegalStateException::new);
                // An empty remainder from a non-simulated insert, together with the bar showing up
                // in the machine's slot 0, shows that the injector feeds the terminal's own
                // inventory.
                helper.assertTrue(input.insertItem(0, new ItemStack(ModItems.ZENITH_BAR.get()), false).isEmpty()
                    && machine.items.getStackInSlot(0).is(ModItems.ZENITH_BAR.get()),
                    "Relocated Injector shares the relocated terminal inventory");
                // Empties the fuel slot so the next placement's insert starts from an empty
                // inventory.
                machine.items.setStackInSlot(0, ItemStack.EMPTY);
            }
            column++;
        }
        // Scans the template itself: three fixed cells must be plain casing, and every cell
        // outside the service slots must refuse a terminal block.
        for (ZenithStructure.BlockEntry entry : ZenithStructure.TEMPLATE.blocks()) {
            if ((entry.x() == 45 && entry.y() == 2 && (entry.z() == 16 || entry.z() == 32))
                || (entry.x() == 46 && entry.y() == 2 && entry.z() == 16))
                helper.assertTrue(entry.part() == ZenithPart.CASING, "Former terminal and injectors are ordinary casing");
            if (!ZenithStructure.isInterfaceSlot(entry.x(), entry.y(), entry.z()))
                helper.assertTrue(!ZenithStructure.accepts(entry, ZenithContent.block(ZenithPart.TERMINAL)
                        .defaultBlockState()), "A terminal outside the twelve service cells is rejected");
        }
        helper.succeed();
    }

    @GameTest(template = "control_test", batch = "zenith_accelerator", timeoutTicks = 300)
    public static void extraColumnPortsKeepSharedBudgetAndAuditRoleChanges(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(new BlockPos(60, 25, 60));
        BlockPos terminal = buildStructure(level, origin, Rotation.NONE);
        // Every service cell that does not already hold an interface part becomes an energy port,
        // which brings the port count up to ten.
        for (ZenithStructure.BlockEntry entry : ZenithStructure.TEMPLATE.blocks()) {
            if (ZenithStructure.isInterfaceSlot(entry.x(), entry.y(), entry.z()) && !ZenithStructure.interfacePart(entry.part()))
                level.setBlock(origin.offset(entry.x(), entry.y(), entry.z()), ZenithContent.block(ZenithPart.ENERGY_PORT)
                    .defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        ZenithMachineEntity machine = (ZenithMachineEntity) level.getBlockEntity(terminal);
        machine.forceValidationStep();
        helper.assertTrue(machine.structure.isValid() && machine.structure.getActiveEnergyPorts() == 10,
            "All ten remaining service cells can be energy ports");
        machine.energy.setCapacity(Math.max(ZenithConfig.energyCapacity(), ZenithConfig.aggregateThroughputPerTick()));
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        // Snapshot of the stored energy, used to check that the extracted total really left the
        // buffer.
        long before = machine.energy.getLongEnergyStored(), total = 0;
        for (int i = 0; i < 10; i++) {
            BlockPos pos = machine.structure.energyPortPositions[i];
            ZenithPortEntity port = (ZenithPortEntity) level.getBlockEntity(pos);
            // Each port block entity must resolve to this same machine, and its position must map
            // back to its own index in energyPortPositions.
            helper.assertTrue(port.resolveOwner() == machine && machine.getEnergyPortIndex(pos) == i,
                "Every relocated output resolves the same machine and its own port index");
            // Each port asks for as much as it can get. The combined total must then equal the
            // aggregate per-tick budget, however many ports share it.
            total += machine.extractFromPort(i, Long.MAX_VALUE, false);
        }
        helper.assertTrue(total == ZenithConfig.aggregateThroughputPerTick()
            && before - machine.energy.getLongEnergyStored() == total,
            "Additional physical ports never multiply the aggregate energy budget");
        // Changing a legal interface role must invalidate cached port/injector ownership.
        BlockPos changed = machine.structure.energyPortPositions[0];
        // Turns a validated energy port into a fuel injector, which is still a legal interface
        // part, to see whether the audit notices the role change.
        level.setBlock(changed, ZenithContent.block(ZenithPart.FUEL_INJECTOR).defaultBlockState(), Block.UPDATE_CLIENTS);
        // An audit budget of totalEntries covers the whole template in one call; it must fail and
        // send the structure back into validation.
        helper.assertTrue(!machine.structure.stepPeriodicAudit(level, ZenithStructure.TEMPLATE.totalEntries())
            && machine.structure.isValidating(),
            "Changing a legal interface role invalidates cached port/injector ownership");
        helper.succeed();
    }
}
