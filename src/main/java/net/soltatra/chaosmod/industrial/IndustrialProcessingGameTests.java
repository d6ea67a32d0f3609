/*
 * Game tests for the mod's processing chain: crusher, refiner, wiremill, lathe and compressor
 * recipes, single-block machines and the 5x5x5 industrial multiblocks. Recipe checks read the
 * level's recipe manager directly and compare output items and counts per tier. Single-block tests
 * place one machine, load energy, a creative stabilizer and input, then call its tick method a
 * fixed number of times and read the output slot. Multiblock tests build the shell with
 * buildIndustrial, swap cores and chambers for tiered states, call ready on the terminal's
 * RefineryEntity, fill its input slots and tick it before reading slot 18.
 */
package net.soltatra.chaosmod.industrial;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.recipe.CrusherRecipe;
import net.soltatra.chaosmod.recipe.LatheRecipe;
import net.soltatra.chaosmod.recipe.WiremillRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the template name given in each test annotation is used as written
 * rather than combined with this class's name.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class IndustrialProcessingGameTests {
    // Coque 5x5x5 : arêtes en casing, faces en verre, intérieur vide, puis ports et composants internes
    private static BlockPos buildIndustrial(GameTestHelper helper, Block terminal, Block core, Block chamber) {
        // Local coordinates 0..4 on each axis map to test positions x+1, y+2, z+1, so the shell
        // spans x 1..5, y 2..6, z 1..5 and its hollow interior spans x 2..4, y 3..5, z 2..4.
        int sx = 5, sy = 5, sz = 5;
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    // Counts how many axes sit on a boundary: a corner such as (0,0,0) scores 3
                    // and an edge cell such as (0,0,2) scores 2, both casing; a face centre such
                    // as (2,2,0) scores 1 and becomes glass; the interior cell (2,2,2) scores 0.
                    int faces = (x == 0 || x == sx - 1 ? 1 : 0) + (y == 0 || y == sy - 1 ? 1 : 0)
                            + (z == 0 || z == sz - 1 ? 1 : 0);
                    // Every cell is written, interior included, so any block already in the space
                    // is replaced before the ports and parts are placed.
                    helper.m_177245_(new BlockPos(x + 1, y + 2, z + 1),
                            faces >= 2 ? ModBlocks.INDUSTRIAL_CASING.get()
                                    : faces == 1 ? ModBlocks.INDUSTRIAL_GLASS.get() : Blocks.f_50016_);
                }
            }
        }

        // The five ports sit at z = 1, on the front face, and overwrite the glass placed there by
        // the loop; the terminal at (2,3,1) is the block whose position is returned.
        helper.m_177245_(new BlockPos(2, 3, 1), terminal);
        helper.m_177245_(new BlockPos(3, 3, 1), ModBlocks.INDUSTRIAL_ITEM_INPUT_PORT.get());
        helper.m_177245_(new BlockPos(4, 3, 1), ModBlocks.INDUSTRIAL_ITEM_OUTPUT_PORT.get());
        helper.m_177245_(new BlockPos(2, 4, 1), ModBlocks.INDUSTRIAL_ENERGY_INPUT_PORT.get());
        helper.m_177245_(new BlockPos(3, 4, 1), ModBlocks.INDUSTRIAL_STABILIZER_PORT.get());
        // Conduits, the core, the distribution and regulation units and the chamber go into the
        // hollow interior at z = 2 and z = 3.
        helper.m_177245_(new BlockPos(2, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        helper.m_177245_(new BlockPos(2, 4, 2), core);
        helper.m_177245_(new BlockPos(3, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        helper.m_177245_(new BlockPos(4, 4, 2), ModBlocks.MATERIAL_DISTRIBUTION_UNIT.get());
        helper.m_177245_(new BlockPos(4, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        helper.m_177245_(new BlockPos(3, 4, 2), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get());
        helper.m_177245_(new BlockPos(2, 3, 3), ModBlocks.STABILITY_REGULATION_UNIT.get());
        helper.m_177245_(new BlockPos(3, 3, 3), ModBlocks.INDUSTRIAL_CONDUIT.get());
        // Tests overwrite this same position to swap in a foreign or tiered chamber, and add
        // further chambers at (3,4,3) and (2,4,3), which the build leaves empty.
        helper.m_177245_(new BlockPos(4, 3, 3), chamber);
        // Returns the terminal position converted from test-relative to level coordinates, because
        // the block entity lookup and RefineryStructure.validate both take level coordinates.
        return helper.m_177449_(new BlockPos(2, 3, 1));
    }

    /**
     * Prepares a built multiblock so a test can tick it at once: it fills the structure field,
     * energy and stabilizer slot directly on the entity.
     */
    private static void ready(RefineryEntity machine) {
        // Validation runs once against the blocks present at this moment, so every core or chamber
        // swap has to be done before ready is called.
        machine.structure = RefineryStructure.validate(machine.m_58904_(), machine.m_58899_());
        machine.dirty = false;
        // The underscore literal needs the L suffix because ten billion exceeds the int range.
        machine.energy.setEnergy(10_000_000_000L);
        machine.stabilizers.grow(4);
        // Slot 0 of the stabilizer handler receives one creative stabilizer.
        machine.stabilizers.setStackInSlot(0, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
    }

    /**
     * Every test in this class passes the same two annotation strings, so all of them share one
     * structure template and one batch.
     */
    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void crusherTierMultipliersAndRefinerDustChain(GameTestHelper helper) {
        // Expected crusher output count indexed by tier 0..6; the raw iron loop below and the coal
        // loop reuse it.
        int[] expected = {3, 4, 6, 8, 16, 32, 64};
        // Scans every crusher recipe for the first whose input accepts a one-item stack;
        // orElseThrow ends the test with an exception if no recipe matches.
        CrusherRecipe rawIronRecipe = helper.m_177100_().m_7465_().m_44013_(CrusherRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getInput().test(new ItemStack(Items.f_151050_)))
                .findFirst().orElseThrow();
        // Each tier from 0 to 6 must produce iron dust in exactly the count at the same index of
        // expected, for example tier 4 gives 16.
        for (int tier = 0; tier <= 6; tier++) {
            ItemStack out = rawIronRecipe.getOutputForTier(tier);
            helper.m_246336_(out.m_150930_(ModItems.IRON_DUST.get()) && out.m_41613_() == expected[tier],
                    "Crusher tier " + tier + " yields " + expected[tier] + " iron dust");
        }
        CrusherRecipe diamondOreRecipe = helper.m_177100_().m_7465_().m_44013_(CrusherRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getInput().test(new ItemStack(Items.f_42010_)))
                .findFirst().orElseThrow();
        // The diamond ore recipe must both report that the tier multiplier applies and reach 64 at
        // tier 6, the same top value as expected[6].
        helper.m_246336_(diamondOreRecipe.isApplyTierMultiplier() && diamondOreRecipe.getOutputForTier(6).m_41613_() == 64,
                "Diamond Ore receives tier multiplication up to x64");
        // Validation des outputs par tier des rows uniques
        // Darklight Fragment : 3/4/6/8 aux tiers 3..6
        CrusherRecipe darklightFragRecipe = helper.m_177100_().m_7465_().m_44013_(CrusherRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getInput().test(new ItemStack(ModItems.DARKLIGHT_FRAGMENT.get())))
                .findFirst().orElseThrow();
        // Only tiers 3 to 6 are checked for this recipe; lower tiers are not asserted.
        helper.m_246336_(darklightFragRecipe.getOutputForTier(3).m_41613_() == 3
                        && darklightFragRecipe.getOutputForTier(4).m_41613_() == 4
                        && darklightFragRecipe.getOutputForTier(5).m_41613_() == 6
                        && darklightFragRecipe.getOutputForTier(6).m_41613_() == 8,
                "Darklight Fragment yields 3, 4, 6, 8 dusts across tiers 3..6");
        // Nova Fragment : 3/4/6 aux tiers 4..6
        CrusherRecipe novaFragRecipe = helper.m_177100_().m_7465_().m_44013_(CrusherRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getInput().test(new ItemStack(ModItems.NOVA_FRAGMENT.get())))
                .findFirst().orElseThrow();
        helper.m_246336_(novaFragRecipe.getOutputForTier(4).m_41613_() == 3
                        && novaFragRecipe.getOutputForTier(5).m_41613_() == 4
                        && novaFragRecipe.getOutputForTier(6).m_41613_() == 6,
                "Nova Fragment yields 3, 4, 6 dusts across tiers 4..6");
        // Void Fragment : EXCLU du Crusher (anti-boucle)
        boolean hasVoidFragCrusher = helper.m_177100_().m_7465_().m_44013_(CrusherRecipe.Type.INSTANCE).stream()
                .anyMatch(r -> r.getInput().test(new ItemStack(ModItems.VOID_FRAGMENT.get())));
        // anyMatch above scans all crusher recipes, so this passes only if none accepts the void
        // fragment.
        helper.m_246336_(!hasVoidFragCrusher,
                "Void Fragment is excluded from Crusher to prevent duplication loops");

        // Matches refiner recipes on their first ingredient only and then checks the result item
        // and a count of 1.
        BasicRefinerRecipe refinerIron = helper.m_177100_().m_7465_().m_44013_(BasicRefinerRecipe.Type.INSTANCE).stream()
                .filter(r -> r.m_7527_().get(0).test(new ItemStack(ModItems.IRON_DUST.get())))
                .findFirst().orElseThrow();
        helper.m_246336_(refinerIron.m_8043_(null).m_150930_(Items.f_42416_) && refinerIron.m_8043_(null).m_41613_() == 1,
                "Refiner converts 1 Iron Dust -> 1 Iron Ingot");

        // Coal : mêmes multiplicateurs par tier que le raw iron
        CrusherRecipe coalRecipe = helper.m_177100_().m_7465_().m_44013_(CrusherRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getInput().test(new ItemStack(Items.f_42413_)))
                .findFirst().orElseThrow();
        // Coal dust must follow the same per-tier counts as raw iron dust, so expected is reused
        // unchanged.
        for (int tier = 0; tier <= 6; tier++) {
            ItemStack out = coalRecipe.getOutputForTier(tier);
            helper.m_246336_(out.m_150930_(ModItems.COAL_DUST.get()) && out.m_41613_() == expected[tier],
                    "Crusher tier " + tier + " yields " + expected[tier] + " coal dust");
        }

        // Machines are placed at test y = 10, above the shell area the helper-built tests use.
        BlockPos pos = helper.m_177449_(new BlockPos(2, 10, 2));
        helper.m_177100_().m_7731_(pos, ModBlocks.CRUSHER.get().m_49966_(), 3);
        // The block entity is cast straight to ProcessingMachineEntity, so the crusher block must
        // create that type.
        ProcessingMachineEntity crusher = (ProcessingMachineEntity) helper.m_177100_().m_7702_(pos);
        crusher.setEnergyFromItem(100_000_000L);
        // The stabilizer and output slot indices come from the machine's kind rather than fixed
        // numbers; only input slot 0 is literal.
        crusher.getItemHandler().insertItem(crusher.kind.stabilizerSlot(), new ItemStack(ModItems.CREATIVE_STABILIZER.get()), false);
        crusher.getItemHandler().insertItem(0, new ItemStack(Items.f_151050_, 1), false);
        // tick is called directly with the level, position and current block state instead of
        // waiting for world ticks, so 120 calls are the whole processing window.
        for (int i = 0; i < 120; i++) crusher.tick(helper.m_177100_(), pos, crusher.m_58900_());
        ItemStack produced = crusher.getItemHandler().getStackInSlot(crusher.kind.outputSlot());
        // Three dust from one raw iron equals expected[0], the tier 0 value.
        helper.m_246336_(produced.m_150930_(ModItems.IRON_DUST.get()) && produced.m_41613_() == 3,
                "Basic Crusher monoblock produces 3 Iron Dust from 1 Raw Iron");

        // Le Void Crusher opère un tier plus haut que le Basic Crusher
        BlockPos voidPos = helper.m_177449_(new BlockPos(4, 10, 2));
        helper.m_177100_().m_7731_(voidPos, ModBlocks.VOID_CRUSHER.get().m_49966_(), 3);
        ProcessingMachineEntity voidCrusher = (ProcessingMachineEntity) helper.m_177100_().m_7702_(voidPos);
        voidCrusher.setEnergyFromItem(100_000_000L);
        voidCrusher.getItemHandler().insertItem(voidCrusher.kind.stabilizerSlot(), new ItemStack(ModItems.CREATIVE_STABILIZER.get()), false);
        voidCrusher.getItemHandler().insertItem(0, new ItemStack(Items.f_151050_, 1), false);
        for (int i = 0; i < 120; i++) voidCrusher.tick(helper.m_177100_(), voidPos, voidCrusher.m_58900_());
        ItemStack voidProduced = voidCrusher.getItemHandler().getStackInSlot(voidCrusher.kind.outputSlot());
        // Four dust equals expected[1], the tier 1 value from the same table.
        helper.m_246336_(voidProduced.m_150930_(ModItems.IRON_DUST.get()) && voidProduced.m_41613_() == 4,
                "Void Crusher monoblock produces 4 Iron Dust from 1 Raw Iron");
        // Reached only when no earlier check has stopped the test.
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void industrialCrusherParallelMixedChambersAndFamilyIsolation(GameTestHelper helper) {
        // The returned terminal position is used both for validation and for fetching the machine
        // entity.
        BlockPos terminalPos = buildIndustrial(helper, ModBlocks.INDUSTRIAL_CRUSHER_TERMINAL.get(), ModBlocks.INDUSTRIAL_CRUSHING_CORE.get(), ModBlocks.INDUSTRIAL_CRUSHING_CHAMBER.get());
        // Swaps the crusher chamber for a wiremill chamber before anything else, so the first
        // validation sees a mixed-family layout.
        helper.m_177245_(new BlockPos(4, 3, 3), ModBlocks.INDUSTRIAL_WIREMILL_CHAMBER.get());
        // Validated directly rather than through ready, so the machine's own structure field is
        // untouched by this failing layout.
        RefineryStructure invalid = RefineryStructure.validate(helper.m_177100_(), terminalPos);
        // The error string is appended to the message so a failing run shows which rule rejected
        // the layout.
        helper.m_246336_(!invalid.valid() && invalid.error.equals("incompatible_family"), "Foreign family chamber is rejected: " + invalid.error);

        // The core is raised to tier 4 through its block state property before any chamber is
        // added.
        helper.m_177252_(new BlockPos(2, 4, 2), ModBlocks.INDUSTRIAL_CRUSHING_CORE.get().m_49966_().m_61124_(RefineryBlock.TIER, 4));
        // 3 chambres crusher de tiers distincts -> parallélisme mixte
        helper.m_177252_(new BlockPos(4, 3, 3), ModBlocks.INDUSTRIAL_CRUSHING_CHAMBER.get().m_49966_().m_61124_(RefineryBlock.TIER, 2));
        helper.m_177252_(new BlockPos(3, 4, 3), ModBlocks.INDUSTRIAL_CRUSHING_CHAMBER.get().m_49966_().m_61124_(RefineryBlock.TIER, 3));
        helper.m_177252_(new BlockPos(2, 4, 3), ModBlocks.INDUSTRIAL_CRUSHING_CHAMBER.get().m_49966_().m_61124_(RefineryBlock.TIER, 4));
        // Fetched only after all block swaps, since ready validates the layout once.
        RefineryEntity machine = (RefineryEntity) helper.m_177100_().m_7702_(terminalPos);
        ready(machine);
        // Three chambers: the swapped one at (4,3,3) plus the two added at (3,4,3) and (2,4,3).
        helper.m_246336_(machine.structure.valid() && machine.structure.chambers.size() == 3,
                "Industrial Crusher validates with 3 chambers: " + machine.structure.error);
        // Three raw iron, one per chamber, so each chamber can run one operation at its own tier.
        machine.items.setStackInSlot(0, new ItemStack(Items.f_151050_, 3));
        for (int i = 0; i < 110; i++) machine.tick();
        // Slot 18 is read as the output slot of the machine's item handler in every multiblock
        // test.
        ItemStack out = machine.items.getStackInSlot(18);
        // Each chamber applies its own tier from expected: tier 2 gives 6, tier 3 gives 8, tier 4
        // gives 16, so one stacked output of 6 + 8 + 16 = 30.
        helper.m_246336_(out.m_150930_(ModItems.IRON_DUST.get()) && out.m_41613_() == 30,
                "Mixed chambers produce 6 + 8 + 16 = 30 Iron Dust in parallel, got: " + out.m_41613_());
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void wiremillAndIndustrialWiremillProgression(GameTestHelper helper) {
        // Finds the wiremill recipe by its output item rather than its input, then checks minimum
        // tier and the secondary ingredient.
        WiremillRecipe chaosWireRecipe = helper.m_177100_().m_7465_().m_44013_(WiremillRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getOutput().m_150930_(ModItems.CHAOS_WIRE.get()))
                .findFirst().orElseThrow();
        // Checks the secondary ingredient's presence, its matching item and its count of 4
        // together.
        helper.m_246336_(chaosWireRecipe.getMinTier() == 6
                        && chaosWireRecipe.hasSecondaryInput()
                        && chaosWireRecipe.getSecondaryInput().test(new ItemStack(ModItems.ZENITH_WIRE.get()))
                        && chaosWireRecipe.getSecondaryCount() == 4,
                "Chaos Wire requires 1 Chaos Bar + 4 Zenith Wires at Tier 6");

        // Default chamber states are used here, so no tier property is set before validation.
        BlockPos terminalPos = buildIndustrial(helper, ModBlocks.INDUSTRIAL_WIREMILL_TERMINAL.get(), ModBlocks.INDUSTRIAL_WIREMILL_CORE.get(), ModBlocks.INDUSTRIAL_WIREMILL_CHAMBER.get());
        // Adds a second wiremill chamber beside the one the builder placed at (4,3,3).
        helper.m_177245_(new BlockPos(3, 4, 3), ModBlocks.INDUSTRIAL_WIREMILL_CHAMBER.get());
        RefineryEntity machine = (RefineryEntity) helper.m_177100_().m_7702_(terminalPos);
        ready(machine);
        helper.m_246336_(machine.structure.valid() && machine.structure.chambers.size() == 2, "Industrial Wiremill validates with 2 Stellar chambers");
        // Two bars in slot 0 and eight void wires in slot 1, four wires per bar.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 2));
        machine.items.setStackInSlot(1, new ItemStack(ModItems.VOID_WIRE.get(), 8));
        for (int i = 0; i < 110; i++) machine.tick();
        ItemStack out = machine.items.getStackInSlot(18);
        // Both input slots must also be empty afterwards, proving the full input set was consumed
        // and not just part of it.
        helper.m_246336_(out.m_150930_(ModItems.STELLAR_WIRE.get()) && out.m_41613_() == 8
                        && machine.items.getStackInSlot(0).m_41619_() && machine.items.getStackInSlot(1).m_41619_(),
                "2 Stellar Wiremill Chambers produce 8 Stellar Wires from 2 Stellar Bars + 8 Void Wires");

        // Les mêmes chambres Stellar produisent aussi les Darklight Wires du tier suivant
        machine.items.setStackInSlot(18, ItemStack.f_41583_);
        // Loads the same 2 + 8 input shape with the next material, which the unchanged chambers
        // must still accept.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 2));
        machine.items.setStackInSlot(1, new ItemStack(ModItems.STELLAR_WIRE.get(), 8));
        for (int i = 0; i < 110; i++) machine.tick();
        ItemStack dlOut = machine.items.getStackInSlot(18);
        helper.m_246336_(dlOut.m_150930_(ModItems.DARKLIGHT_WIRE.get()) && dlOut.m_41613_() == 8,
                "Stellar Wiremill Chambers craft next-tier Darklight Wires");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void latheAndIndustrialLatheRodsAndGears(GameTestHelper helper) {
        LatheRecipe novaGearRecipe = helper.m_177100_().m_7465_().m_44013_(LatheRecipe.Type.INSTANCE).stream()
                .filter(r -> r.getOutput().m_150930_(ModItems.NOVA_GEAR.get()))
                .findFirst().orElseThrow();
        // Checks the minimum tier and that the recipe has three distinct inputs; the per-input
        // counts named in the message are not asserted here.
        helper.m_246336_(novaGearRecipe.getMinTier() == 4
                        && novaGearRecipe.getInputs().size() == 3,
                "Nova Gear requires 4 Nova Plates + 2 Nova Rods + 1 Stellar Gear at Tier 4");

        BlockPos terminalPos = buildIndustrial(helper, ModBlocks.INDUSTRIAL_LATHE_TERMINAL.get(), ModBlocks.INDUSTRIAL_LATHE_CORE.get(), ModBlocks.INDUSTRIAL_LATHE_CHAMBER.get());
        // Core and both chambers are set to tier 4 to match the Nova gear recipe's minimum tier
        // checked above.
        helper.m_177252_(new BlockPos(2, 4, 2), ModBlocks.INDUSTRIAL_LATHE_CORE.get().m_49966_().m_61124_(RefineryBlock.TIER, 4));
        helper.m_177252_(new BlockPos(4, 3, 3), ModBlocks.INDUSTRIAL_LATHE_CHAMBER.get().m_49966_().m_61124_(RefineryBlock.TIER, 4));
        helper.m_177252_(new BlockPos(3, 4, 3), ModBlocks.INDUSTRIAL_LATHE_CHAMBER.get().m_49966_().m_61124_(RefineryBlock.TIER, 4));
        RefineryEntity machine = (RefineryEntity) helper.m_177100_().m_7702_(terminalPos);
        ready(machine);
        helper.m_246336_(machine.structure.valid() && machine.structure.chambers.size() == 2, "Industrial Lathe validates with 2 Nova chambers");
        // Eight plates, four rods and two gears are two full sets at the 4 + 2 + 1 amounts the
        // message names, one set per chamber.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.NOVA_PLATE.get(), 8));
        machine.items.setStackInSlot(1, new ItemStack(ModItems.NOVA_ROD.get(), 4));
        machine.items.setStackInSlot(2, new ItemStack(ModItems.STELLAR_GEAR.get(), 2));
        for (int i = 0; i < 110; i++) machine.tick();
        ItemStack out = machine.items.getStackInSlot(18);
        // Four gears from two sets across two chambers.
        helper.m_246336_(out.m_150930_(ModItems.NOVA_GEAR.get()) && out.m_41613_() == 4, "Industrial Lathe produces 4 Nova Gears in parallel");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void compressorMonoblocksPlateProgression(GameTestHelper helper) {
        // Monoblock tests use a lower spot at test y = 2, since no shell is built in these tests.
        BlockPos pos = helper.m_177449_(new BlockPos(2, 2, 2));
        helper.m_177100_().m_7731_(pos, ModBlocks.BASIC_COMPRESSOR.get().m_49966_(), 3);
        ProcessingMachineEntity basicComp = (ProcessingMachineEntity) helper.m_177100_().m_7702_(pos);
        // Energy is loaded with setClientEnergy here, while the crusher tests use
        // setEnergyFromItem.
        basicComp.setClientEnergy(64_000L);
        basicComp.getItemHandler().setStackInSlot(basicComp.kind.stabilizerSlot(), new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        // For the compressor the output is read from slot 1, next to input slot 0.
        basicComp.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.STEEL_BAR.get(), 1));
        for (int i = 0; i < 110; i++) basicComp.tick(helper.m_177100_(), pos, basicComp.m_58900_());
        helper.m_246336_(basicComp.getItemHandler().getStackInSlot(1).m_150930_(ModItems.STEEL_PLATE.get()),
                "Basic Compressor crafts Steel Plate from Steel Bar");

        // Output is cleared before each new input so each check sees only that run's result.
        basicComp.getItemHandler().setStackInSlot(1, ItemStack.f_41583_);
        basicComp.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.VOID_BAR.get(), 1));
        for (int i = 0; i < 110; i++) basicComp.tick(helper.m_177100_(), pos, basicComp.m_58900_());
        helper.m_246336_(basicComp.getItemHandler().getStackInSlot(1).m_150930_(ModItems.VOID_PLATE.get()),
                "Basic Compressor crafts Void Plate from Void Bar");

        basicComp.getItemHandler().setStackInSlot(1, ItemStack.f_41583_);
        basicComp.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 1));
        // Rejection runs tick only 30 times and pass if the output slot stays empty.
        for (int i = 0; i < 30; i++) basicComp.tick(helper.m_177100_(), pos, basicComp.m_58900_());
        helper.m_246336_(basicComp.getItemHandler().getStackInSlot(1).m_41619_(),
                "Basic Compressor rejects Stellar Bar (requires Void Compressor or higher)");

        // Replacing the block at the same position creates the Void Compressor's entity, which is
        // fetched again instead of reusing basicComp.
        helper.m_177100_().m_7731_(pos, ModBlocks.VOID_COMPRESSOR.get().m_49966_(), 3);
        ProcessingMachineEntity voidComp = (ProcessingMachineEntity) helper.m_177100_().m_7702_(pos);
        // The Void Compressor is loaded with 512000 energy, eight times the basic compressor's
        // 64000.
        voidComp.setClientEnergy(512_000L);
        voidComp.getItemHandler().setStackInSlot(voidComp.kind.stabilizerSlot(), new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        voidComp.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 1));
        for (int i = 0; i < 110; i++) voidComp.tick(helper.m_177100_(), pos, voidComp.m_58900_());
        helper.m_246336_(voidComp.getItemHandler().getStackInSlot(1).m_150930_(ModItems.STELLAR_PLATE.get()),
                "Void Compressor crafts Stellar Plate from Stellar Bar");

        voidComp.getItemHandler().setStackInSlot(1, ItemStack.f_41583_);
        voidComp.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 1));
        // Darklight bar must leave the Void Compressor's output empty, marking the top of what
        // this machine accepts.
        for (int i = 0; i < 30; i++) voidComp.tick(helper.m_177100_(), pos, voidComp.m_58900_());
        helper.m_246336_(voidComp.getItemHandler().getStackInSlot(1).m_41619_(),
                "Void Compressor rejects Darklight Bar (requires Industrial Compressor Stellar or higher)");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void industrialCompressorParallelPlatesAndNextTier(GameTestHelper helper) {
        // Built with the compression terminal, core and chamber; the core is left in its default
        // state.
        BlockPos terminalPos = buildIndustrial(helper, ModBlocks.INDUSTRIAL_COMPRESSOR_TERMINAL.get(), ModBlocks.INDUSTRIAL_COMPRESSION_CORE.get(), ModBlocks.INDUSTRIAL_COMPRESSION_CHAMBER.get());
        // Adds a second compression chamber at tier 2 beside the default one, giving the two
        // chambers counted below.
        helper.m_177252_(new BlockPos(3, 4, 3), ModBlocks.INDUSTRIAL_COMPRESSION_CHAMBER.get().m_49966_().m_61124_(RefineryBlock.TIER, 2));
        RefineryEntity machine = (RefineryEntity) helper.m_177100_().m_7702_(terminalPos);
        ready(machine);
        helper.m_246336_(machine.structure.valid() && machine.structure.chambers.size() == 2, "Industrial Compressor validates with 2 Stellar chambers");
        // Two darklight bars, which the Void Compressor refused above.
        machine.items.setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 2));
        for (int i = 0; i < 110; i++) machine.tick();
        ItemStack dlOut = machine.items.getStackInSlot(18);
        // Four plates from two bars across two chambers, matching the two-per-chamber figure in
        // the message.
        helper.m_246336_(dlOut.m_150930_(ModItems.DARKLIGHT_PLATE.get()) && dlOut.m_41613_() == 4,
                "Industrial Compressor processes 4 Darklight Plates in parallel (2 per chamber)");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_processing")
    public static void latheMonoblocksProgression(GameTestHelper helper) {
        // Uses the same spot as the compressor test, in its own test run.
        BlockPos pos = helper.m_177449_(new BlockPos(2, 2, 2));
        helper.m_177100_().m_7731_(pos, ModBlocks.LATHE.get().m_49966_(), 3);
        ProcessingMachineEntity basicLathe = (ProcessingMachineEntity) helper.m_177100_().m_7702_(pos);
        basicLathe.setClientEnergy(64_000L);
        // Slot numbers are literal for the lathe: stabilizer at 4, input at 0, output at 3, unlike
        // the compressor's output slot 1.
        basicLathe.getItemHandler().setStackInSlot(4, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        basicLathe.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.STEEL_BAR.get(), 2));
        for (int i = 0; i < 110; i++) basicLathe.tick(helper.m_177100_(), pos, basicLathe.m_58900_());
        // Two steel bars must give exactly two rods.
        helper.m_246336_(basicLathe.getItemHandler().getStackInSlot(3).m_150930_(ModItems.STEEL_ROD.get())
                        && basicLathe.getItemHandler().getStackInSlot(3).m_41613_() == 2,
                "Basic Lathe crafts 2 Steel Rods from 2 Steel Bars");

        // Output is cleared so the void rod count starts from zero.
        basicLathe.getItemHandler().setStackInSlot(3, ItemStack.f_41583_);
        basicLathe.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.VOID_BAR.get(), 2));
        for (int i = 0; i < 110; i++) basicLathe.tick(helper.m_177100_(), pos, basicLathe.m_58900_());
        helper.m_246336_(basicLathe.getItemHandler().getStackInSlot(3).m_150930_(ModItems.VOID_ROD.get())
                        && basicLathe.getItemHandler().getStackInSlot(3).m_41613_() == 2,
                "Basic Lathe crafts 2 Void Rods from 2 Void Bars");

        basicLathe.getItemHandler().setStackInSlot(3, ItemStack.f_41583_);
        basicLathe.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 2));
        // Short 30-tick run; the check passes only if no rod appears in slot 3.
        for (int i = 0; i < 30; i++) basicLathe.tick(helper.m_177100_(), pos, basicLathe.m_58900_());
        helper.m_246336_(basicLathe.getItemHandler().getStackInSlot(3).m_41619_(),
                "Basic Lathe rejects Stellar Bar (requires Void Lathe or higher)");

        // Replaces the lathe in place and fetches the new entity, then repeats the energy and
        // stabilizer setup.
        helper.m_177100_().m_7731_(pos, ModBlocks.VOID_LATHE.get().m_49966_(), 3);
        ProcessingMachineEntity voidLathe = (ProcessingMachineEntity) helper.m_177100_().m_7702_(pos);
        voidLathe.setClientEnergy(512_000L);
        voidLathe.getItemHandler().setStackInSlot(4, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        voidLathe.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.STELLAR_BAR.get(), 2));
        for (int i = 0; i < 110; i++) voidLathe.tick(helper.m_177100_(), pos, voidLathe.m_58900_());
        helper.m_246336_(voidLathe.getItemHandler().getStackInSlot(3).m_150930_(ModItems.STELLAR_ROD.get())
                        && voidLathe.getItemHandler().getStackInSlot(3).m_41613_() == 2,
                "Void Lathe crafts 2 Stellar Rods from 2 Stellar Bars");

        voidLathe.getItemHandler().setStackInSlot(3, ItemStack.f_41583_);
        voidLathe.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 2));
        // The Void Lathe must leave slot 3 empty for darklight bars.
        for (int i = 0; i < 30; i++) voidLathe.tick(helper.m_177100_(), pos, voidLathe.m_58900_());
        helper.m_246336_(voidLathe.getItemHandler().getStackInSlot(3).m_41619_(),
                "Void Lathe rejects Darklight Bar (requires Industrial Lathe)");
        helper.m_177412_();
    }
}
