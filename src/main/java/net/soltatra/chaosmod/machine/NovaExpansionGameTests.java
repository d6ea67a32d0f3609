/*
 * Game tests for the Nova reactor controller, its ports and its menu, grouped by the concerns
 * named in the block comments: reactors larger than thirteen, budgeted structure validation,
 * long-valued energy and reservoirs, the shared waste balance behind the fluid and item ports, NBT
 * migration, guarded menus, the casing requirement and fuel-gated starts. Most tests build an
 * assembled reactor through EnergyRebalanceGameTests, then change blocks or saved tags and call
 * forceStructureCheck or reload before checking the controller's getters. Each test builds its own
 * reactor, so no state carries between them, and each ends with a final call on h once all
 * conditions have been checked.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.NovaReactorPortBlock;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorScale;
import net.soltatra.chaosmod.block.entity.NovaReactorStructure;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.screen.NovaReactorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class NovaExpansionGameTests {
    // Reactors beyond thirteen blocks, budgeted validation and uncapped energy extraction

    @GameTest(m_177046_ = "control_test")
    public static void reactorBeyondThirteenAndBudgetedValidation(GameTestHelper h) {
        // The expectation is that this 17-wide build reports exactly 100 fuel columns while
        // assembled.
        NovaReactorControllerEntity reactor = EnergyRebalanceGameTests.buildAt(h, 17, 100,
                h.m_177449_(new BlockPos(8, 210, 8)));

        h.m_246336_(reactor.isAssembled() && reactor.layout().fuelColumns == 100,
                "17 cube uses all one hundred controlled columns without a core cap");
        // Integer.MAX_VALUE is 2,147,483,647, so generation above it can only be held because the
        // getter returns a long.
        h.m_246336_(reactor.getLongMaximumGeneration() > Integer.MAX_VALUE,
                "Generation envelope uses long FE rather than overflowing int");

        // A separate Validation is built against the same level and controller position, so
        // stepping it by hand does not touch the controller's own cached structure.
        NovaReactorStructure.Validation validation = new NovaReactorStructure.Validation(
                h.m_177100_(), reactor.m_58899_(), Direction.NORTH, false, false);
        // A 17-wide cube spans 17 × 17 × 17 = 4,913 positions, far more than one 8-read step, so
        // done must still be false afterwards.
        validation.advance(8);
        h.m_246336_(!validation.done, "Tiny validation budget cannot scan entire reactor");
        // previous records the running count so each loop pass can measure only the reads made by
        // its own advance call.
        long previous = validation.checked();
        // The 100-pass cap stops the loop if validation never finishes; 100 × 128 = 12,800 reads
        // is well above the 4,913 positions of the cube.
        for (int i = 0; i < 100 && !validation.done; i++) {
            validation.advance(128);
            h.m_246336_(validation.checked() - previous <= 128L,
                    "Each advance respects block-read budget");
            previous = validation.checked();
        }
        // Once the loop ends, done alone is not enough: a non-null result shows the finished scan
        // also produced a structure.
        h.m_246336_(validation.done && validation.result != null,
                "Incremental validation eventually produces complete cached structure");

        long cap = reactor.getLongMaxEnergyStored();
        // Filling to the stored maximum leaves room for both 8,000,000,000 FE extractions below.
        reactor.setEnergyFromItem(cap);
        long firstClient = reactor.extractReactorEnergy(8_000_000_000L, false);
        long secondClient = reactor.extractReactorEnergy(8_000_000_000L, false);
        // Two extractions of 8 GFE total 16 GFE, more than the ten GFE named in the message, and
        // the stored energy must drop by exactly that sum.
        h.m_246336_(firstClient == 8_000_000_000L && secondClient == firstClient
                        && reactor.getLongEnergyStored() == cap - firstClient - secondClient,
                "Multiple connections are not capped by the former ten GFE global limit");
        h.m_177412_();
    }

    // One waste, exclusive interfaces and verified inventory transactions

    @GameTest(m_177046_ = "control_test")
    public static void wasteHasOneReservoirAndExclusiveModes(GameTestHelper h) {
        // A 5-wide reactor is placed at its own offset; waste and itemCenter are both derived from
        // its controller position through the same first offset.
        NovaReactorControllerEntity reactor = EnergyRebalanceGameTests.buildAt(h, 5, 3,
                h.m_177449_(new BlockPos(6, 240, 6)));
        BlockPos waste = reactor.m_58899_().m_122020_(2).m_122030_(2);
        BlockPos itemCenter = reactor.m_58899_().m_122020_(2).m_122020_(2);
        // The waste port is placed straight into the level after assembly, which is why
        // forceStructureCheck runs below before the port is used.
        h.m_177100_().m_7731_(waste, ReactorExpansionContent.WASTE_PORT.get().m_49966_(), 2);

        // Seeding 20,000 waste goes through a save, edit and reload of the controller's own tag,
        // since the test sets the value only that way.
        CompoundTag saved = reactor.m_187482_();
        saved.m_128356_("internalWaste", 20_000L);
        reactor.m_142466_(saved);
        reactor.forceStructureCheck();

        h.m_246336_(reactor.isAssembled(), "New Waste Fluid Port valid on non-edge exterior face");
        IFluidHandler fluid = h.m_177100_().m_7702_(waste).getCapability(
                ForgeCapabilities.FLUID_HANDLER).orElseThrow(IllegalStateException::new);
        NovaReactorPortEntity itemPort = (NovaReactorPortEntity) h.m_177100_().m_7702_(itemCenter);
        // toggleIO runs only when the port is in input mode, so the item port always ends in
        // output mode whatever its starting state.
        if (itemPort.isInput()) itemPort.toggleIO();
        IItemHandler items = itemPort.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);

        h.m_246336_(fluid.drain(10_000, IFluidHandler.FluidAction.EXECUTE).isEmpty(),
                "Internal mode disables fluid export");
        // The item path is simulated here, so the shared waste must stay at 20,000.
        h.m_246336_(items.extractItem(2, 1, true).m_41613_() == 1 && reactor.getLongInternalWaste() == 20_000L,
                "Internal dust simulation leaves waste intact");

        reactor.setExternalWaste(true);
        h.m_246336_(items.extractItem(2, 1, false).m_41619_(),
                "External mode disables internal conversion");
        // A simulated drain may report the full 10,000 but must leave the balance untouched; only
        // the executed drain lowers it from 20,000 to 10,000.
        h.m_246336_(fluid.drain(10_000, IFluidHandler.FluidAction.SIMULATE).getAmount() == 10_000
                        && reactor.getLongInternalWaste() == 20_000L,
                "External drain simulation atomic");
        h.m_246336_(fluid.drain(10_000, IFluidHandler.FluidAction.EXECUTE).getAmount() == 10_000
                        && reactor.getLongInternalWaste() == 10_000L,
                "Fluid export consumes exact shared waste balance");

        reactor.setExternalWaste(false);
        // Back in internal mode one extracted item takes the balance from 10,000 to 5,000, so the
        // 10,000 already drained is not given back.
        h.m_246336_(items.extractItem(2, 1, false).m_41613_() == 1
                        && reactor.getLongInternalWaste() == 5_000L,
                "Mode toggle never restores already exported waste");

        // Saving and reloading the same entity checks that the 5,000 balance and internal mode
        // survive together.
        saved = reactor.m_187482_();
        reactor.m_142466_(saved);
        reactor.forceStructureCheck();
        h.m_246336_(reactor.getLongInternalWaste() == 5_000L && !reactor.isExternalWaste(),
                "Waste and mode survive reload");
        h.m_177412_();
    }

    // Long persistence replaces old int resources

    @GameTest(m_177046_ = "control_test")
    public static void longResourcesAndOldSavesMigrateWithoutTruncation(GameTestHelper h) {
        BlockState state = ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_();
        // The entity is constructed directly rather than built in the level, so only tag loading
        // is exercised.
        NovaReactorControllerEntity reactor = new NovaReactorControllerEntity(BlockPos.f_121853_, state);
        // The legacy tag holds int literals, the older format the long getters must read without
        // loss.
        CompoundTag old = new CompoundTag();
        old.m_128405_("reactorSize", 13);
        old.m_128405_("internalWaste", 54_321);
        old.m_128405_("internalFuel", 12_345);
        old.m_128405_("internalCoolant", 67_890);
        reactor.m_142466_(old);
        h.m_246336_(reactor.getLongInternalWaste() == 54_321L
                        && reactor.getLongInternalFuel() == 12_345L
                        && !reactor.isExternalWaste(),
                "Legacy integer resources retain exact values and internal mode");

        // 4,000,000,000 and larger values exceed the int limit of 2,147,483,647, so they only
        // survive if written and read as longs.
        CompoundTag large = reactor.m_187482_();
        large.m_128405_("reactorSize", 101);
        large.m_128356_("internalWaste", 4_000_000_000L);
        large.m_128356_("internalFuel", 8_000_000_000L);
        large.m_128356_("internalCoolant", 7_000_000_000L);
        large.m_128379_("ExternalWasteExtraction", true);
        reactor.m_142466_(large);

        // A fresh entity loads the saved tag, so the values checked cannot come from state left in
        // the first one.
        NovaReactorControllerEntity reloaded = new NovaReactorControllerEntity(BlockPos.f_121853_, state);
        reloaded.m_142466_(reactor.m_187482_());
        h.m_246336_(reloaded.getLongInternalWaste() == 4_000_000_000L
                        && reloaded.getLongInternalFuel() == 8_000_000_000L
                        && reloaded.getLongInternalCoolant() == 7_000_000_000L
                        && reloaded.isExternalWaste(),
                "Long reservoirs and mode survive round trip above int range");
        h.m_246336_(NovaReactorStructure.capacityUnits(101) > NovaReactorStructure.capacityUnits(13)
                        && reloaded.getLongMaxEnergyStored() > 400_000_000_000L,
                "Useful volume scales buffer beyond historic maximum");
        // Long.MAX_VALUE × 100 would wrap negative in plain long arithmetic; both helpers must
        // clamp to Long.MAX_VALUE instead.
        h.m_246336_(NovaReactorScale.multiply(Long.MAX_VALUE, 100L) == Long.MAX_VALUE
                        && NovaReactorScale.saturate(Double.POSITIVE_INFINITY) == Long.MAX_VALUE,
                "Overflow saturates at technical numeric boundary");
        h.m_177412_();
    }

    // Stale owners and missing synced menu entity

    @GameTest(m_177046_ = "control_test")
    public static void reactorMenusAndStaleOwnersAreGuarded(GameTestHelper h) {
        Player player = h.m_177368_();
        // A menu whose block entity is null stands for a client that has not received it yet; both
        // the validity check and button 8 must refuse.
        NovaReactorMenu stale = new NovaReactorMenu(0, player.m_150109_(), (BlockEntity) null,
                new SimpleContainerData(87));
        h.m_246336_(!stale.m_6875_(player) && !stale.m_6366_(player, 8),
                "Missing late-synced BlockEntity never crashes or authorizes commands");

        NovaReactorControllerEntity reactor = EnergyRebalanceGameTests.buildAt(h, 5, 3,
                h.m_177449_(new BlockPos(6, 240, 6)));
        BlockPos itemPort = reactor.m_58899_().m_122020_(4);
        NovaReactorPortEntity port = (NovaReactorPortEntity) h.m_177100_().m_7702_(itemPort);
        h.m_246336_(port.controller() == reactor && reactor.ownsPort(itemPort),
                "Bound port resolves live cached controller");
        // The player is moved to the centre of the controller block, matching the nearby-owner
        // case the next check expects.
        player.m_6027_(reactor.m_58899_().m_123341_() + 0.5,
                reactor.m_58899_().m_123342_() + 0.5,
                reactor.m_58899_().m_123343_() + 0.5);
        NovaReactorMenu live = (NovaReactorMenu) reactor.m_7208_(1, player.m_150109_(), player);
        h.m_246336_(live.m_6875_(player), "Live nearby owner opens menu");

        // After this call on the controller position, the old port and the still-open menu must no
        // longer resolve or control anything.
        h.m_177100_().m_46747_(reactor.m_58899_());
        h.m_246336_(!reactor.ownsPort(itemPort) && port.controller() == null && !live.m_6875_(player),
                "Stale owner handles cannot export or control replacement machine");
        h.m_177412_();
    }

    /**
     * Swapping one shell block for ordinary Machine Casing must break assembly, saved legacy flags
     * must not restore it, and putting back the chamber block must.
     */
    @GameTest(m_177046_ = "control_test")
    public static void dedicatedCasingIsRequiredEvenForLegacyLayouts(GameTestHelper h) {
        NovaReactorControllerEntity reactor = EnergyRebalanceGameTests.build(h, 5, 3);
        BlockPos structuralNode = reactor.m_58899_().m_122020_(2);

        h.m_246336_(reactor.isAssembled(), "Dedicated Nova Reactor Casing shell forms");
        // The replaced block lies at an offset of (2, 2, 2) from structuralNode; the same position
        // is restored later.
        h.m_177100_().m_7731_(structuralNode.m_7918_(2, 2, 2),
                ModBlocks.MACHINE_CASING.get().m_49966_(), 2);
        reactor.forceStructureCheck();
        h.m_246336_(!reactor.isAssembled(), "Ordinary Machine Casing cannot substitute a required shell block");

        // The legacy flags are injected through a save and reload so they reach the controller the
        // way an old world would.
        CompoundTag oldSave = reactor.m_187482_();
        oldSave.m_128379_("LegacyLayout", true);
        oldSave.m_128356_("LegacyFingerprint", 0L);
        reactor.m_142466_(oldSave);
        reactor.forceStructureCheck();
        h.m_246336_(!reactor.isAssembled(), "Saved legacy flags do not bypass the current casing requirement");

        h.m_177100_().m_7731_(structuralNode.m_7918_(2, 2, 2),
                ReactorExpansionContent.CHAMBER.get().m_49966_(), 2);
        // Clearing LegacyLayout in the reused tag before reloading leaves the restored block as
        // the only change that explains reassembly.
        oldSave.m_128379_("LegacyLayout", false);
        reactor.m_142466_(oldSave);
        reactor.forceStructureCheck();
        h.m_246336_(reactor.isAssembled(), "Replacing only the incorrect casing restores the intact reactor");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void fuelRequiredByEveryStartPathAndVisiblePortModes(GameTestHelper h) {
        NovaReactorControllerEntity reactor = EnergyRebalanceGameTests.build(h, 5, 3);
        // With an empty fuel tank the direct start request must leave the controller inactive.
        reactor.setControlActive(true);
        h.m_246336_(!reactor.isControlActive() && !reactor.canStart(),
                "Central controller refuses an empty fuel tank");

        Player player = h.m_177368_();
        player.m_6027_(reactor.m_58899_().m_123341_() + 0.5,
                reactor.m_58899_().m_123342_() + 0.5,
                reactor.m_58899_().m_123343_() + 0.5);
        NovaReactorMenu menu = (NovaReactorMenu) reactor.m_7208_(1, player.m_150109_(), player);
        // Button 7 toggles control: refused while unfuelled, it starts once 10,000 fuel is added
        // and stops on the next press.
        h.m_246336_(!menu.m_6366_(player, 7)
                        && !reactor.isControlActive(),
                "Forged menu starts cannot bypass fuel validation");
        reactor.addInternalFuel(10_000L);
        h.m_246336_(menu.m_6366_(player, 7)
                        && reactor.isControlActive(),
                "A fueled valid reactor may start");
        h.m_246336_(menu.m_6366_(player, 7)
                        && !reactor.isControlActive(),
                "Stop remains available");

        BlockPos outputPort = reactor.m_58899_().m_122020_(4);
        NovaReactorPortEntity port = (NovaReactorPortEntity) h.m_177100_().m_7702_(outputPort);
        IItemHandler inventory = port.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        // inventory is taken while the port is in input mode and reused after the toggle to show a
        // cached handler follows the current mode.
        h.m_246336_(port.isInput() && inventory.isItemValid(0, new ItemStack(ModItems.BLACKHOLE.get())),
                "Input mode accepts fuel");
        port.toggleIO();
        h.m_246336_(!port.isInput() && h.m_177100_().m_8055_(outputPort).m_61143_(
                        NovaReactorPortBlock.OUTPUT),
                "Output mode immediately changes visible blockstate");
        // insertItem returns the remainder, so a count of 1 means the single fuel item was
        // rejected.
        h.m_246336_(!inventory.isItemValid(0, new ItemStack(ModItems.BLACKHOLE.get())) &&
                        inventory.insertItem(0, new ItemStack(ModItems.BLACKHOLE.get()), false)
                                .m_41613_() == 1,
                "Previously cached input handler immediately respects output mode");
        // A tag holding only isInput must still update the visible OUTPUT blockstate when loaded.
        CompoundTag oldMode = new CompoundTag();
        oldMode.m_128379_("isInput", false);
        port.m_142466_(oldMode);
        h.m_246336_(!port.isInput() && h.m_177100_().m_8055_(outputPort).m_61143_(
                        NovaReactorPortBlock.OUTPUT),
                "Old isInput NBT restores visual output state");
        port.toggleIO();
        h.m_246336_(port.isInput() && !h.m_177100_().m_8055_(outputPort).m_61143_(
                        NovaReactorPortBlock.OUTPUT),
                "Input mode restores distinct model and capability");

        // The saved tag claims active with zero fuel; loading must resolve this contradiction as
        // stopped.
        CompoundTag invalidSave = reactor.m_187482_();
        invalidSave.m_128356_("internalFuel", 0L);
        invalidSave.m_128379_("isActive", true);
        reactor.m_142466_(invalidSave);
        h.m_246336_(!reactor.isControlActive(),
                "Old active saves with no fuel safely load as stopped");
        h.m_177412_();
    }
}
