/*
 * Game tests for the void station's automation, all run on the control_test template. Most tests
 * place a station, look up the chaosmod:flux_crystal crafting recipe, wrap it in a
 * StationCraftingRecipe and drive the station's VoidAutomation directly by installing the
 * automation module, encoding a blank pattern and enabling repeat. The transport tests also place
 * a source block and a cable, build an ItemNetwork by hand and tick it alongside the automation.
 * Results are checked through the finished inventory, the 81-slot shared input and the source
 * containers, with ingredient totals summed across both. The last test only reads refiner recipe
 * output counts from the recipe manager.
 */
package net.soltatra.chaosmod.machine;

import java.util.UUID;
import java.util.stream.IntStream;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.VoidAutomation;
import net.soltatra.chaosmod.block.entity.VoidExtractorEntity;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.VoidRecipePatternItem;
import net.soltatra.chaosmod.recipe.StationCraftingRecipe;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * With the template prefix turned off, the name control_test in each GameTest annotation is used
 * as given instead of being prefixed with the class name.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class VoidStationRepeatGameTests {

    /**
     * Checks that the automation module gates encoding and pattern insertion, and that removing it
     * blocks new patterns without touching stored ones.
     */
    @GameTest(m_177046_ = "control_test")
    public static void patternsRequireModule(GameTestHelper helper) {
        BlockPos pos = helper.m_177449_(new BlockPos(2,2,2));
        helper.m_177100_().m_7731_(pos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity)helper.m_177100_().m_7702_(pos);
        VoidAutomation auto = station.automation();
        // orElseThrow makes a missing flux_crystal recipe throw before any check runs, rather than
        // continuing with a null recipe.
        CraftingRecipe craft = (CraftingRecipe)helper.m_177100_().m_7465_().m_44043_(new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow();
        StationCraftingRecipe recipe = new StationCraftingRecipe(craft);
        ItemStack pattern = VoidRecipePatternItem.encode(recipe, helper.m_177100_());

        // Without a module nothing is encoded, consumed or accepted
        auto.blank.insertItem(0, new ItemStack(ModItems.BLANK_VOID_PATTERN.get()), false);
        // Both parts must hold: encode returns false and the blank stack keeps its count of 1, so
        // a refused encode must not consume the blank.
        helper.m_246336_(!auto.encode(recipe) && auto.blank.getStackInSlot(0).m_41613_() == 1, "No encoding or consumption without module");
        // insertItem returns the remainder, so a non-empty result means the pattern was refused.
        helper.m_246336_(!auto.patterns.insertItem(0, pattern.m_41777_(), false).m_41619_(), "Pattern insertion requires module");

        // Once a module is installed automation works
        station.getModuleInventory().insertItem(0, new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()), false);
        // Encoding consumes the blank and stores the new pattern, which the later preservation
        // check expects to find in patterns slot 0.
        helper.m_246336_(auto.encode(recipe), "Encoding works with module");
        // Slot 1 is used so this copy does not land on the pattern encoded into slot 0.
        helper.m_246336_(auto.patterns.insertItem(1, pattern.m_41777_(), false).m_41619_(), "Pattern insertion works with module");

        // Removing modules retains the patterns
        station.getModuleInventory().extractItem(0, 1, false);
        // After extracting the module, slot 0 must still hold the pattern encoded while the module
        // was present.
        helper.m_246336_(!auto.patterns.getStackInSlot(0).m_41619_(), "Removing module preserves saved patterns");
        // New insertions are refused again once the module is gone, this time into the empty slot
        // 2.
        helper.m_246336_(!auto.patterns.insertItem(2, pattern.m_41777_(), false).m_41619_(), "Removing module blocks new patterns");
        // Extraction from slot 1 must still succeed without the module, so players can recover
        // stored patterns.
        helper.m_246336_(!auto.patterns.extractItem(1, 1, false).m_41619_(), "Existing patterns remain removable");

        helper.m_177412_();
    }

    /**
     * Runs repeat crafting fed by an extractor through a cable, starves it of stable particles
     * after one craft, then refills them and expects repeat to resume on its own.
     */
    @GameTest(m_177046_ = "control_test")
    public static void voidExtractorResumesRepeatAfterMissingIngredient(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos stationPos = helper.m_177449_(new BlockPos(3,2,2));
        BlockPos cablePos = stationPos.m_122024_();
        BlockPos extractorPos = cablePos.m_122024_();

        level.m_7731_(stationPos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        level.m_7731_(extractorPos, ModBlocks.VOID_EXTRACTOR.get().m_49966_(), 3);
        level.m_7731_(cablePos, ModBlocks.VOID_TRANSPORTER_CABLE.get().m_49966_(), 3);
        ITransporterCable cable = (ITransporterCable)level.m_7702_(cablePos);
        // West is set as the input side and east as the output side, matching the network's
        // registration of the extractor as input and the station as output on this cable.
        cable.setConnection(Direction.WEST, ConnectionType.INPUT);
        cable.setConnection(Direction.EAST, ConnectionType.OUTPUT);

        VoidStationEntity station = (VoidStationEntity)level.m_7702_(stationPos);
        VoidAutomation auto = station.automation();
        VoidExtractorEntity extractor = (VoidExtractorEntity)level.m_7702_(extractorPos);
        IItemHandler source = extractor.getItemHandler();
        CraftingRecipe craft = (CraftingRecipe)level.m_7465_().m_44043_(new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow();
        StationCraftingRecipe recipe = new StationCraftingRecipe(craft);

        station.getModuleInventory().insertItem(0, new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()), false);
        auto.blank.insertItem(0, new ItemStack(ModItems.BLANK_VOID_PATTERN.get()), false);
        helper.m_246336_(auto.encode(recipe), "Flux recipe encoded");

        // Repeat is switched on with mode 1, the same setting the transporter repeat test uses.
        auto.enabled = true;
        auto.mode = 1;
        // Slot 0 holds an unrelated material, slots 1 and 2 the flux ingredients;
        // only enough stable particles for a single craft at first.
        source.insertItem(0, new ItemStack(Items.f_151050_, 64), false);
        // The counts below allow exactly one craft at first. Each craft uses 5 unstable and 4
        // stable particles. After the first craft, 10 unstable and 0 stable are left.
        source.insertItem(1, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 15), false);
        source.insertItem(2, new ItemStack(ModItems.STABLE_PARTICLE.get(), 4), false);

        // The network is built by hand with a random id: one cable, the extractor as input and the
        // station as output, both attached through that cable.
        ItemNetwork network = new ItemNetwork(UUID.randomUUID());
        network.addCable(cablePos);
        network.addInput(extractorPos, cablePos);
        network.addOutput(stationPos, cablePos);

        // The network moves items on every loop step, but automation only runs on every tenth
        // step, giving 100 automation ticks per 1000 steps.
        for (int tick = 0; tick < 1_000; tick++) {
            network.tick(level);
            if (tick % 10 == 0) auto.tick();
        }
        // Each craft yields 2 flux crystals, so 2 means exactly one craft ran before stable
        // particles ran out.
        helper.m_246336_(
                station.getFinishedInventory().getStackInSlot(0).m_41613_() == 2,
                "First craft completes, then waits for stable particles");
        helper.m_246336_(auto.enabled,
                "Auto Repeat remains enabled while ingredients are missing");

        // Adding 8 stable particles to the 0 already present, alongside the 10 remaining unstable,
        // allows exactly two more crafts.
        source.insertItem(2, new ItemStack(ModItems.STABLE_PARTICLE.get(), 8), false);
        for (int tick = 0; tick < 1_000; tick++) {
            network.tick(level);
            if (tick % 10 == 0) auto.tick();
        }
        // One earlier craft plus two new ones, at 2 crystals each, gives 6.
        helper.m_246336_(
                station.getFinishedInventory().getStackInSlot(0).m_41613_() == 6,
                "Void transporter resumes and completes two more crafts");

        // Unrelated items may have been carried into the station, so the total is their count left
        // in source slot 0 plus their count in all 81 input slots, and it must still be the
        // original 64.
        int unrelatedRemaining = source.getStackInSlot(0).m_41613_()
                + IntStream.range(0, 81)
                    .map(i -> auto.input.getStackInSlot(i).m_150930_(Items.f_151050_)
                        ? auto.input.getStackInSlot(i).m_41613_() : 0).sum();
        helper.m_246336_(unrelatedRemaining == 64,
                "Unrelated materials remain conserved in shared storage");
        // Source slots 1 and 2 must both be empty: 15 unstable is 3 times 5, and 4 plus 8 stable
        // is 3 times 4, so three crafts use every particle.
        helper.m_246336_(
                source.getStackInSlot(1).m_41619_()
                        && source.getStackInSlot(2).m_41619_(),
                "Exact particle consumption for three crafts");
        helper.m_177412_();
    }

    /**
     * Compares a simulated insertion into the station's item capability with a real one, with a
     * recipe encoded but repeat not enabled.
     */
    @GameTest(m_177046_ = "control_test")
    public static void automationSimulationAgreesWithExecution(GameTestHelper helper) {
        BlockPos stationPos = helper.m_177449_(new BlockPos(2,2,2));
        helper.m_177100_().m_7731_(stationPos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity)helper.m_177100_().m_7702_(stationPos);
        station.getModuleInventory().insertItem(0, new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()), false);
        CraftingRecipe craft = (CraftingRecipe)helper.m_177100_().m_7465_().m_44043_(
                new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow();
        StationCraftingRecipe recipe = new StationCraftingRecipe(craft);
        station.automation().blank.insertItem(0, new ItemStack(ModItems.BLANK_VOID_PATTERN.get()), false);
        station.automation().encode(recipe);

        // The handler is taken from the UP side. orElseThrow turns a missing capability into an
        // AssertionError.
        IItemHandler handler = station.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP)
                .orElseThrow(AssertionError::new);
        ItemStack input = new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 64);
        // insertItemStacked with simulate true returns what would be left over; an empty remainder
        // means the whole 64 would fit.
        ItemStack simulated = ItemHandlerHelper.insertItemStacked(handler, input.m_41777_(), true);
        helper.m_246336_(simulated.m_41619_(),
                "Shared storage accepts a complete stack, independent of selected recipe");
        // After the simulation, input slot 0 must still be empty, so simulating must not store
        // anything.
        helper.m_246336_(station.automation().input.getStackInSlot(0).m_41619_(),
                "Simulation cannot mutate input");
        ItemStack actual = ItemHandlerHelper.insertItemStacked(handler, input.m_41777_(), false);
        // The real insertion of a fresh copy must leave the same remainder count as the
        // simulation.
        helper.m_246336_(actual.m_41613_() == simulated.m_41613_(),
                "Simulation agrees with actual delivery");
        helper.m_177412_();
    }

    /**
     * Checks that a configured 3x3 recipe shows up as ghost items in the menu's 9-wide grid, and
     * that ghosts alone produce no preview until real ingredients are preserved.
     */
    @GameTest(m_177046_ = "control_test")
    public static void jeiThreeByThreeMapping(GameTestHelper helper) {
        BlockPos pos = helper.m_177449_(new BlockPos(2,2,2));
        helper.m_177100_().m_7731_(pos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity)helper.m_177100_().m_7702_(pos);
        Player player = helper.m_177368_();
        // A fresh SimpleContainerData with 5 values is passed in place of data synced from the
        // station.
        VoidStationMenu menu = new VoidStationMenu(1, player.m_150109_(), station,
                new SimpleContainerData(5));
        CraftingRecipe craft = (CraftingRecipe)helper.m_177100_().m_7465_().m_44043_(
                new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow();
        // configureRecipe is used rather than encode, so this path needs neither a module nor a
        // blank pattern.
        station.configureRecipe(new StationCraftingRecipe(craft));
        for (int i=0; i<9; i++) {
            // 3x3 recipe cell to ghost slot in a 9-wide grid starting at menu slot 36
            int target = 36 + (i / 3) * 9 + (i % 3);
            // Cell i maps to row i/3 and column i%3 of the grid, so i=4 lands on 36+9+1=46 and i=8
            // on 36+18+2=56. Only the first listed item of each ingredient is compared.
            helper.m_246336_(menu.f_38839_.get(target).m_7993_().m_150930_(craft.m_7527_().get(i).m_43908_()[0].m_41720_()),
                    "JEI recipe maps to 9x9 ghost stride");
        }
        // The preview must be empty while only ghost items are present.
        helper.m_246336_(station.previewResult().m_41619_(), "Ghosts alone cannot produce free items");
        for (Ingredient ingredient : craft.m_7527_()) {
            // Ingredients for which m_43947_ is true are skipped. Each other ingredient passes
            // m_255036_(1) of its first listed stack to preserve.
            if (!ingredient.m_43947_()) station.automation().preserve(ingredient.m_43908_()[0].m_255036_(1));
        }
        // Once those ingredients are preserved, the preview becomes a flux crystal even though no
        // module was installed.
        helper.m_246336_(station.previewResult().m_150930_(ModItems.FLUX_CRYSTAL.get()),
                "Mapped recipe consumes unified inventory without a module");
        helper.m_177412_();
    }

    /**
     * Like the extractor test, but fed from a chest through a chaos transporter cable with enough
     * of both particles for many repeat crafts.
     */
    @GameTest(m_177046_ = "control_test")
    public static void fluxRepeatsThroughTransporter(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos stationPos = helper.m_177449_(new BlockPos(3,2,2));
        level.m_7731_(stationPos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        BlockPos cablePos = stationPos.m_122024_();
        BlockPos chestPos = cablePos.m_122024_();
        // The block placed here is later cast to ChestBlockEntity to fill its slots and read them
        // back.
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(cablePos, ModBlocks.CHAOS_TRANSPORTER_CABLE.get().m_49966_(), 3);
        ITransporterCable cable = (ITransporterCable)level.m_7702_(cablePos);
        cable.setConnection(Direction.WEST, ConnectionType.INPUT);
        cable.setConnection(Direction.EAST, ConnectionType.OUTPUT);

        VoidStationEntity be = (VoidStationEntity)level.m_7702_(stationPos);
        VoidAutomation auto = be.automation();
        CraftingRecipe craft = (CraftingRecipe)level.m_7465_().m_44043_(new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow();
        StationCraftingRecipe recipe = new StationCraftingRecipe(craft);
        be.getModuleInventory().insertItem(0, new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()), false);
        auto.blank.insertItem(0, new ItemStack(ModItems.BLANK_VOID_PATTERN.get()), false);
        helper.m_246336_(auto.encode(recipe), "Flux recipe encoded");
        auto.enabled = true;
        auto.mode = 1;

        ChestBlockEntity chest = (ChestBlockEntity)level.m_7702_(chestPos);
        // With 64 unstable at 5 per craft and 64 stable at 4 per craft, unstable particles limit
        // the run to 12 crafts, leaving 4 unstable.
        chest.m_6836_(0, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 64));
        chest.m_6836_(1, new ItemStack(ModItems.STABLE_PARTICLE.get(), 64));
        ItemNetwork network = new ItemNetwork(UUID.randomUUID());
        network.addCable(cablePos);
        network.addInput(chestPos, cablePos);
        network.addOutput(stationPos, cablePos);

        // 200 loop steps give automation 20 ticks, at steps 0, 10 and so on up to 190, enough for
        // 12 crafts.
        for (int tick=0; tick<200; tick++) { network.tick(level); if (tick%10==0) auto.tick(); }
        // 12 crafts at 2 crystals each is 24, so this fails if repeat stops after the first craft.
        helper.m_246336_(be.getFinishedInventory().getStackInSlot(0).m_41613_() == 24, "Twelve repeat crafts from 64 unstable particles, not just one");
        // Remaining particles are counted in both the chest and all 81 station input slots, since
        // transfers may leave them in either place.
        int unstable = chest.m_8020_(0).m_41613_(), stable = chest.m_8020_(1).m_41613_();
        for (int i=0;i<81;i++) {
            ItemStack s = auto.input.getStackInSlot(i);
            if (s.m_150930_(ModItems.UNSTABLE_PARTICLE.get())) unstable += s.m_41613_();
            if (s.m_150930_(ModItems.STABLE_PARTICLE.get())) stable += s.m_41613_();
        }
        // Expected totals: 64 minus 12 times 5 gives 4 unstable, and 64 minus 12 times 4 gives 16
        // stable.
        helper.m_246336_(unstable == 4 && stable == 16, "Exact ingredient conservation after repeated transfers");
        helper.m_177412_();
    }

    /**
     * Checks how the 81-slot input splits into free storage and a reserved section with one slot
     * per distinct recipe ingredient.
     */
    @GameTest(m_177046_ = "control_test")
    public static void oneSlotPerDistinctIngredient(GameTestHelper helper) {
        BlockPos pos = helper.m_177449_(new BlockPos(2,2,2));
        helper.m_177100_().m_7731_(pos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity)helper.m_177100_().m_7702_(pos);
        VoidAutomation auto = station.automation();
        station.getModuleInventory().insertItem(0, new ItemStack(ModItems.VOID_AUTOMATION_MODULE.get()), false);
        CraftingRecipe craft = (CraftingRecipe)helper.m_177100_().m_7465_()
                .m_44043_(new ResourceLocation("chaosmod", "flux_crystal")).orElseThrow();
        StationCraftingRecipe recipe = new StationCraftingRecipe(craft);
        auto.blank.insertItem(0, new ItemStack(ModItems.BLANK_VOID_PATTERN.get()), false);
        helper.m_246336_(auto.encode(recipe), "Flux recipe encoded");

        // Distinct ingredients: unstable_particle, stable_particle = 2 reserved slots
        helper.m_246336_(auto.reservedSlotsCount() == 2, "2 distinct ingredients reserved");
        // The reserved section sits at the end of the input, so it starts at 81 minus 2, which is
        // 79.
        helper.m_246336_(auto.reservedSlotsStart() == 79, "Reserved section starts at slot 79");

        // Slots 0-78 are free storage — any item works
        helper.m_246336_(auto.input.insertItem(0, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 64), false).m_41619_(),
                "Slot 0 accepts unstable particles");
        // isItemValid is queried separately from insertion to show that free slots impose no
        // filter.
        helper.m_246336_(auto.input.isItemValid(1, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 1)),
                "Slot 1 also accepts unstable particles in free storage");
        helper.m_246336_(auto.input.insertItem(1, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 64), false).m_41619_(),
                "Slot 1 accepts second stack of unstable particles");
        helper.m_246336_(auto.input.insertItem(2, new ItemStack(Items.f_151050_, 64), false).m_41619_(),
                "Slot 2 accepts unrelated items in free storage");

        // Slot 79: non-recipe items rejected
        helper.m_246336_(!auto.input.isItemValid(79, new ItemStack(Items.f_42594_)),
                "Slot 79 rejects non-recipe items");
        // Slot 79: unstable particles allowed
        helper.m_246336_(auto.input.isItemValid(79, new ItemStack(ModItems.UNSTABLE_PARTICLE.get())),
                "Slot 79 accepts unstable particles");
        // A full 64-stack must fit with no remainder in the reserved slot for unstable particles.
        helper.m_246336_(auto.input.insertItem(79, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 64), false).m_41619_(),
                "Slot 79 filled with 1 pack of unstable particles");

        // Slot 80: second reserved slot — stable particles allowed, duplicate unstable rejected
        helper.m_246336_(!auto.input.isItemValid(80, new ItemStack(ModItems.UNSTABLE_PARTICLE.get(), 1)),
                "Slot 80 rejects duplicate ingredient in reserved section");
        // Slot 80 refuses unstable particles because slot 79 already reserves them, but it accepts
        // the other ingredient.
        helper.m_246336_(auto.input.isItemValid(80, new ItemStack(ModItems.STABLE_PARTICLE.get(), 1)),
                "Slot 80 accepts stable particles");
        helper.m_246336_(auto.input.insertItem(80, new ItemStack(ModItems.STABLE_PARTICLE.get(), 64), false).m_41619_(),
                "Slot 80 filled with 1 pack of stable particles");

        helper.m_177412_();
    }

    /**
     * Reads the four darklight-core refiner recipes by id and checks the output count of each.
     */
    @GameTest(m_177046_ = "control_test")
    public static void refinerRecipesForDarklightCore(GameTestHelper helper) {
        RecipeManager rm = helper.m_177100_().m_7465_();
        // Darklight Refiner
        Recipe<?> dl = rm.m_44043_(new ResourceLocation("chaosmod", "darklight_bar_from_darklight_core_darklight_refiner")).orElse(null);
        // Nova Refiner
        Recipe<?> nv = rm.m_44043_(new ResourceLocation("chaosmod", "darklight_bar_from_darklight_core_nova_refiner")).orElse(null);
        // Zenith Refiner
        Recipe<?> zn = rm.m_44043_(new ResourceLocation("chaosmod", "darklight_bar_from_darklight_core_zenith_refiner")).orElse(null);
        // Chaos Refiner
        Recipe<?> ch = rm.m_44043_(new ResourceLocation("chaosmod", "darklight_bar_from_darklight_core_chaotic_refiner")).orElse(null);

        // Each check tests for null before reading the result stack from m_8043_. Expected counts
        // rise from 1 to 2, 4 and then 10 across the four refiners.
        helper.m_246336_(dl != null && dl.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == 1,
                "Darklight refiner gives 1 darklight bar");
        helper.m_246336_(nv != null && nv.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == 2,
                "Nova refiner gives 2 darklight bars");
        helper.m_246336_(zn != null && zn.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == 4,
                "Zenith refiner gives 4 darklight bars");
        helper.m_246336_(ch != null && ch.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == 10,
                "Chaos refiner gives 10 darklight bars");
        helper.m_177412_();
    }
}
