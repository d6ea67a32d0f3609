/*
 * Exercises the energy matrix multiblock in the game-test world. Each test builds a hollow shell
 * of casing and glass with a terminal in one wall, and returns the terminal's entity as the matrix
 * handle. It then places core, cell, coil and port blocks inside or in the walls. After refreshing
 * the cached structure with validateNow, by ticking, or through an upgrade, it checks capacity,
 * transfer, tiers, connectivity, stored energy, operating modes and port budgets. Any check that
 * fails reports a message and returns early, so success is signalled only after every check in the
 * method passes.
 */
package net.soltatra.chaosmod.matrix;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.HashSet;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * With the prefix flag off, the template names in each test annotation are used as written rather
 * than prefixed with the class name.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class MatrixGameTests {

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void validMin5x5x5(GameTestHelper helper) {
        // A 5x5x5 shell starting at (1,1,1) spans 1..5 on every axis, so the interior is 2..4. The
        // core at (3,3,3) is its centre, with the cell and coil on either x side. The terminal
        // lands in the z=1 wall at x = 1 + 5/2 = 3, y = 2.
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos coilPos = helper.m_177449_(new BlockPos(4, 3, 3));

        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(coilPos, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        // One validation runs after all three parts are placed, and every structure figure read
        // below comes from that pass.
        matrix.validateNow();

        if (!matrix.structure().valid()) {
            helper.m_177284_("Expected valid 5x5x5 Stellar Energy Matrix, got: " + matrix.structure().message());
            return;
        }
        
        // One freshly placed cell is expected to give 100 GFE, and one fresh coil coilTransfer(2),
        // so the test treats an unmodified part as tier 2. The transfer check follows whatever
        // coilTransfer returns rather than a fixed number.
        if (matrix.structure().maxCapacity() != 100_000_000_000L ||
                matrix.structure().maxTransfer() != MatrixPart.coilTransfer(2)) {
            helper.m_177284_("Unexpected initial capacity/transfer: " + matrix.structure().maxCapacity() + " / " + matrix.structure().maxTransfer());
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void expansionPreservesStoredEnergy(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos coilPos = helper.m_177449_(new BlockPos(4, 3, 3));

        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(coilPos, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        matrix.validateNow();
        
        // Energy is injected before the shell is torn down, so the later check shows that it lives
        // on the terminal entity and survives the rebuild.
        matrix.setStoredEnergyForTest(750_000_000L); // Store 750 MFE
        
        // Clear the original shell and rebuild a larger one, keeping the terminal in place
        clearShellOnly(helper, new BlockPos(1, 1, 1), 5, 5, 5, new BlockPos(3, 2, 1));
        // (3,2,1) is where buildMatrixShell put the terminal for width 5; width 7 would compute x
        // = 4, so the old position is passed in. That keeps the same terminal entity and its
        // energy. The 7x6x7 shell has interior 2..6 by 2..5 by 2..6, which still contains the old
        // core, cell and coil, because the old walls inside it were cleared.
        rebuildShellKeepingTerminal(helper, new BlockPos(1, 1, 1), 7, 6, 7, new BlockPos(3, 2, 1));
        
        // (3,4,3) sits directly above the core, so the second cell touches it. Two default cells
        // give 2 × 100 GFE = 200 GFE.
        BlockPos extraCell = helper.m_177449_(new BlockPos(3, 4, 3));
        helper.m_177100_().m_7731_(extraCell, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        matrix.validateNow();
        
        if (!matrix.structure().valid()) {
            helper.m_177284_("Expanded Matrix failed validation: " + matrix.structure().message());
            return;
        }
        
        // Capacity doubled, but the stored amount must be exactly what was injected, with nothing
        // added or clipped.
        if (matrix.storedEnergy() != 750_000_000L) {
            helper.m_177284_("Stored energy was lost on expansion: " + matrix.storedEnergy());
            return;
        }
        
        if (matrix.structure().maxCapacity() != 200_000_000_000L) {
            helper.m_177284_("Expected 200 GFE capacity after expansion, got: " + matrix.structure().maxCapacity());
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void addAndRemoveCapacitorCells(GameTestHelper helper) {
        // 6x5x6 shell: the interior is x 2..5, y 2..4, z 2..5, and the terminal is at x = 1 + 6/2
        // = 4 in the z=1 wall. Both cells at (2,3,3) and (4,3,3) touch the core from opposite
        // sides.
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 6, 5, 6);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cell1 = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos cell2 = helper.m_177449_(new BlockPos(4, 3, 3));

        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(cell1, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(cell2, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        matrix.validateNow();
        
        // Capacity is expected to add per cell: two default cells give 200 GFE.
        if (matrix.structure().maxCapacity() != 200_000_000_000L) {
            helper.m_177284_("Expected 200 GFE with 2 Stellar Cells, got " + matrix.structure().maxCapacity());
            return;
        }
        
        // Replacing the second cell with air and validating again must bring capacity back to one
        // cell's 100 GFE, so removals are picked up, not only additions.
        helper.m_177100_().m_7731_(cell2, Blocks.f_50016_.m_49966_(), 3);
        matrix.validateNow();
        
        if (matrix.structure().maxCapacity() != 100_000_000_000L) {
            helper.m_177284_("Expected 100 GFE after removing 1 Stellar Cell, got " + matrix.structure().maxCapacity());
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void addAndRemoveTransferCoils(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 6, 5, 6);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos coil1 = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos coil2 = helper.m_177449_(new BlockPos(4, 3, 3));

        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(coil1, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        helper.m_177100_().m_7731_(coil2, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        matrix.validateNow();
        
        // Transfer is expected to add linearly over coils: two default coils give twice
        // coilTransfer(2).
        if (matrix.structure().maxTransfer() != MatrixPart.coilTransfer(2) * 2) {
            helper.m_177284_("Expected the combined transfer rate of 2 Stellar Coils, got " + matrix.structure().maxTransfer());
            return;
        }
        
        helper.m_177100_().m_7731_(coil2, Blocks.f_50016_.m_49966_(), 3);
        matrix.validateNow();
        
        if (matrix.structure().maxTransfer() != MatrixPart.coilTransfer(2)) {
            helper.m_177284_("Expected the transfer rate of 1 Stellar Coil after removal, got " + matrix.structure().maxTransfer());
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void disconnectedComponentsIgnored(GameTestHelper helper) {
        // 7x5x7 shell: the interior is x 2..6, y 2..4, z 2..6. The core group is at (2..3, 2, 2),
        // and the island at (5, 2..3, 5) shares no face with it.
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 7, 5, 7);
        BlockPos corePos = helper.m_177449_(new BlockPos(2, 2, 2)); // Away from terminal
        BlockPos connectedCell = helper.m_177449_(new BlockPos(3, 2, 2));
        BlockPos disconnectedCell = helper.m_177449_(new BlockPos(5, 3, 5)); // Detached region
        BlockPos disconnectedCoil = helper.m_177449_(new BlockPos(5, 2, 5)); // Detached region near disconnected cell

        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(connectedCell, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(disconnectedCell, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(disconnectedCoil, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        matrix.validateNow();

        // A detached island must not invalidate the whole structure; it is only counted
        // separately.
        if (!matrix.structure().valid()) {
            helper.m_177284_("Matrix should remain valid with disconnected components: " + matrix.structure().message());
            return;
        }

        if (matrix.structure().activeCells() != 1 || matrix.structure().disconnectedCells() != 1 || matrix.structure().disconnectedCoils() != 1) {
            helper.m_177284_("Disconnected tracking mismatch: activeCells=" + matrix.structure().activeCells() + " discCells=" + matrix.structure().disconnectedCells() + " discCoils=" + matrix.structure().disconnectedCoils());
            return;
        }

        // The single coil is in the island, so the expected transfer is zero. Capacity counts only
        // the one attached cell, 100 GFE.
        if (matrix.structure().maxCapacity() != 100_000_000_000L || matrix.structure().maxTransfer() != 0L) {
            helper.m_177284_("Disconnected components should not contribute to capacity/transfer");
            return;
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void upgradeEnergyCoreStellarToChaos(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        matrix.validateNow();
        
        // Tiers 3 to 6 are applied in order, each one above the core's current tier, so the
        // no-skip rule is met. The core's state is read again each pass because the previous
        // upgrade changed it.
        for (int tier = 3; tier <= 6; tier++) {
            BlockState originalState = helper.m_177100_().m_8055_(corePos);
            // A cell upgrade item of the same tier is tried first and must be refused on a core.
            // This shows the upgrade checks the part type and not only the tier.
            var wrongPartItem = MatrixContent.upgradeItem(MatrixPart.CELL, tier);
            ItemStack wrongPartStack = new ItemStack(wrongPartItem, 1);
            
            // The player argument is passed as null in all these upgrade calls.
            InteractionResult wrongRes = MatrixBlock.tryApplyUpgrade(
                    helper.m_177100_(), corePos, originalState, null, InteractionHand.MAIN_HAND, wrongPartStack);
            if (wrongRes != InteractionResult.FAIL) {
                helper.m_177284_("Expected Capacitor Cell upgrade to be rejected on Energy Core!");
                return;
            }
            
            var coreItem = MatrixContent.upgradeItem(MatrixPart.CORE, tier);
            ItemStack coreStack = new ItemStack(coreItem, 1);
            InteractionResult res = MatrixBlock.tryApplyUpgrade(
                    helper.m_177100_(), corePos, originalState, null, InteractionHand.MAIN_HAND, coreStack);
            
            // The result must be a consuming success, and the one-item stack must drop to 0, so a
            // successful upgrade has to take the item.
            if (!res.m_19077_() || coreStack.m_41613_() != 0) {
                helper.m_177284_("Failed to upgrade Energy Core to tier " + tier);
                return;
            }
            
            // No coil is placed, so port throughput must stay 0 at every core tier. The structure
            // is read without another validateNow, which means the upgrade call itself must leave
            // the cached figures current.
            if (matrix.structure().coreTier() != tier || matrix.structure().portThroughput() != 0) {
                helper.m_177284_("Core tier or zero-coil throughput mismatch at tier " + tier);
                return;
            }
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void upgradeIndividualCapacitorCells(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        
        // Give Core maximum tier so it does not block capacity progression
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 6), 3);
        // Only one cell is present, so capacity follows that cell's tier alone; the tier 6 core
        // set just above keeps the core from capping it.
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        matrix.validateNow();
        
        // Inject stored energy 500 MFE
        matrix.setStoredEnergyForTest(500_000_000L);
        
        // Indexed by tier, with slots 0 and 1 unused. Tier 2 is 100 GFE, 3 is 5,000 GFE, 4 is
        // 100,000 GFE, 5 is 1,000,000 GFE and 6 is 9e18 FE. That last value still fits under
        // Long.MAX_VALUE, about 9.22e18.
        long[] caps = new long[] { 0, 0, 100_000_000_000L, 5_000_000_000_000L, 100_000_000_000_000L, 1_000_000_000_000_000L, 9_000_000_000_000_000_000L };
        // Each pass reads the cell's current state and applies the item one tier above it, so the
        // stepwise rule is satisfied throughout.
        for (int tier = 3; tier <= 6; tier++) {
            BlockState originalState = helper.m_177100_().m_8055_(cellPos);
            var cellItem = MatrixContent.upgradeItem(MatrixPart.CELL, tier);
            InteractionResult res = MatrixBlock.tryApplyUpgrade(
                    helper.m_177100_(), cellPos, originalState, null, InteractionHand.MAIN_HAND, new ItemStack(cellItem, 1));
            
            if (!res.m_19077_()) {
                helper.m_177284_("Cell upgrade failed for tier " + tier);
                return;
            }
            
            if (matrix.structure().maxCapacity() != caps[tier]) {
                helper.m_177284_("Expected cell capacity " + caps[tier] + " at tier " + tier + ", got " + matrix.structure().maxCapacity());
                return;
            }
            
            // Raising capacity must leave the 500 MFE already stored untouched at every tier.
            if (matrix.storedEnergy() != 500_000_000L) {
                helper.m_177284_("Stored energy changed during cell upgrade!");
                return;
            }
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void upgradeIndividualTransferCoils(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos coilPos = helper.m_177449_(new BlockPos(4, 3, 3));
        
        // The core starts at tier 6 so that it never limits the coil's upgrades.
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 6), 3);
        helper.m_177100_().m_7731_(coilPos, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        matrix.validateNow();
        
        // Indexed by tier like the capacity table; with a single coil, maxTransfer must equal
        // coilTransfer of that coil's current tier.
        long[] expectedTransfer = new long[] { 0, 0, MatrixPart.coilTransfer(2), MatrixPart.coilTransfer(3), MatrixPart.coilTransfer(4), MatrixPart.coilTransfer(5), MatrixPart.coilTransfer(6) };
        
        for (int tier = 3; tier <= 6; tier++) {
            BlockState originalState = helper.m_177100_().m_8055_(coilPos);
            var coilItem = MatrixContent.upgradeItem(MatrixPart.COIL, tier);
            InteractionResult res = MatrixBlock.tryApplyUpgrade(
                    helper.m_177100_(), coilPos, originalState, null, InteractionHand.MAIN_HAND, new ItemStack(coilItem, 1));
            
            // The structure is checked straight after each upgrade without validateNow, relying on
            // the upgrade to refresh it.
            if (!res.m_19077_() || matrix.structure().maxTransfer() != expectedTransfer[tier]) {
                helper.m_177284_("Coil upgrade failed at tier " + tier + ": rate=" + matrix.structure().maxTransfer());
                return;
            }
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void mixedTierComponentsCalculation(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 7, 5, 7);
        BlockPos corePos = helper.m_177449_(new BlockPos(4, 3, 4)); // Center of interior
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 4), 3);
        
        // Add cells of different tiers
        BlockPos c1 = helper.m_177449_(new BlockPos(3, 3, 4)); // Tier 2 (100 GFE)
        BlockPos c2 = helper.m_177449_(new BlockPos(5, 3, 4)); // Tier 3 (5000 GFE)
        BlockPos c3 = helper.m_177449_(new BlockPos(4, 3, 3)); // Tier 4 (100000 GFE)
        
        // Cells and coils are set directly at their tier through the block state, not by upgrade
        // items, so neither the stepwise rule nor the item check applies. All six parts sit on the
        // six faces of the core at (4,3,4).
        helper.m_177100_().m_7731_(c1, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 2), 3);
        helper.m_177100_().m_7731_(c2, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 3), 3);
        helper.m_177100_().m_7731_(c3, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 4), 3);
        
        // Add coils of different tiers
        BlockPos k1 = helper.m_177449_(new BlockPos(4, 3, 5)); // Tier 2
        BlockPos k2 = helper.m_177449_(new BlockPos(4, 2, 4)); // Tier 3
        BlockPos k3 = helper.m_177449_(new BlockPos(4, 4, 4)); // Tier 4
        
        helper.m_177100_().m_7731_(k1, MatrixContent.block(MatrixPart.COIL).m_49966_().m_61124_(MatrixBlock.TIER, 2), 3);
        helper.m_177100_().m_7731_(k2, MatrixContent.block(MatrixPart.COIL).m_49966_().m_61124_(MatrixBlock.TIER, 3), 3);
        helper.m_177100_().m_7731_(k3, MatrixContent.block(MatrixPart.COIL).m_49966_().m_61124_(MatrixBlock.TIER, 4), 3);
        
        matrix.validateNow();
        
        // The core is tier 4, equal to the highest part tier, so nothing is capped. Expected
        // capacity is 100 + 5,000 + 100,000 GFE = 105,100,000,000,000 FE, and the rate is the sum
        // of the three coils' tier rates.
        long expectedCap = 100_000_000_000L + 5_000_000_000_000L + 100_000_000_000_000L;
        long expectedRate = MatrixPart.coilTransfer(2) + MatrixPart.coilTransfer(3) + MatrixPart.coilTransfer(4);
        
        if (matrix.structure().maxCapacity() != expectedCap || matrix.structure().maxTransfer() != expectedRate) {
            helper.m_177284_("Mixed tier sum mismatch: cap=" + matrix.structure().maxCapacity() + " rate=" + matrix.structure().maxTransfer());
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void blockUpgradeAboveCoreTier(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        
        // Set Core tier to 2 (Stellar)
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 2), 3);
        // Core and cell both start at tier 2, so a tier 3 item is a legal single step for the cell
        // and only the core tier can refuse it.
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 2), 3);
        matrix.validateNow();
        
        // Upgrading the cell to tier 3 (Darklight) would exceed the Core tier and must be rejected
        var cellItem = MatrixContent.upgradeItem(MatrixPart.CELL, 3);
        ItemStack darklightStack = new ItemStack(cellItem, 1);
        InteractionResult res = MatrixBlock.tryApplyUpgrade(
                helper.m_177100_(), cellPos, helper.m_177100_().m_8055_(cellPos), null, InteractionHand.MAIN_HAND, darklightStack);
        
        // A refused upgrade must return FAIL and must leave the stack at 1, so no item is
        // consumed.
        if (res != InteractionResult.FAIL || darklightStack.m_41613_() != 1) {
            helper.m_177284_("Expected upgrade above Energy Core tier to be blocked!");
            return;
        }
        
        // The cell's block state is read back to confirm the refusal changed nothing in the world.
        if (MatrixBlock.tierOf(helper.m_177100_().m_8055_(cellPos)) != 2) {
            helper.m_177284_("Cell tier should remain 2 when blocked by Core tier");
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void blockTierSkippingUpgrade(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        
        // With the core at tier 6, the core limit cannot be the reason for refusal; only the jump
        // from 2 to 5 can.
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 6), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 2), 3);
        matrix.validateNow();
        
        // Try upgrading Tier 2 (Stellar) directly to Tier 5 (Zenith) - Should be blocked
        var cellItem = MatrixContent.upgradeItem(MatrixPart.CELL, 5);
        ItemStack zenithStack = new ItemStack(cellItem, 1);
        InteractionResult res = MatrixBlock.tryApplyUpgrade(
                helper.m_177100_(), cellPos, helper.m_177100_().m_8055_(cellPos), null, InteractionHand.MAIN_HAND, zenithStack);
        
        // As with the core-tier case, a refusal must not take the item.
        if (res != InteractionResult.FAIL || zenithStack.m_41613_() != 1) {
            helper.m_177284_("Expected tier-skipping upgrade (Stellar -> Zenith) to be rejected!");
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void transferCoilsScaleBothDirectionsThroughOnePort(GameTestHelper h) {
        MatrixEntity matrix = buildMatrixShell(h, new BlockPos(1, 1, 1), 5, 5, 5);
        // The terminal's onLoad is called before any parts exist, and the ports' onLoad after they
        // are placed. This test then drives MatrixEntity.tick itself instead of relying on
        // validateNow.
        matrix.onLoad();
        ServerLevel level = h.m_177100_();
        BlockPos core = h.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cell = h.m_177449_(new BlockPos(2, 3, 3));
        level.m_7731_(core, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        level.m_7731_(cell, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        // Both ports replace glass in the z=1 and z=5 walls; the input sits directly above the
        // terminal at (3,2,1). The one set to MODE 1 is used as the output side.
        BlockPos inputPos = h.m_177449_(new BlockPos(3, 3, 1));
        BlockPos outputPos = h.m_177449_(new BlockPos(3, 3, 5));
        level.m_7731_(inputPos, MatrixContent.block(MatrixPart.PORT).m_49966_(), 3);
        level.m_7731_(outputPos,
                MatrixContent.block(MatrixPart.PORT).m_49966_()
                        .m_61124_(MatrixBlock.MODE, 1),
                3);
        MatrixPortEntity input = (MatrixPortEntity) level.m_7702_(inputPos);
        MatrixPortEntity output = (MatrixPortEntity) level.m_7702_(outputPos);
        input.onLoad();
        output.onLoad();
        // The three coils go on the +x, -y and +y faces of the core, so each one joins the
        // connected group as soon as it is placed.
        BlockPos[] coils = {
                h.m_177449_(new BlockPos(4, 3, 3)),
                h.m_177449_(new BlockPos(3, 2, 3)),
                h.m_177449_(new BlockPos(3, 4, 3))
        };

        // Each pass adds one coil and rechecks the budgets with count coils active: 1, then 2,
        // then 3.
        for (int count = 1; count <= 3; count++) {
            level.m_7731_(coils[count - 1], MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
            // Up to 100 ticks run until the structure reports the new coil count. The bound stops
            // a hang, and the assertion that follows fails if the count was never reached.
            for (int slices = 0; slices < 100 && matrix.structure().activeCoils() != count; slices++) {
                MatrixEntity.tick(level, matrix.m_58899_(), matrix.m_58900_(), matrix);
            }
            h.m_246336_(matrix.structure().valid() && matrix.structure().activeCoils() == count,
                    "Adding a coil updates the cached structure through normal ticks");
            // Stored energy and the per-tick counters on the matrix and both ports are cleared, so
            // each pass starts empty with unused budgets. Otherwise energy moved in the previous
            // pass would reduce what is accepted here.
            matrix.setStoredEnergyForTest(0L);
            matrix.resetTickTransferForTest();
            input.resetPortTickForTest();
            output.resetPortTickForTest();

            // The expected per-tick limit is count × coilTransfer(2); with three coils that is
            // three single-coil rates.
            long rate = MatrixPart.coilTransfer(2) * count;
            // A simulated receive must report the whole limit and leave stored energy at 0.
            h.m_246336_(input.receiveEnergyLong(Long.MAX_VALUE, true) == rate && matrix.storedEnergy() == 0L,
                    "Simulation exposes the full connected-coil input limit without spending it");
            // The real receive takes exactly the limit. A further 1 FE in the same tick gets 0,
            // showing that the budget is used up and not refilled per call.
            h.m_246336_(input.receiveEnergyLong(Long.MAX_VALUE, false) == rate &&
                            input.receiveEnergyLong(1L, false) == 0L,
                    "One input port scales for " + count + " coils and cannot exceed its tick budget");
            // Extraction has its own budget, separate from input. The same tick can therefore pull
            // back everything just received, bringing stored energy back to 0.
            h.m_246336_(output.extractEnergyLong(Long.MAX_VALUE, false) == rate && matrix.storedEnergy() == 0L,
                    "One output port can use its independent full coil budget in the same tick");
            h.m_246336_(output.extractEnergyLong(1L, false) == 0L,
                    "Output budget cannot be reused");
            // The snapshot's port throughput and max transfer must both equal the coil-driven
            // rate.
            CompoundTag snap = matrix.buildSnapshot();
            h.m_246336_(snap.m_128454_("PortThroughput") == rate && snap.m_128454_("MaxTransfer") == rate,
                    "UI reports the actual coil-powered I/O ceiling");
        }

        // The +y coil is removed, and the same bounded tick loop waits until the structure reports
        // two active coils.
        level.m_7731_(coils[2], Blocks.f_50016_.m_49966_(), 3);
        for (int slices = 0; slices < 100 && matrix.structure().activeCoils() != 2; slices++) {
            MatrixEntity.tick(level, matrix.m_58899_(), matrix.m_58900_(), matrix);
        }
        // Only the matrix and input counters are reset because only the input port is used below;
        // the limit must now be 2 × coilTransfer(2).
        matrix.resetTickTransferForTest();
        input.resetPortTickForTest();
        h.m_246336_(input.receiveEnergyLong(Long.MAX_VALUE, false) == 2L * MatrixPart.coilTransfer(2),
                "Removing a coil also reduces actual input throughput");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void multiplePortsRespectSharedCoilBudget(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos coilPos = helper.m_177449_(new BlockPos(4, 3, 3));
        
        BlockPos port1Pos = helper.m_177449_(new BlockPos(3, 3, 1));
        BlockPos port2Pos = helper.m_177449_(new BlockPos(3, 3, 5));
        
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(coilPos, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        helper.m_177100_().m_7731_(port1Pos, MatrixContent.block(MatrixPart.PORT).m_49966_(), 3);
        helper.m_177100_().m_7731_(port2Pos, MatrixContent.block(MatrixPart.PORT).m_49966_(), 3);
        
        matrix.validateNow();
        
        MatrixPortEntity p1 = (MatrixPortEntity) helper.m_177100_().m_7702_(port1Pos);
        MatrixPortEntity p2 = (MatrixPortEntity) helper.m_177100_().m_7702_(port2Pos);
        
        long rate = MatrixPart.coilTransfer(2);
        // The first request is 70% of one coil's rate, multiplied before dividing so the fraction
        // is not truncated to zero. If the rate were 5,000,000,000, the first port would take
        // 3,500,000,000 and the second only 1,500,000,000.
        long first = rate * 7 / 10;
        // Both ports keep the default mode, so both accept input. They draw from one matrix-wide
        // coil budget rather than one budget each, so the second port gets only rate - first.
        long r1 = p1.receiveEnergyLong(first, false);
        long r2 = p2.receiveEnergyLong(first, false);

        if (r1 != first || r2 != rate - first) {
            helper.m_177284_("Expected the connected-coil input budget to be shared across ports, got "
                    + r1 + " + " + r2);
            return;
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void operatingModesNormalPriorityAndReserve(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos coilPos = helper.m_177449_(new BlockPos(4, 3, 3));
        
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(coilPos, MatrixContent.block(MatrixPart.COIL).m_49966_(), 3);
        matrix.validateNow();
        
        // Test Charging Priority behavior
        matrix.setOperatingMode(1); // Charging Priority mode
        matrix.setChargingPriorityPercent(80); // Require 80% charge for output
        
        // Capacity is one default cell, 100 GFE, so 50 GFE is 50% and 85 GFE is 85%, on either
        // side of the 80% target.
        matrix.setStoredEnergyForTest(50_000_000_000L); // 50% charge
        // The first argument is the amount requested; the returned value is what actually left the
        // store, which must be 0 below the target.
        long outputExtracted = matrix.extractEnergyLong(100_000, Long.MAX_VALUE, false);
        if (outputExtracted != 0) {
            helper.m_177284_("Charging Priority should block export when below target %");
            return;
        }
        
        matrix.setStoredEnergyForTest(85_000_000_000L); // 85% charge
        // At 85% the full 500,000 FE requested must be released.
        outputExtracted = matrix.extractEnergyLong(500_000, Long.MAX_VALUE, false);
        if (outputExtracted != 500_000) {
            helper.m_177284_("Charging Priority should allow export once target % is met");
            return;
        }
        
        // Clears this tick's transfer tally, so the export just made does not count against the
        // reserve-mode check.
        matrix.resetTickTransferForTest();
        
        // Test Reserve Mode behavior
        matrix.setOperatingMode(2); // Reserve mode
        matrix.setReservePercent(25); // protect 25% of 100GFE -> 25 GFE reserved
        
        // 25% of 100 GFE is 25,000,000,000 FE. Storing 25,000,400,000 leaves exactly 400,000 FE
        // above the floor.
        matrix.setStoredEnergyForTest(25_000_400_000L); // slightly above reserved 25 GFE
        // A request for 1,000,000 FE must be cut to the 400,000 above the floor, leaving stored
        // energy at exactly 25 GFE.
        outputExtracted = matrix.extractEnergyLong(1_000_000, Long.MAX_VALUE, false);
        if (outputExtracted != 400_000 || matrix.storedEnergy() != 25_000_000_000L) {
            helper.m_177284_("Reserve Mode should protect 25 GFE floor, extracted=" + outputExtracted + " remaining=" + matrix.storedEnergy());
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void saveAndLoadPersistence(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        
        // A tier 4 core and cell give 100,000 GFE of capacity, far above the 42.1 GFE stored, so
        // the stored amount is not clipped.
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 4), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 4), 3);
        matrix.validateNow();
        
        matrix.setStoredEnergyForTest(42_123_456_789L); // 42.1 GFE
        matrix.setOperatingMode(2); // Reserve mode
        matrix.setReservePercent(35); // 35% reserved
        
        // The tag written by the live entity is read into a new entity built with the same
        // position and state. That copy is not placed in the level, so matching values can come
        // only from the tag.
        CompoundTag tag = matrix.m_187482_();
        
        MatrixEntity loaded = new MatrixEntity(matrix.m_58899_(), matrix.m_58900_());
        loaded.m_142466_(tag);
        
        // Energy, operating mode and reserve percent must all round-trip.
        if (loaded.storedEnergy() != 42_123_456_789L || loaded.operatingMode() != 2 || loaded.reservePercent() != 35) {
            helper.m_177284_("NBT save/load failed to preserve energy or configuration");
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void antiDuplicationAndSafeCellRemoval(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 6, 5, 6);
        matrix.onLoad();
        
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cell1 = helper.m_177449_(new BlockPos(2, 3, 3));
        BlockPos cell2 = helper.m_177449_(new BlockPos(4, 3, 3));
        
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_(), 3);
        helper.m_177100_().m_7731_(cell1, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        helper.m_177100_().m_7731_(cell2, MatrixContent.block(MatrixPart.CELL).m_49966_(), 3);
        // Two cells give 200 GFE of capacity. The 160 GFE stored next fits now but exceeds the 100
        // GFE one cell would leave, which is why the removal check for cell2 must refuse.
        matrix.validateNow();
        
        // Store 160 GFE (over single cell capacity of 100 GFE)
        matrix.setStoredEnergyForTest(160_000_000_000L);
        
        // Try removing cell2 safely (should fail/return false)
        if (MatrixEntity.canSafelyRemoveComponent(helper.m_177100_(), cell2)) {
            helper.m_177284_("Expected safe removal check to block removing cell2 when 160 GFE > 100 GFE remaining");
            return;
        }
        
        // Destroy cell2 completely
        helper.m_177100_().m_7731_(cell2, Blocks.f_50016_.m_49966_(), 3);
        // After the cell is forced out, validation must not trim the store to the new 100 GFE cap.
        // The entity must keep all 160 GFE and report isOverCapacity.
        matrix.validateNow();
        
        // Energy must persist in the over-capacity lock state
        if (matrix.storedEnergy() != 160_000_000_000L || !matrix.isOverCapacity()) {
            helper.m_177284_("Expected forced cell removal to retain stored energy in over-capacity lock");
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void largeInstallationIncrementalValidation(GameTestHelper helper) {
        // 9x7x9 shell: the interior is x and z 2..8, y 2..6, and the core at (5,4,5) is its
        // centre. The tier 5 core is above the tier 2 cells, so nothing is capped.
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 9, 7, 9);
        BlockPos corePos = helper.m_177449_(new BlockPos(5, 4, 5));
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 5), 3);
        int placedCells = 0;
        // Fills the whole y=4 layer of the interior, 7 × 7 = 49 positions less the core, giving 48
        // cells. They all join through shared faces in that plane.
        for (int x = 2; x <= 8; x++) {
            for (int z = 2; z <= 8; z++) {
                if (x == 5 && z == 5) continue; // skip core
                BlockPos p = helper.m_177449_(new BlockPos(x, 4, z));
                helper.m_177100_().m_7731_(p, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 2), 3);
                placedCells++;
            }
        }
        
        // Validation starts from the terminal's position and is driven by hand here, instead of
        // through validateNow.
        MatrixStructure.Validator validator = matrix.structure().beginValidation(matrix.m_58899_());
        int ticks = 0;
        // step returns true once validation is finished, and 256 is the budget passed on each
        // call. More than 200 calls counts as failure.
        while (!validator.step(helper.m_177100_(), 256)) {
            if (++ticks > 200) {
                helper.m_177284_("Incremental validation took too many bounded steps");
                return;
            }
        }
        
        // The finished validator's result is applied to the structure before the checks read it.
        // All 48 cells must be active.
        matrix.structure().apply(validator);
        if (!matrix.structure().valid() || matrix.structure().activeCells() != placedCells) {
            helper.m_177284_("Incremental validation failed for large array: valid=" + matrix.structure().valid() +
                    " activeCells=" + matrix.structure().activeCells() + "/" + placedCells);
            return;
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void clientSnapshotSyncAndRecipes(GameTestHelper helper) {
        MatrixEntity matrix = buildMatrixShell(helper, new BlockPos(1, 1, 1), 5, 5, 5);
        BlockPos corePos = helper.m_177449_(new BlockPos(3, 3, 3));
        BlockPos cellPos = helper.m_177449_(new BlockPos(2, 3, 3));
        
        // Tier 6 core and cell give the largest capacity, 9e18 FE, which the snapshot must carry
        // as a long.
        helper.m_177100_().m_7731_(corePos, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(MatrixBlock.TIER, 6), 3);
        helper.m_177100_().m_7731_(cellPos, MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(MatrixBlock.TIER, 6), 3);
        matrix.validateNow();
        
        CompoundTag snapshot = matrix.buildSnapshot();
        // The snapshot must mark the structure as valid and report the tier 6 capacity.
        if (!snapshot.m_128471_("Valid") || snapshot.m_128454_("MaxCapacity") != 9_000_000_000_000_000_000L) {
            helper.m_177284_("Client snapshot did not report expected 9 EFE Chaos Cell capacity");
            return;
        }
        
        for (int tier = 3; tier <= 6; tier++) {
            // The one-argument upgradeItem overload must return an item for every upgrade tier
            // from 3 to 6; only its presence is checked.
            if (MatrixContent.upgradeItem(tier) == null) {
                helper.m_177284_("Missing registered upgrade item for tier " + tier);
                return;
            }
        }
        
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix", m_177042_ = 260)
    public static void oneCoilChargesAndDischargesOneCellWithinOneSecondAtEveryTier(
            GameTestHelper h) {
        // Same 5x5x5 shell and port layout as the coil-scaling test, with the input on the z=1
        // wall and the MODE 1 output on the z=5 wall.
        MatrixEntity matrix = buildMatrixShell(h, new BlockPos(1, 1, 1), 5, 5, 5);
        matrix.onLoad();
        BlockPos inputPos = h.m_177449_(new BlockPos(3, 3, 1));
        BlockPos outputPos = h.m_177449_(new BlockPos(3, 3, 5));
        h.m_177100_().m_7731_(inputPos, MatrixContent.block(MatrixPart.PORT).m_49966_(), 3);
        h.m_177100_().m_7731_(outputPos,
                MatrixContent.block(MatrixPart.PORT).m_49966_()
                        .m_61124_(MatrixBlock.MODE, 1),
                3);
        MatrixPortEntity input = (MatrixPortEntity) h.m_177100_().m_7702_(inputPos);
        MatrixPortEntity output = (MatrixPortEntity) h.m_177100_().m_7702_(outputPos);
        input.onLoad();
        output.onLoad();
        // Starts the chain at tier 2. runSingleCoilTier queues the later tiers itself, so this
        // method returns before any of its checks run.
        runSingleCoilTier(h, matrix, input, output, 2);
    }

    private static void runSingleCoilTier(
            GameTestHelper h,
            MatrixEntity matrix,
            MatrixPortEntity input,
            MatrixPortEntity output,
            int tier) {
        // Per-tick rate expected for one coil at each tier. Twenty ticks at that rate fill exactly
        // one matching cell: 20 × 5e9 = 1e11 (100 GFE) at tier 2, and 20 × 4.5e17 = 9e18 at tier
        // 6, the same values as the capacity table.
        long defaultRate = switch (tier) {
            case 2 -> 5_000_000_000L;
            case 3 -> 250_000_000_000L;
            case 4 -> 5_000_000_000_000L;
            case 5 -> 50_000_000_000_000L;
            case 6 -> 450_000_000_000_000_000L;
            // Only tiers 2 to 6 are covered; any other tier throws.
            default -> throw new IllegalArgumentException("Unsupported fixture tier");
        };
        // The core, cell and coil are rewritten at the same three positions on each call, so the
        // shell and ports from the first call are reused. The new states are set directly, so no
        // upgrade rules apply.
        h.m_177100_().m_7731_(h.m_177449_(new BlockPos(3, 3, 3)),
                MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(
                        MatrixBlock.TIER, tier), 3);
        h.m_177100_().m_7731_(h.m_177449_(new BlockPos(2, 3, 3)),
                MatrixContent.block(MatrixPart.CELL).m_49966_().m_61124_(
                        MatrixBlock.TIER, tier), 3);
        h.m_177100_().m_7731_(h.m_177449_(new BlockPos(4, 3, 3)),
                MatrixContent.block(MatrixPart.COIL).m_49966_().m_61124_(
                        MatrixBlock.TIER, tier), 3);
        // Revalidates for the new tier and clears the tick tallies left over from the previous
        // tier's drain.
        matrix.validateNow();
        matrix.resetTickTransferForTest();
        input.resetPortTickForTest();
        output.resetPortTickForTest();
        h.m_246336_(matrix.structure().valid() && matrix.structure().activeCells() == 1 &&
                matrix.structure().activeCoils() == 1,
                "Single Cell/Coil fixture validates for tier " + tier);

        // The input port is reached through its NORTH face and the output port through its SOUTH
        // face, and both are cast to the mod's storage interface. orElseThrow fails the test if
        // either face exposes no energy capability.
        IChaosEnergyStorage in = (IChaosEnergyStorage) input
                .getCapability(ForgeCapabilities.ENERGY, Direction.NORTH)
                .orElseThrow(IllegalStateException::new);
        IChaosEnergyStorage out = (IChaosEnergyStorage) output
                .getCapability(ForgeCapabilities.ENERGY, Direction.SOUTH)
                .orElseThrow(IllegalStateException::new);
        // The request is the full capacity, so the per-tick budget, not the request, limits every
        // transfer.
        BigInteger capacity = matrix.structure().maxCapacityBig();
        BigInteger expected = BigInteger.valueOf(defaultRate);

        // Twenty callbacks are queued, numbered 1 to 20. Each one takes one tick's full input
        // budget, and only the 20th goes on to check the store and start the drain phase.
        for (int tick = 1; tick <= 20; tick++) {
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            final boolean last = tick == 20;
            h.m_177306_(tick, () -> {
                h.m_246336_(in.receiveEnergyBig(capacity, true).equals(expected),
                        "Default input capability rate for tier " + tier +
                                " is " + defaultRate + " FE/t");
                // After the real receive, a further 1 FE must be refused, so each tick admits
                // exactly one budget.
                h.m_246336_(in.receiveEnergyBig(capacity, false).equals(expected) &&
                                in.receiveEnergyBig(BigInteger.ONE, false).signum() == 0,
                        "One Coil enforces the input budget on each real game tick for tier " +
                                tier);
                if (!last) {
                    return;
                }
                // Twenty full budgets must exactly equal the cell's capacity, with no FE lost or
                // added.
                h.m_246336_(matrix.storedEnergyBig().equals(capacity),
                        "One Coil fully charges its matching Cell within 20 ticks for tier " + tier);
                // The drain phase mirrors the fill: twenty extractions of one budget each must
                // empty the cell.
                for (int drainTick = 1; drainTick <= 20; drainTick++) {
                    final boolean drained = drainTick == 20;
                    h.m_177306_(drainTick, () -> {
                        h.m_246336_(out.extractEnergyBig(capacity, true).equals(expected),
                                "Default output capability rate for tier " + tier +
                                        " is " + defaultRate + " FE/t");
                        h.m_246336_(out.extractEnergyBig(capacity, false).equals(expected) &&
                                        out.extractEnergyBig(BigInteger.ONE, false).signum() == 0,
                                "One Coil enforces the output budget on each real game tick for tier " +
                                        tier);
                        if (!drained) {
                            return;
                        }
                        h.m_246336_(matrix.storedEnergyBig().signum() == 0,
                                "One Coil fully discharges its matching Cell within 20 ticks for tier " +
                                        tier);
                        // Tier 6 ends the test with success; any lower tier starts the next tier's
                        // fill and drain, so one test covers tiers 2 to 6 in sequence.
                        if (tier == 6) {
                            h.m_177412_();
                        } else {
                            runSingleCoilTier(h, matrix, input, output, tier + 1);
                        }
                    });
                }
            });
        }
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "stellar_matrix")
    public static void bigCoilBudgetsRemainExactAcrossLongCallsAndCapabilityFaces(GameTestHelper h) {
        ServerLevel level = h.m_177100_();
        // 11x7x11 shell: the interior is x and z 2..10, y 2..6, and the terminal is at (6,2,1).
        // The core at (6,3,6) has the two tier 6 cells on its -x and +x faces.
        MatrixEntity matrix = buildMatrixShell(h, new BlockPos(1, 1, 1), 11, 7, 11);
        matrix.onLoad();
        BlockPos core = h.m_177449_(new BlockPos(6, 3, 6));
        level.m_7731_(core, MatrixContent.block(MatrixPart.CORE).m_49966_().m_61124_(
                MatrixBlock.TIER, 6), 3);
        BlockPos a = h.m_177449_(new BlockPos(5, 3, 6));
        BlockPos b = h.m_177449_(new BlockPos(7, 3, 6));
        for (BlockPos pos : new BlockPos[] { a, b }) {
            level.m_7731_(pos, MatrixContent.block(MatrixPart.CELL).m_49966_()
                    .m_61124_(MatrixBlock.TIER, 6), 3);
        }

        BigInteger coilRate = BigInteger.valueOf(MatrixPart.coilTransfer(6));
        // Computes ceil(Long.MAX_VALUE / rate) + 1, so that coilCount × rate is above
        // Long.MAX_VALUE. With a rate of 4.5e17, that is ceil(20.49) + 1 = 22 coils for 9.9e18.
        // intValueExact throws if the count does not fit in an int.
        int coilCount = BigInteger.valueOf(Long.MAX_VALUE).add(coilRate)
                .subtract(BigInteger.ONE).divide(coilRate).add(BigInteger.ONE).intValueExact();
        // Asserts that the computed number of coils stays small enough, at most 400, for the
        // fixture.
        h.m_246336_(coilCount <= 400,
                "The configured coil rate supports a bounded fixture above Long.MAX_VALUE");
        // A breadth-first fill from (6,2,6), directly below the core. Every later coil position is
        // queued from a coil already placed, so all coils form one connected group touching the
        // core.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<BlockPos> visited = new HashSet<>();
        BlockPos seed = new BlockPos(6, 2, 6);
        queue.add(seed);
        visited.add(seed);
        int count = 0;
        // Stops at coilCount coils or when no positions remain. A short count would be caught by
        // the active-coil assertion later.
        while (!queue.isEmpty() && count < coilCount) {
            BlockPos relative = queue.removeFirst();
            level.m_7731_(h.m_177449_(relative), MatrixContent.block(MatrixPart.COIL)
                    .m_49966_().m_61124_(MatrixBlock.TIER, 6), 3);
            count++;
            for (Direction direction : Direction.values()) {
                BlockPos next = relative.m_121945_(direction);
                BlockPos absolute = h.m_177449_(next);
                // Skips neighbours outside the interior bounds and the core and cell positions.
                // Because of short-circuiting, visited.add runs only for otherwise allowed
                // positions, and it returns false for one already queued.
                if (next.m_123341_() < 2 || next.m_123341_() > 10 || next.m_123342_() < 2 || next.m_123342_() > 6 ||
                        next.m_123343_() < 2 || next.m_123343_() > 10 || absolute.equals(core) ||
                        absolute.equals(a) || absolute.equals(b) || !visited.add(next)) {
                    continue;
                }
                queue.addLast(next);
            }
        }

        // The input port sits directly above the terminal in the z=1 wall, and the MODE 1 output
        // port sits opposite it in the z=11 wall.
        BlockPos inputPos = h.m_177449_(new BlockPos(6, 3, 1));
        BlockPos outputPos = h.m_177449_(new BlockPos(6, 3, 11));
        level.m_7731_(inputPos, MatrixContent.block(MatrixPart.PORT).m_49966_(), 3);
        level.m_7731_(outputPos, MatrixContent.block(MatrixPart.PORT).m_49966_()
                .m_61124_(MatrixBlock.MODE, 1), 3);
        MatrixPortEntity input = (MatrixPortEntity) level.m_7702_(inputPos);
        MatrixPortEntity output = (MatrixPortEntity) level.m_7702_(outputPos);
        input.onLoad();
        output.onLoad();
        // Ports and coils are all in place before the single validation, which must count every
        // placed coil as active.
        matrix.validateNow();
        h.m_246336_(matrix.structure().valid() &&
                matrix.structure().activeCoils() == coilCount,
                "Large connected coil fixture is valid: " + matrix.structure().message());
        // The exact per-tick limit, kept as a BigInteger because it exceeds a long; in the 22-coil
        // example it is 9.9e18.
        BigInteger limit = coilRate.multiply(BigInteger.valueOf(coilCount));
        h.m_246336_(limit.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0,
                "Fixture exceeds 64-bit throughput");
        // Two tier 6 cells hold 1.8e19, so a full tick of input can be stored without hitting
        // capacity.
        h.m_246336_(limit.compareTo(matrix.structure().maxCapacityBig()) <= 0,
                "Two Cells can retain the entire above-Long.MAX_VALUE tick budget");
        // Capacity left if cell b were removed. One FE above that must block removal; exactly that
        // amount must allow it.
        BigInteger remainingCapacity = matrix.structure().maxCapacityBig().subtract(BigInteger.valueOf(
                matrix.structure().cellCapacityContribution(b)));
        matrix.setStoredEnergyForTest(matrix.structure().maxCapacityBig().subtract(BigInteger.ONE));
        h.m_246336_(!MatrixEntity.canSafelyRemoveComponent(level, b),
                "Cell removal cannot strand BigInteger energy above the remaining capacity");
        matrix.setStoredEnergyForTest(remainingCapacity);
        h.m_246336_(MatrixEntity.canSafelyRemoveComponent(level, b),
                "Cell removal is allowed exactly at the remaining capacity");
        // Cleared so the capability checks below start from an empty store.
        matrix.setStoredEnergyForTest(BigInteger.ZERO);

        // Two faces of the same input port, NORTH and UP, are fetched to show that they share one
        // budget.
        IChaosEnergyStorage north = (IChaosEnergyStorage) input.getCapability(ForgeCapabilities.ENERGY, Direction.NORTH)
                .orElseThrow(IllegalStateException::new);
        IChaosEnergyStorage up = (IChaosEnergyStorage) input.getCapability(ForgeCapabilities.ENERGY, Direction.UP)
                .orElseThrow(IllegalStateException::new);
        IChaosEnergyStorage out = (IChaosEnergyStorage) output.getCapability(ForgeCapabilities.ENERGY, Direction.SOUTH)
                .orElseThrow(IllegalStateException::new);
        // A simulated receive of the whole limit must report all of it and store nothing.
        h.m_246336_(north.receiveEnergyBig(limit, true).equals(limit) &&
                        matrix.storedEnergyBig().signum() == 0,
                "BigInteger simulation preserves resources and the full exact budget");
        // Each long call is capped at Long.MAX_VALUE. In the 22-coil example, the first face takes
        // 9,223,372,036,854,775,807 and the second 676,627,963,145,224,193, which together make
        // 9.9e18.
        long first = north.receiveEnergyLong(Long.MAX_VALUE, false);
        long second = up.receiveEnergyLong(Long.MAX_VALUE, false);
        h.m_246336_(BigInteger.valueOf(first).add(BigInteger.valueOf(second)).equals(limit) &&
                        matrix.storedEnergyBig().equals(limit),
                "Long calls on different faces share one BigInteger budget without overflow");
        // The int-based receive on a third call must also see the exhausted budget.
        h.m_246336_(up.receiveEnergy(1, false) == 0,
                "Forge int view cannot bypass the already-used budget");
        // A simulated extraction of the full limit must leave the store unchanged at the limit.
        h.m_246336_(out.extractEnergyBig(limit, true).equals(limit) &&
                        matrix.storedEnergyBig().equals(limit),
                "Big output simulation is exact and read-only");
        // The real extraction uses the separate output budget and empties the store completely
        // within the same tick.
        h.m_246336_(out.extractEnergyBig(limit, false).equals(limit) &&
                        matrix.storedEnergyBig().signum() == 0,
                "The full independent output budget conserves every FE in the same tick");

        // The Big rates are stored as strings and parsed back, since they cannot fit a long. They
        // are read after both full transfers in this tick.
        CompoundTag snap = matrix.buildSnapshot();
        h.m_246336_(new BigInteger(snap.m_128461_("MaxTransferBig")).equals(limit) &&
                        new BigInteger(snap.m_128461_("InputRateBig")).equals(limit) &&
                        new BigInteger(snap.m_128461_("OutputRateBig")).equals(limit),
                "UI rates and ceilings preserve values above Long.MAX_VALUE");

        // With the tallies reset, one BigInteger call per direction must move the whole limit,
        // with no need to split it across long calls.
        matrix.resetTickTransferForTest();
        input.resetPortTickForTest();
        output.resetPortTickForTest();
        h.m_246336_(north.receiveEnergyBig(limit, false).equals(limit) &&
                        out.extractEnergyBig(limit, false).equals(limit),
                "The native BigInteger capability path also transfers the entire budget in one call");
        // The output is not used again, so only the matrix and input counters are reset.
        matrix.resetTickTransferForTest();
        input.resetPortTickForTest();
        // Integer.MAX_VALUE is far below the budget, so the int call is limited only by its own
        // type.
        h.m_246336_(north.receiveEnergy(Integer.MAX_VALUE, false) == Integer.MAX_VALUE,
                "Forge compatibility remains capped only per int call");
        BigInteger before = matrix.storedEnergyBig();
        // Replacing the terminal with air removes the matrix. The port capability fetched earlier
        // must then accept nothing, and the old entity's energy must not change.
        level.m_7731_(matrix.m_58899_(), Blocks.f_50016_.m_49966_(), 3);
        h.m_246336_(north.receiveEnergyBig(limit, false).signum() == 0 &&
                        matrix.storedEnergyBig().equals(before),
                "Retained port capabilities cannot feed a removed Matrix");
        h.m_177412_();
    }

    private static MatrixEntity buildMatrixShell(GameTestHelper helper, BlockPos start, int w, int h, int l) {
        // Terminal position: x = start.x + w / 2 with integer division, one above the floor, in
        // the low-z wall. From (1,1,1) with w = 7 that gives (4,2,1).
        BlockPos terminalRel = new BlockPos(start.m_123341_() + w / 2, start.m_123342_() + 1, start.m_123343_());
        // Clear the interior
        for (int dx = 1; dx < w - 1; dx++) {
            for (int dy = 1; dy < h - 1; dy++) {
                for (int dz = 1; dz < l - 1; dz++) {
                    // Every interior position is set to air first, so the interior holds only what
                    // the test places afterwards.
                    helper.m_177100_().m_7731_(helper.m_177449_(start.m_7918_(dx, dy, dz)), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        
        // The terminal's own position is skipped here and filled with the terminal just after.
        rebuildShellKeepingTerminal(helper, start, w, h, l, terminalRel);
        
        BlockPos terminalAbs = helper.m_177449_(terminalRel);
        // The terminal faces NORTH, the -z direction, which points out of the low-z wall it sits
        // in.
        helper.m_177100_().m_7731_(terminalAbs, MatrixContent.block(MatrixPart.TERMINAL).m_49966_().m_61124_(MatrixBlock.FACING, Direction.NORTH), 3);
        // The block entity created for the terminal is the handle every test uses as the matrix.
        return (MatrixEntity) helper.m_177100_().m_7702_(terminalAbs);
    }

    private static void clearShellOnly(GameTestHelper helper, BlockPos start, int w, int h, int l, BlockPos keepRel) {
        for (int dx = 0; dx < w; dx++) {
            for (int dy = 0; dy < h; dy++) {
                for (int dz = 0; dz < l; dz++) {
                    // A position is on the boundary when any of its offsets is 0 or the maximum on
                    // its axis.
                    boolean boundary = dx == 0 || dx == w - 1 || dy == 0 || dy == h - 1 || dz == 0 || dz == l - 1;
                    if (boundary) {
                        BlockPos rel = start.m_7918_(dx, dy, dz);
                        // The kept position is left as it is, so a terminal there keeps its block
                        // entity and stored state.
                        if (!rel.equals(keepRel)) {
                            helper.m_177100_().m_7731_(helper.m_177449_(rel), Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
    }

    private static void rebuildShellKeepingTerminal(GameTestHelper helper, BlockPos start, int w, int h, int l, BlockPos terminalRel) {
        BlockState casing = ModBlocks.INDUSTRIAL_CASING.get().m_49966_();
        BlockState glass = ModBlocks.INDUSTRIAL_GLASS.get().m_49966_();
        for (int dx = 0; dx < w; dx++) {
            for (int dy = 0; dy < h; dy++) {
                for (int dz = 0; dz < l; dz++) {
                    // Counts how many axes sit on a boundary: 1 is a face, 2 an edge, 3 a corner.
                    // For example, (0,0,0) scores 3 and gets casing, while (0,2,2) in a 5-wide
                    // shell scores 1 and gets glass.
                    int boundaryCount = 0;
                    if (dx == 0 || dx == w - 1) boundaryCount++;
                    if (dy == 0 || dy == h - 1) boundaryCount++;
                    if (dz == 0 || dz == l - 1) boundaryCount++;
                    // A score of zero means an interior position, which this method never touches.
                    if (boundaryCount == 0) continue;
                    BlockPos rel = start.m_7918_(dx, dy, dz);
                    // The terminal position is skipped, so an existing terminal is not
                    // overwritten.
                    if (rel.equals(terminalRel)) continue;
                    // Edges and corners get casing, flat faces get glass
                    helper.m_177100_().m_7731_(helper.m_177449_(rel), boundaryCount >= 2 ? casing : glass, 3);
                }
            }
        }
    }
}
