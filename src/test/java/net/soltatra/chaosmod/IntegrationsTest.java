/*
 * Tests for the mod's hooks into JEI, Jade, Polymorph, AE2 and Mekanism, each on blocks set at its
 * own coordinates in the overworld. JEI must list the mod's categories and recipes and move
 * ingredients into a refiner or a crafting grid, taking a block out of a compressed matter cube
 * when no plain block is at hand. A transfer packet sent to a crafting table must keep each grid
 * slot to one item kind. Jade must show machine, cable network and storage state. A Polymorph
 * choice must change the Void Station's recipe, a dimensional chest must show up as AE2 storage,
 * and a receiving storage interface must reach a Mekanism QIO frequency through a transmitter
 * beside a dashboard.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import appeng.api.stacks.AEItemKey;
import appeng.capabilities.Capabilities;
import mekanism.api.Action;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.compat.BasicRefinerCategory;
import net.soltatra.chaosmod.compat.DarklightRefinerCategory;
import net.soltatra.chaosmod.compat.VoidRefinerCategory;
import net.soltatra.chaosmod.compat.VoidStationCategory;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.CompressedCraftingTransferC2S;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.screen.BasicRefinerMenu;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.InterfaceStatus;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.StorageInterfaceBlock;
import net.soltatra.chaosmod.storage.StorageInterfaceEntity;
import net.soltatra.chaosmod.storage.StorageInterfaceMenu;
import org.junit.jupiter.api.Test;
import snownee.jade.api.view.EnergyView;
import standin.Ae2Grid;
import standin.ClientBoot;
import standin.Host;
import standin.JadeHost;
import standin.JeiHost;
import standin.MekanismQio;

/** The JEI, Jade, Polymorph, AE2 and Mekanism integrations (needs -Dstandin.mods=jei,jade,polymorph,ae2,mekanism). */
class IntegrationsTest
{
    @Test
    void jeiRegistersCategoriesAndTransfersIntoRefiner() throws Exception
    {
        Host host = Host.start(true);
        JeiHost jei = JeiHost.start();
        // Any registration problem is reported here first, with the problem list as the message.
        assertTrue(jei.problems.isEmpty(), jei.problems.toString());
        ServerLevel level = host.overworld();
        // JEI must list exactly as many Void Station recipes as the level's recipe manager holds.
        assertEquals(level.m_7465_().m_44013_(VoidStationRecipe.Type.INSTANCE).size(), jei.recipes(VoidStationCategory.VOID_STATION_TYPE).size());
        assertTrue(jei.catalysts.get(RecipeTypes.CRAFTING).stream().anyMatch(s -> s.m_150930_(ModBlocks.VOID_STATION.get().m_5456_())));
        // Each of the three categories must be registered under its uid.
        for (var type : List.of(VoidRefinerCategory.VOID_REFINER_TYPE, DarklightRefinerCategory.DARKLIGHT_REFINER_TYPE, VoidStationCategory.VOID_STATION_TYPE))
        {
            assertTrue(jei.categories.containsKey(type.getUid()), type.getUid().toString());
        }
        // the station's ghost transfer and its StationRecipeTransferInfo both handle crafting in the station menu
        assertEquals(2, jei.transferHandlers.stream().filter(t -> t.type().equals(RecipeTypes.CRAFTING)
                && t.handler().getContainerClass() == VoidStationMenu.class).count());

        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos pos = new BlockPos(5000, 80, 5000);
        level.m_7731_(pos, ModBlocks.BASIC_REFINER.get().m_49966_(), 3);
        assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
        BasicRefinerMenu menu = (BasicRefinerMenu) player.f_36096_;
        // The first basic refiner recipe JEI lists, whose first ingredient's first stack is given
        // to the player below.
        BasicRefinerRecipe recipe = jei.recipes(BasicRefinerCategory.BASIC_REFINER_TYPE).get(0);
        ItemStack input = recipe.m_7527_().get(0).m_43908_()[0].m_41777_();
        // The player gets a copy, so input stays untouched for the check below.
        player.m_150109_().m_36054_(input.m_41777_());
        // A null result means the transfer returned no error.
        assertNull(jei.transfer(menu, BasicRefinerCategory.BASIC_REFINER_TYPE, recipe, player, false, true));
        assertTrue(menu.m_38853_(36).m_7993_().m_150930_(input.m_41720_()), "ingredient moved into the refiner: " + menu.m_38853_(36).m_7993_());
        ClientBoot.closeScreen();
    }

