/*
 * Game tests for the void station's 81-slot crafting grid and for void-orb cable upgrades. The
 * grid tests place a station through the shared station helper and fill slots of the menu
 * inventory and the automation input. They then compare previewResult and takeResult against
 * vanilla, native and Polymorph-selected recipes. The upgrade tests build energy, transporter and
 * fluid cables directly in the level, set side modes or stored energy, and call
 * CableUpgrades.upgrade with an orb stack. Afterwards they re-read block states, block entities
 * and the energy network to check what was carried over.
 */
package net.soltatra.chaosmod.machine;

import com.illusivesoulworks.polymorph.api.PolymorphApi;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.VoidTransporterCableBlock;
import net.soltatra.chaosmod.block.custom.WaterloggedCableBlock;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.compat.StationPolymorph;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetworkManager;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.transport.CableUpgrades;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandlerModifiable;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class StationCableUpgradeGameTests {
    /**
     * Places a void station at relative (2, 2, 2) and returns its block entity, cast on the
     * assumption that the placed block carries a VoidStationEntity.
     */
    private static VoidStationEntity station(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 2, 2);
        helper.m_177245_(pos, ModBlocks.VOID_STATION.get());
        return (VoidStationEntity) helper.m_177347_(pos);
    }

    @GameTest(m_177046_ = "control_test")
    public static void sticksAnywhereAndNoExtraItems(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        IItemHandlerModifiable grid = (IItemHandlerModifiable) be.getMenuInventory();
        // The grid is addressed as 9x9 with slot = row * 9 + column, so 71 is row 7 column 8 and
        // 80 is row 8 column 8, the two bottom-right cells.
        grid.setStackInSlot(71, new ItemStack(Items.f_42647_));
        grid.setStackInSlot(80, new ItemStack(Items.f_42647_));
        // The two-item stack in automation slot 0 is the storage the recipe draws from, while the
        // two grid stacks are the ghost layout that the final check expects to survive crafting.
        be.automation().input.setStackInSlot(0, new ItemStack(Items.f_42647_, 2));
        helper.m_246336_(be.previewResult().m_150930_(Items.f_42398_) && be.previewResult().m_41613_() == 4,
            "Bottom right vanilla recipe");
        // A single unrelated item in slot 0, far from the pattern, must clear the preview, so
        // matching looks at the whole 81-slot grid and not only the pattern area.
        grid.setStackInSlot(0, new ItemStack(Items.f_42415_));
        helper.m_246336_(be.previewResult().m_41619_(), "Extra item invalidates recipe");
        grid.setStackInSlot(0, ItemStack.f_41583_);
        // takeResult is called twice: the first must give 4 items and the second nothing, because
        // storage slot 0 is already used up; && skips the second call if the first count is wrong.
        helper.m_246336_(be.takeResult().m_41613_() == 4 && be.takeResult().m_41619_(),
            "Consume once, no repeated output");
        helper.m_246336_(be.automation().input.getStackInSlot(0).m_41619_()
            && grid.getStackInSlot(71).m_150930_(Items.f_42647_), "Consume storage while preserving ghost layout");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void shiftedStationRecipe(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        IItemHandlerModifiable grid = (IItemHandlerModifiable) be.getMenuInventory();
        // Fills the top-left 3x3 block (slots 0-2, 9-11, 18-20) with basic cable and puts the orb
        // in slot 10, its centre, so a centred pattern has to be found in the corner.
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++)
                grid.setStackInSlot(y * 9 + x, new ItemStack(x == 1 && y == 1
                    ? ModItems.VOID_ORB.get() : ModBlocks.BASIC_CABLE.get().m_5456_()));
        // Every grid stack, empty ones included, is passed to preserve before the preview is
        // requested.
        for (int i = 0; i < 81; i++) be.automation().preserve(grid.getStackInSlot(i));
        helper.m_246336_(be.previewResult().m_150930_(ModBlocks.VOID_CABLE.get().m_5456_()), "Centered native recipe shifted to corner");
        // Expects 8 items from the first take and an empty stack from the second.
        helper.m_246336_(be.takeResult().m_41613_() == 8 && be.takeResult().m_41619_(), "Native shifted recipe consumed once");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void shiftedCakeKeepsBuckets(GameTestHelper helper) {
        VoidStationEntity be = station(helper);
        IItemHandlerModifiable grid = (IItemHandlerModifiable) be.getMenuInventory();
        Item[] ingredients = {Items.f_42455_, Items.f_42455_, Items.f_42455_, Items.f_42501_, Items.f_42521_,
            Items.f_42501_, Items.f_42405_, Items.f_42405_, Items.f_42405_};
        // 60 + i / 3 * 9 + i % 3 maps i = 0 to slot 60 (row 6, column 6), i = 4 to 70 and i = 8 to
        // 80, placing the nine ingredients in the bottom-right 3x3 block.
        for (int i = 0; i < 9; i++) grid.setStackInSlot(60 + i / 3 * 9 + i % 3, new ItemStack(ingredients[i]));
        for (Item item : ingredients) be.automation().preserve(new ItemStack(item));
        helper.m_246336_(be.takeResult().m_150930_(Items.f_42502_), "Craft ordinary recipe with container items");
        int buckets = 0;
        // Adds up the counts of f_42446_ stacks across all 81 automation input slots; one craft
        // must leave three container remainders there.
        for (int i = 0; i < 81; i++) if (be.automation().input.getStackInSlot(i).m_150930_(Items.f_42446_)) buckets += be.automation().input.getStackInSlot(i).m_41613_();
        helper.m_246336_(buckets == 3, "All container remainders return to shared storage");
        // With only the remainders left in storage, the unchanged layout must no longer preview
        // any result.
        helper.m_246336_(be.previewResult().m_41619_(), "Buckets cannot recraft cake");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void energyUpgradePreservesNetwork(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(1, 2, 1));
        // Lays nine waterlogged basic cables in a 3x3 square, using i % 3 as the x offset and i /
        // 3 as the z offset, so i = 4 lands at (1, 0, 1).
        for (int i = 0; i < 9; i++) {
            level.m_7731_(origin.m_7918_(i % 3, 0, i / 3), ModBlocks.BASIC_CABLE.get().m_49966_()
                .m_61124_(WaterloggedCableBlock.WATERLOGGED, true), 3);
        }
        EnergyNetworkManager manager = EnergyNetworkSavedData.get(level).getManager();
        // Stored energy and the network id are recorded before the upgrade, so both can be
        // compared with the network found at origin afterwards.
        manager.getNetworkForCable(origin).setStoredEnergy(5432L);
        UUID networkId = manager.getNetworkForCable(origin).getId();
        Player player = helper.m_177368_();
        player.m_150110_().f_35937_ = false;
        // Two orbs: the first upgrade is expected to use one of them for eight of the nine cables
        // and leave the other for the second call.
        ItemStack orb = new ItemStack(ModItems.VOID_ORB.get(), 2);
        helper.m_246336_(CableUpgrades.upgrade(level, origin, player, orb) == 8 && orb.m_41613_() == 1,
            "One orb upgrades exactly eight cables");
        helper.m_246336_(manager.getNetworkForCable(origin).getStoredEnergy() == 5432L,
            "Upgrade retains network FE exactly");
        int upgraded = 0;
        for (int i = 0; i < 9; i++) {
            BlockState state = level.m_8055_(origin.m_7918_(i % 3, 0, i / 3));
            if (state.m_60713_(ModBlocks.VOID_CABLE.get())) upgraded++;
            // All nine states, whether upgraded or still basic, must keep WATERLOGGED true.
            helper.m_246336_(state.m_61143_(WaterloggedCableBlock.WATERLOGGED), "Water preserved");
        }
        helper.m_246336_(upgraded == 8, "Ninth cable stays basic");
        // Sums getCableCapacity over all nine block entities as they stand now, eight upgraded and
        // one basic, so the network capacity must match this mixed set rather than nine cables of
        // one tier.
        long expectedCapacity = 0;
        for (int i = 0; i < 9; i++) expectedCapacity += ((IEnergyCable)
            level.m_7702_(origin.m_7918_(i % 3, 0, i / 3))).getCableCapacity();
        helper.m_246336_(manager.getNetworkForCable(origin).getCapacity() == expectedCapacity
            && manager.getNetworkForCable(origin).getId().equals(networkId),
            "Capacity upgraded in place, preserving network identity");
        // A repeat upgrade at origin, which is now a void cable, must return 0 and leave the
        // remaining orb untouched.
        helper.m_246336_(CableUpgrades.upgrade(level, origin, player, orb) == 0 && orb.m_41613_() == 1,
            "Wrong tier cannot consume orb");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void transportUpgradeKeepsSideConfiguration(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(pos, ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(), 3);
        // A block is placed one step east, so the EAST side has a neighbour before it is set to
        // INPUT.
        level.m_7731_(pos.m_122029_(), Blocks.f_50087_.m_49966_(), 3);
        ITransporterCable cable = (ITransporterCable) level.m_7702_(pos);
        cable.setConnection(Direction.EAST, ConnectionType.INPUT);
        Player player = helper.m_177368_();
        player.m_150110_().f_35937_ = false;
        ItemStack orb = new ItemStack(ModItems.VOID_ORB.get());
        // A network of a single cable with a one-item orb stack must upgrade exactly one cable and
        // empty the stack.
        helper.m_246336_(CableUpgrades.upgrade(level, pos, player, orb) == 1 && orb.m_41619_(), "Partial network costs one orb");
        // The block entity is read again from the level instead of reusing cable, so the checks
        // apply to whatever entity sits at pos after the upgrade.
        ITransporterCable upgraded = (ITransporterCable) level.m_7702_(pos);
        helper.m_246336_(upgraded.getConnection(Direction.EAST) == ConnectionType.INPUT, "Input connection preserved");
        // The EAST block-state property must show the same mode as the stored connection.
        helper.m_246336_(level.m_8055_(pos).m_61143_(VoidTransporterCableBlock.EAST)
            == ConnectionType.INPUT, "Visual connection matches stored mode");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void fluidUpgradePreservesConnections(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(2, 2, 2));
        level.m_7731_(pos, FluidCableContent.block(FluidCableTier.BASIC)
            .get().m_49966_(), 3);
        FluidCableEntity cable = (FluidCableEntity) level.m_7702_(pos);
        // WEST is set to INPUT with no neighbour there; the mode must still carry over to the
        // void-tier entity.
        cable.setConnection(Direction.WEST, ConnectionType.INPUT);
        Player player = helper.m_177368_();
        player.m_150110_().f_35937_ = false;
        ItemStack orb = new ItemStack(ModItems.VOID_ORB.get());
        helper.m_246336_(CableUpgrades.upgrade(level, pos, player, orb) == 1 && orb.m_41619_(),
            "Upgrading fluid cable consumes one orb");
        helper.m_246336_(level.m_8055_(pos).m_60713_(FluidCableContent.block(
            FluidCableTier.VOID).get()), "Fluid cable upgraded to void tier");
        FluidCableEntity upgraded = (FluidCableEntity) level.m_7702_(pos);
        helper.m_246336_(upgraded.getConnection(Direction.WEST) == ConnectionType.INPUT, "Fluid cable side mode preserved");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void cableUpgradeFamilyIsolation(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The energy cable sits one block +x and the fluid cable one block +z of the transporter,
        // so both touch it, and an upgrade that spread across cable families would reach them.
        BlockPos transportPos = helper.m_177449_(new BlockPos(1, 2, 1));
        BlockPos energyPos = helper.m_177449_(new BlockPos(2, 2, 1));
        BlockPos fluidPos = helper.m_177449_(new BlockPos(1, 2, 2));
        level.m_7731_(transportPos, ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(), 3);
        level.m_7731_(energyPos, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        level.m_7731_(fluidPos, FluidCableContent.block(FluidCableTier.BASIC)
            .get().m_49966_(), 3);
        Player player = helper.m_177368_();
        player.m_150110_().f_35937_ = false;
        ItemStack orb = new ItemStack(ModItems.VOID_ORB.get());

        helper.m_246336_(CableUpgrades.upgrade(level, transportPos, player, orb) == 1 && orb.m_41619_(),
            "Only transporter upgraded");
        helper.m_246336_(level.m_8055_(transportPos).m_60713_(ModBlocks.VOID_TRANSPORTER_CABLE.get()),
            "Transport is void");
        helper.m_246336_(level.m_8055_(energyPos).m_60713_(ModBlocks.BASIC_CABLE.get()), "Energy cable stays basic");
        helper.m_246336_(level.m_8055_(fluidPos).m_60713_(FluidCableContent.block(
            FluidCableTier.BASIC).get()), "Fluid cable stays basic");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void polymorphOnlySelectsValidRecipes(GameTestHelper helper) {
        // When the polymorph mod is absent, the test passes at once through the same end call the
        // other tests use.
        if (!ModList.get().isLoaded("polymorph")) { helper.m_177412_(); return; }
        VoidStationEntity be = station(helper);
        IItemHandlerModifiable grid = (IItemHandlerModifiable) be.getMenuInventory();
        grid.setStackInSlot(0, new ItemStack(Items.f_42415_));
        // Both recipes share one 81-entry ingredient list with only slot 0 set, so they match the
        // same grid and differ only in output and id.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(81, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_43929_(Items.f_42415_));
        VoidStationRecipe first = new VoidStationRecipe(ingredients, new ItemStack(Items.f_42398_),
            new ResourceLocation("chaosmod", "conflict_a"));
        VoidStationRecipe second = new VoidStationRecipe(ingredients, new ItemStack(Items.f_42616_),
            new ResourceLocation("chaosmod", "conflict_b"));
        IBlockEntityRecipeData data = PolymorphApi.common().getRecipeData(be).orElseThrow();
        // Stores second as the chosen recipe in the station's Polymorph data, so select must
        // return it even though first comes earlier in the list.
        data.selectRecipe(second);
        helper.m_246336_(StationPolymorph.select(be, List.of(first, second), be.inputInventory()).orElseThrow() == second,
            "Polymorph selection honored");
        // Once slot 0 is empty neither recipe matches, and select must return empty despite the
        // stored choice; inputInventory is fetched again for this call.
        grid.setStackInSlot(0, ItemStack.f_41583_);
        helper.m_246336_(StationPolymorph.select(be, List.of(first, second), be.inputInventory()).isEmpty(),
            "Selection cannot craft missing materials");
        helper.m_177412_();
    }
}