    @Test
    void jeiCraftingTransferFallsBackToCompressedMatter() throws Exception
    {
        Host host = Host.start(true);
        JeiHost jei = JeiHost.start();
        ServerPlayer player = host.client().hostServerPlayer();
        CraftingRecipe recipe = (CraftingRecipe) host.overworld().m_7465_().m_44043_(new ResourceLocation(ChaosMod.MOD_ID, "unstable_bar_from_block")).orElseThrow();
        // Slot 1 of the player's own menu is the grid slot the assertions below expect the block
        // in.
        var grid = player.f_36095_.m_38853_(1);
        // JEI's own crafting category shows each ingredient as an input slot
        JeiHost.Layout slots = new JeiHost.Layout();
        // Each recipe ingredient becomes one input slot, all at position 0, 0.
        recipe.m_7527_().forEach(i -> slots.addSlot(RecipeIngredientRole.INPUT, 0, 0).addIngredients(i));
        var handler = jei.transferHandler(player.f_36095_, RecipeTypes.CRAFTING);
        try
        {
            // no unstable block anywhere in the inventory: JEI names the missing slot and nothing moves
            var error = assertInstanceOf(JeiHost.TransferError.class, handler.transferRecipe(player.f_36095_, recipe, slots, player, false, true));
            assertEquals(1, error.missingSlots().size());
            // One tick lets any move show up in the grid before the grid is checked.
            host.tick(1);
            assertTrue(grid.m_7993_().m_41619_());
            // A cube holding 5 of the unstable block goes into inventory slot 20.
            ItemStack cube = CompressedMatterItem.create(ModBlocks.UNSTABLE_BLOCK.get().m_5456_(), 1, 5);
            player.m_150109_().m_6836_(20, cube);
            assertNull(handler.transferRecipe(player.f_36095_, recipe, slots, player, false, true));
            host.tick(1);
            assertTrue(grid.m_7993_().m_150930_(ModBlocks.UNSTABLE_BLOCK.get().m_5456_()) && grid.m_7993_().m_41613_() == 1, "one block taken out of the cube: " + grid.m_7993_());
            // Taking one block out of the cube leaves 5 - 1 = 4 stored.
            assertEquals(4, CompressedMatterItem.getStoredAmount(player.m_150109_().m_8020_(20)));
        }
        finally
        {
            grid.m_5852_(ItemStack.f_41583_);
            player.m_150109_().m_6836_(20, ItemStack.f_41583_);
        }
    }

    @Test
    void maxCraftingTransferKeepsEachGridSlotToOneKind()
    {
        Host host = Host.start(true);
        ServerPlayer player = host.client().hostServerPlayer();
        // The table gets menu id 77 and becomes the player's open menu, so the packet below, which
        // carries 77, reaches it.
        CraftingMenu table = new CraftingMenu(77, player.m_150109_(), ContainerLevelAccess.m_39289_(host.overworld(), BlockPos.f_121853_));
        player.f_36096_ = table;
        try
        {
            // " C " / "CGC" / " C " with G = #forge:glass: one glass and one tinted glass fill the centre once each
            player.m_150109_().m_6836_(20, new ItemStack(CompressionContent.block(CompressionPart.CASING), 8));
            player.m_150109_().m_6836_(21, new ItemStack(Blocks.f_50058_));
            player.m_150109_().m_6836_(22, new ItemStack(Items.f_151011_));
            // Eight casings could make two sets, but only one glass and one tinted glass are held,
            // and the centre slot may hold only one kind, so one set is moved.
            ModMessages.sendToServer(new CompressedCraftingTransferC2S(77, new ResourceLocation(ChaosMod.MOD_ID, "gravitational_shielded_glass"), true));
            // Slot 5 is the centre of the table's 3 by 3 grid, and one item there means exactly
            // one set went in.
            assertEquals(1, table.m_38853_(5).m_7993_().m_41613_(), "one set moved: " + table.m_38853_(5).m_7993_());
            assertTrue(player.m_150109_().m_8020_(22).m_150930_(Items.f_151011_), "the tinted glass is not merged into the glass");
        }
        finally
        {
            // Clears all nine grid slots and the three inventory slots the test filled, even if an
            // assertion failed.
            for (int i = 1; i <= 9; i++) table.m_38853_(i).m_5852_(ItemStack.f_41583_);
            for (int i = 20; i <= 22; i++) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            player.m_6915_();
        }
    }

    @Test
    void jadeShowsMachineAndCableNetworkEnergy()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        JadeHost jade = JadeHost.get();
        BlockPos generator = new BlockPos(5040, 80, 5000);
        // Generator, cable and battery are set in a row, each next to the one before.
        BlockPos cable = generator.m_122029_();
        BlockPos battery = cable.m_122029_();
        level.m_7731_(generator, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(cable, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
        level.m_7731_(battery, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        level.m_7702_(generator).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42413_, 4), false);
        // Four fuel items and 60 ticks let the generator make energy that reaches the battery
        // through the cable.
        host.tick(60);
        ServerPlayer player = host.client().hostServerPlayer();

        int stored = level.m_7702_(battery).getCapability(ForgeCapabilities.ENERGY, null).orElseThrow(AssertionError::new).getEnergyStored();
        EnergyView machine = jade.inspect(level, player, battery).energy().get(0).views.get(0);
        // Jade's first energy view for the battery must show the same amount its energy capability
        // reports.
        assertEquals(stored, machine.current);
        assertTrue(stored > 0 && machine.max >= stored, machine.toString());

        // For a cable Jade must show the whole network's capacity and stored energy, read here
        // from the saved network data.
        EnergyNetwork net = EnergyNetworkSavedData.get(level).getManager().getNetworkForCable(cable);
        EnergyView network = jade.inspect(level, player, cable).energy().get(0).views.get(0);
        assertEquals(net.getCapacity(), network.max);
        assertEquals(net.getStoredEnergy(), network.current);
    }

    @Test
    void jadeShowsStorageState()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos chest = new BlockPos(15700, 80, 15700);
        BlockPos iface = new BlockPos(15704, 80, 15700);
        level.m_7731_(chest, ModBlocks.BASIC_CHEST.get().m_49966_(), 3);
        level.m_7702_(chest).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42415_, 12), false);
        List<String> lines = JadeHost.get().inspect(level, player, chest).lines().stream().map(c -> c.getString()).toList();
        // Only the stored count is fixed, so the line is matched by its start.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("Stored: 12 / ")), lines.toString());
        assertTrue(lines.containsAll(List.of("Types: 1 / 64", "Network: Standalone")), lines.toString());
        // an interface facing nothing to read is offline
        level.m_7731_(iface, ModBlocks.STORAGE_INTERFACE.get().m_49966_(), 3);
        // Twenty ticks let the new interface settle on its status before Jade reads it.
        host.tick(20);
        assertTrue(JadeHost.get().inspect(level, player, iface).lines().stream().anyMatch(c -> c.getString().equals("Network: Offline")));
    }

    @Test
    void polymorphSelectionReachesVoidStation()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos pos = new BlockPos(5080, 80, 5000);
        level.m_7731_(pos, ModBlocks.VOID_STATION.get().m_49966_(), 3);
        VoidStationEntity station = (VoidStationEntity) level.m_7702_(pos);
        // machine casings around a nova plate: both the reactor chamber and the compression casing recipes match
        IItemHandlerModifiable grid = (IItemHandlerModifiable) station.getMenuInventory();
        // With rows of nine, slots 0, 1, 2, 9, 11, 18, 19 and 20 ring slot 10, so the casings
        // surround the plate in the grid's first three columns.
        for (int i : new int[] {0, 1, 2, 9, 11, 18, 19, 20}) grid.setStackInSlot(i, new ItemStack(ModBlocks.MACHINE_CASING.get()));
        grid.setStackInSlot(10, new ItemStack(ModItems.NOVA_PLATE.get()));
        // Opening the station's menu is done before the current recipe is read.
        assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
        ResourceLocation first = station.getCurrentRecipe().orElseThrow().m_6423_();
        // other is whichever of the two matching recipes is not current, so the selection below
        // must switch it.
        ResourceLocation other = new ResourceLocation(ChaosMod.MOD_ID,
                first.m_135815_().equals("nova_reactor_chamber") ? "gravitational_compression_casing" : "nova_reactor_chamber");
        assertTrue(com.illusivesoulworks.polymorph.api.PolymorphApi.standinSelect(player, other));
        assertEquals(other, station.getCurrentRecipe().orElseThrow().m_6423_());
        ClientBoot.closeScreen();
    }

    @Test
    void dimensionalChestIsVisibleAsMeStorage()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(5120, 80, 5000);
        level.m_7731_(pos, ModBlocks.BASIC_CHEST.get().m_49966_(), 3);
        level.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42415_, 12), false);
        Ae2Grid grid = new Ae2Grid(0).mount(level.m_7702_(pos).getCapability(Capabilities.STORAGE, null).orElseThrow(AssertionError::new));
        // The AE2 grid's cached inventory must count the twelve items put into the chest through
        // its item handler.
        assertEquals(12, grid.getStorageService().getCachedInventory().get(AEItemKey.of(new ItemStack(Items.f_42415_))));
    }

    @Test
    void wirelessInterfaceReadsQioFrequency()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        UUID owner = UUID.randomUUID();
        MekanismQio qio = new MekanismQio("Main", owner, 10, 100_000);
        // 70,016 of one item go into the frequency, more than 65,535, the largest value 16 bits
        // hold.
        qio.massInsert(new ItemStack(Items.f_42415_), 70_016, Action.EXECUTE);
        BlockPos tx = new BlockPos(5160, 80, 5000);
        BlockPos dashboard = tx.m_122029_();
        BlockPos rx = tx.m_122030_(4);
        level.m_7731_(dashboard, Blocks.BARREL.m_49966_(), 3);
        // The dashboard block entity is built on a barrel state and added to the level at the
        // barrel's position beside the transmitter.
        MekanismQio.Dashboard qioDashboard = new MekanismQio.Dashboard(BlockEntityType.BARREL, dashboard, level.m_8055_(dashboard));
        level.m_151523_(qioDashboard);
        level.m_7731_(tx, ModBlocks.STORAGE_INTERFACE.get().m_49966_().m_61124_(StorageInterfaceBlock.FACING, Direction.EAST), 3);
        level.m_7731_(rx, ModBlocks.STORAGE_INTERFACE.get().m_49966_(), 3);
        level.m_7731_(rx.m_122012_(), ModBlocks.VOID_STATION.get().m_49966_(), 3);
        StorageInterfaceEntity transmitter = (StorageInterfaceEntity) level.m_7702_(tx);
        StorageInterfaceEntity receiver = (StorageInterfaceEntity) level.m_7702_(rx);
        // Both interfaces share one owner and channel 5160, and only the receiver is given the
        // RECEIVER role.
        transmitter.setOwnerId(owner);
        receiver.setOwnerId(owner);
        receiver.setRole(StorageInterfaceEntity.Role.RECEIVER, owner);
        transmitter.setChannel(5160, owner);
        receiver.setChannel(5160, owner);
        // Twenty ticks let both interfaces settle on a status before it is read.
        host.tick(20);
        // a dashboard with no frequency chosen yet: the transmitter says so and the receiver reaches nothing
        assertEquals(InterfaceStatus.NO_QIO_FREQUENCY_SELECTED, transmitter.getStatus());
        assertTrue(receiver.resolveNetworkHandles(level).isEmpty());
        // Choosing the frequency on the dashboard, followed by twenty more ticks, must let the
        // receiver reach it.
        qioDashboard.frequency(qio);
        host.tick(20);
        Map<ItemKey, BigInteger> counts = new HashMap<>();
        List<IStorageHandle> handles = receiver.resolveNetworkHandles(level);
        handles.forEach(h -> h.collectTotalCounts(counts));
        // The receiver must reach exactly one handle, and its counts must total the 70,016
        // inserted.
        assertEquals(1, handles.size(), "the receiver reaches the QIO frequency: " + transmitter.getStatus() + " " + receiver.getStatus());
        assertEquals(BigInteger.valueOf(70_016), counts.get(ItemKey.of(new ItemStack(Items.f_42415_))));
        // the receiver's screen shows the network total, which is past the 16 bits of one data slot
        ServerPlayer player = host.client().hostServerPlayer();
        Vec3 home = player.m_20182_();
        // Puts the player beside the receiver for the block use below; the finally block passes
        // the saved home coordinates back.
        player.m_6021_(rx.m_123341_() + 0.5, 81, rx.m_123343_() + 2.5);
        try
        {
            assertTrue(ClientBoot.useBlock(rx, Direction.UP).m_19077_());
            host.tick(20);
            // A total cut to 16 bits would read 70,016 - 65,536 = 4,480, so the full 70,016 shows
            // the screen receives the whole value.
            assertEquals(70_016L, assertInstanceOf(StorageInterfaceMenu.class, host.client().f_91074_.f_36096_).getTotalNetworkItems());
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
