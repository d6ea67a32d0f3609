/*
 * Tests the Forge multiblock by building a full copy of the structure template far from the test
 * area, ticking its terminal entity until it reports formed, and then driving recipes, energy
 * ports, item ports, menus, saves and cable networks against that live entity. Every block placed
 * through put is recorded per level in CELLS, and every chunk that ticket switched on is recorded
 * in TICKETS. cleanup undoes both after the chaos_forge_machine batch. Most tests follow the same
 * order: fixture, then fill and select, restoreEnergy and start, then checks on energy, inventory
 * and the machine snapshot.
 */
package net.soltatra.chaosmod.chaosforge;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.energy.network.EnergyNetwork;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineMetric;
import net.soltatra.chaosmod.matrix.MatrixBlock;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.matrix.MatrixEntity;
import net.soltatra.chaosmod.matrix.MatrixPart;
import net.soltatra.chaosmod.matrix.MatrixPortEntity;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

/**
 * Never instantiated. All state is static so fixture builders, tests and the batch cleanup share
 * the same per-level records.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ForgeMachineGameTests {
    /**
     * Recipe energy price as an exact BigInteger: 5,000,000,000,000,000,000 FE, the "five EFE" the
     * assertions name. That is below Long.MAX_VALUE (about 9.22e18) but far above
     * Integer.MAX_VALUE.
     */
    private static final BigInteger COST = new BigInteger("5000000000000000000");
    /**
     * Positions written per level, so cleanup resets only blocks this class placed. Weak keys let
     * a discarded ServerLevel drop its entry.
     */
    private static final Map<ServerLevel, Set<BlockPos>> CELLS = new WeakHashMap<>();
    /**
     * Packed chunk keys this class switched on, per level. Chunks already in the level's set
     * before ticket ran are never added, so cleanup leaves them as they were.
     */
    private static final Map<ServerLevel, Set<Long>> TICKETS = new WeakHashMap<>();
    /**
     * Incremented by each fixture call, so successive machines are built 100 blocks apart on x and
     * do not overlap within one run.
     */
    private static int sequence;

    /**
     * Records the position before writing the state with flag 2, so cleanup resets it whatever
     * happens after the write.
     */
    private static void put(ServerLevel level, BlockPos pos, BlockState state) {
        CELLS.computeIfAbsent(level, ignored -> new HashSet<>()).add(pos.m_7949_());
        level.m_7731_(pos, state, 2);
    }

    /**
     * Packs the chunk coordinates into the long key used by both the level's set and TICKETS. The
     * chunk is switched on with true and recorded only when its key is absent, so repeated calls
     * for one chunk, from overlapping areas or the cable test's extra area, record it once.
     * m_6325_ is called in every case, after that check.
     */
    private static void ticket(ServerLevel level, int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        if (!level.m_8902_().contains(key)) {
            level.m_8602_(chunkX, chunkZ, true);
            TICKETS.computeIfAbsent(level, ignored -> new HashSet<>()).add(key);
        }
        level.m_6325_(chunkX, chunkZ);
    }

    /**
     * Builds one isolated Forge and returns it already formed, or fails the test inside form.
     */
    private static Fixture fixture(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // For example, the first call uses x 60000, the second 60100 and the third 60200, all at y
        // 80 and z 60000.
        BlockPos origin = new BlockPos(60000 + sequence++ * 100, 80, 60000);
        // Covers x and z from origin to origin + 34 in 16-block chunks. For origin 60000 that is
        // chunks 3750 through 3752 on each axis, nine chunks in all, prepared before any block is
        // placed.
        for (int chunkX = origin.m_123341_() >> 4; chunkX <= (origin.m_123341_() + 34) >> 4; chunkX++) {
            for (int chunkZ = origin.m_123343_() >> 4; chunkZ <= (origin.m_123343_() + 34) >> 4; chunkZ++) {
                ticket(level, chunkX, chunkZ);
            }
        }
        ForgeStructure.Template template = ForgeStructure.TEMPLATE;
        BlockPos terminal = origin.m_7918_(template.terminalX(), template.terminalY(), template.terminalZ());
        // The terminal is skipped here and placed last, so every other part already exists when
        // its entity is created.
        for (ForgeStructure.BlockEntry entry : template.blocks()) {
            if (entry.part() != ForgePart.TERMINAL) {
                put(level, origin.m_121955_(entry.local()), ForgeStructure.proposedState(entry));
            }
        }
        put(level, terminal, ForgeContent.block(ForgePart.TERMINAL).m_49966_());
        // The cast assumes that placing the terminal block created a ForgeMachineEntity at that
        // position. onLoad is called directly before forming starts.
        ForgeMachineEntity machine = (ForgeMachineEntity) level.m_7702_(terminal);
        machine.onLoad();
        form(helper, machine);
        return new Fixture(machine, origin);
    }

    /**
     * Calls the static tick up to 200 times and stops as soon as formed() is true, so validation
     * spread over several ticks still finishes within one call. If the machine is still unformed
     * after 200 steps, the assertion fails and its message carries the snapshot tag.
     */
    private static void form(GameTestHelper helper, ForgeMachineEntity machine) {
        for (int i = 0; i < 200 && !machine.formed(); i++) {
            ForgeMachineEntity.tick(helper.m_177100_(), machine.m_58899_(), machine.m_58900_(), machine);
        }
        helper.m_246336_(machine.formed(), "Complete isolated Forge validates within bounded steps: "
                + machine.snapshot());
    }

    /**
     * Runs for the batch whose name matches the batch string on every test here. The map entries
     * are removed first, so a second cleanup of the same level finds null and does nothing.
     */
    @AfterBatch(m_177036_ = "chaos_forge_machine")
    public static void cleanup(ServerLevel level) {
        Set<BlockPos> cells = CELLS.remove(level);
        if (cells != null) {
            for (BlockPos pos : cells) {
                // Only positions that m_46805_ accepts are reset with the f_50016_ default state.
                // The others stay as placed.
                if (level.m_46805_(pos)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
        // Each recorded key is unpacked into its x and z and switched off with false, undoing
        // ticket.
        Set<Long> tickets = TICKETS.remove(level);
        if (tickets != null) {
            for (long key : tickets) {
                level.m_8602_(ChunkPos.m_45592_(key), ChunkPos.m_45602_(key), false);
            }
        }
    }

    /**
     * Looks the recipe up by its chaosmod id and casts it. orElseThrow fails the test when the id
     * is absent, and the cast fails if the id belongs to another recipe class.
     */
    private static ChaosAnvilRecipe recipe(GameTestHelper helper, String path) {
        return (ChaosAnvilRecipe) helper.m_177100_().m_7465_().m_44043_(new ResourceLocation("chaosmod", path))
                .orElseThrow();
    }

    /**
     * Stops the machine first, so the selection never changes under a running or requested
     * operation. It then matches by id against the machine's own list, because select takes an
     * index into that list rather than a recipe.
     */
    private static void select(ForgeMachineEntity machine, ChaosAnvilRecipe recipe) {
        machine.stop();
        List<ChaosAnvilRecipe> recipes = machine.recipes();
        for (int index = 0; index < recipes.size(); index++) {
            if (recipes.get(index).m_6423_().equals(recipe.m_6423_())) {
                machine.select(index);
                return;
            }
        }
        throw new AssertionError("Recipe is not registered: " + recipe.m_6423_());
    }

    /**
     * Empties every slot, output included, then writes each requirement into consecutive slots
     * using the first stack its ingredient offers. Each slot gets min(remaining, 64, the stack's
     * own limit). For the chestplate's 110 bars with a 64 limit that is 64 then 46, so its counts
     * of 110, 70, 50 and 11 take six slots. The slot counter only rises, so no two requirements
     * share a slot.
     */
    private static void fill(ForgeMachineEntity machine, ChaosAnvilRecipe recipe) {
        for (int slot = 0; slot < machine.items.getSlots(); slot++) {
            machine.items.setStackInSlot(slot, ItemStack.f_41583_);
        }
        int slot = 0;
        for (ChaosAnvilRecipe.Requirement requirement : recipe.requirements()) {
            int remaining = requirement.count();
            // Only the first matching stack is used, so an ingredient that accepts several items
            // is always filled with the same one.
            ItemStack prototype = requirement.ingredient().m_43908_()[0];
            while (remaining > 0) {
                ItemStack stack = prototype.m_41777_();
                int amount = Math.min(remaining, Math.min(64, stack.m_41741_()));
                stack.m_41764_(amount);
                machine.items.setStackInSlot(slot++, stack);
                remaining -= amount;
            }
        }
    }

    /**
     * Queries the north face, as the energy helper below does. orElseThrow turns a missing
     * capability into an IllegalStateException.
     */
    private static IItemHandler items(GameTestHelper helper, BlockPos pos) {
        return helper.m_177100_().m_7702_(pos)
                .getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.NORTH)
                .orElseThrow(IllegalStateException::new);
    }

    /**
     * The cast requires the ports' energy capability to be the mod's big-number storage, not just
     * a plain energy handler.
     */
    private static IChaosEnergyStorage power(GameTestHelper helper, BlockPos pos) {
        return (IChaosEnergyStorage) helper.m_177100_().m_7702_(pos)
                .getCapability(ForgeCapabilities.ENERGY, Direction.NORTH)
                .orElseThrow(IllegalStateException::new);
    }

    /**
     * Runs all eleven recipes on one machine, each in a lambda queued through m_177306_ with the
     * value index + 1, from 1 to 11. Only the last lambda finishes the test. Because the machine
     * is shared, crafts() must equal item + 1 after each start. fill and restoreEnergy reset
     * inputs and energy before every step.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine", m_177042_ = 180)
    public static void allElevenRecipesKeepExactCostsMaterialsAndInstantResults(GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        ForgeMachineEntity machine = fixture.machine();
        String[] ids = {"chaos_axe", "chaos_boots", "chaos_bow", "chaos_chestplate", "chaos_helmet",
                "chaos_hoe", "chaos_leggings", "chaos_pickaxe", "chaos_shield", "chaos_shovel",
                "chaos_sword"};
        // One row per id in the same order, holding the bar, core, star and reality-core counts.
        // For example, row 3 (chaos_chestplate) is 110, 70, 50 and 11.
        int[][] counts = {{70,30,35,7},{50,30,35,5},{25,15,30,3},{110,70,50,11},{80,50,40,8},
                {60,30,35,5},{100,65,55,10},{65,35,40,6},{50,25,35,5},{50,25,30,5},{50,30,45,5}};
        helper.m_246336_(machine.recipes().size() == ids.length, "Every one of the eleven inherited recipes is available");
        for (int index = 0; index < ids.length; index++) {
            // Copied into a final local so the lambda can capture the index.
            final int item = index;
            helper.m_177306_(index + 1, () -> {
                ChaosAnvilRecipe recipe = recipe(helper, ids[item]);
                int[] count = counts[item];
                helper.m_246336_(recipe.getBarCount() == count[0]
                                && recipe.getCoreCount() == count[1]
                                && recipe.getStarCount() == count[2]
                                && recipe.getRealityCoreCount() == count[3],
                        "Exact historical ingredient quantities for " + recipe.m_6423_());
                helper.m_246336_(recipe.getBars().test(new ItemStack(ModItems.CHAOS_BAR.get()))
                                && recipe.getCores().test(new ItemStack(ModItems.CHAOS_ORB.get()))
                                && recipe.getStars().test(new ItemStack(ModItems.CHAOTIC_CORE.get())),
                        "Historical ingredient roles have not been swapped");
                helper.m_246336_(recipe.getExtraCount() == (ids[item].equals("chaos_bow") ? 9 : 0),
                        "Only the bow requires its nine strings");
                fill(machine, recipe);
                select(machine, recipe);
                // Sets the stored energy to exactly COST, so the later check that storage is zero
                // proves exactly COST was drawn.
                machine.restoreEnergy(COST);
                // The game time read before start must equal the time after it, showing the craft
                // finished inside the start call itself.
                long gameTime = helper.m_177100_().m_46467_();
                helper.m_246336_(machine.start(), "A valid selected recipe starts");
                helper.m_246336_(!machine.requested() && machine.crafts() == item + 1
                                && helper.m_177100_().m_46467_() == gameTime
                                && machine.snapshot().m_128451_("Duration") == 0,
                        "Crafting remains an atomic instant action, without an animation delay");
                helper.m_246336_(machine.getBigEnergyStored().signum() == 0
                                && new BigInteger(machine.snapshot().m_128461_("Cost")).equals(COST),
                        "Exactly five EFE are consumed, including for armour and tools");
                // Slot 36 is the output. It is compared with a freshly assembled result, so count
                // and tag must both match.
                helper.m_246336_(ItemStack.m_41728_(machine.items.getStackInSlot(36),
                        recipe.m_5874_(new SimpleContainer(0), helper.m_177100_().m_9598_())),
                        "Result count and NBT exactly match the inherited recipe");
                // Slots 0 to 35 are the inputs. All must be empty, including the second slot of
                // any requirement that fill split across two slots.
                for (int slot = 0; slot < 36; slot++) {
                    helper.m_246336_(machine.items.getStackInSlot(slot).m_41619_(),
                            "Multistack quantities above64 are consumed exactly once");
                }
                if (item == ids.length - 1) {
                    helper.m_177412_();
                }
            });
        }
    }

    /**
     * Uses one bow setup to check four rejected starts in turn: a short input, an input with an
     * extra tag, energy one below COST, and an occupied output. After each case the machine is
     * stopped and the saved inventory restored, so every case starts from the same full inventory
     * and energy.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine")
    public static void insufficientResourcesAndOccupiedOutputNeverConsumePartially(GameTestHelper helper) {
        ForgeMachineEntity machine = fixture(helper).machine();
        ChaosAnvilRecipe recipe = recipe(helper, "chaos_bow");
        select(machine, recipe);
        fill(machine, recipe);
        machine.restoreEnergy(COST);
        // Serialized before any change, so each later case can be reset to the exact full layout.
        CompoundTag original = machine.items.serializeNBT();
        // Removes one item from slot 4, leaving that requirement one short. The snapshot taken
        // next is what the inventory must still equal after the failed start.
        machine.items.getStackInSlot(4).m_41774_(1);
        CompoundTag shortInventory = machine.items.serializeNBT();
        machine.start();
        helper.m_246336_(machine.getBigEnergyStored().equals(COST)
                        && machine.items.serializeNBT().equals(shortInventory)
                        && machine.items.getStackInSlot(36).m_41619_(),
                "A missing string consumes no FE or partial ingredients");
        machine.stop();
        machine.items.deserializeNBT(original);

        // Adds a boolean tag to the slot 3 stack, so the items still match by type and count but
        // no longer by exact NBT.
        machine.items.getStackInSlot(3).m_41784_().m_128379_("UnexpectedTag", true);
        CompoundTag wrong = machine.items.serializeNBT();
        machine.start();
        helper.m_246336_(machine.getBigEnergyStored().equals(COST)
                        && machine.items.serializeNBT().equals(wrong),
                "Strict NBT rejects even a same-tier Core with unexpected extra NBT");
        machine.stop();
        machine.items.deserializeNBT(original);

        // Stored energy becomes COST minus 1. The start must leave both that value and the
        // original inventory untouched.
        machine.restoreEnergy(COST.subtract(BigInteger.ONE));
        machine.start();
        helper.m_246336_(machine.getBigEnergyStored().equals(COST.subtract(BigInteger.ONE))
                        && machine.items.serializeNBT().equals(original),
                "One FE short never starts or consumes materials");
        machine.stop();
        machine.restoreEnergy(COST);

        // Puts a stack identical to the recipe's own result into the output, showing that even a
        // stack the result could merge into blocks the craft.
        machine.items.setStackInSlot(36, recipe.m_5874_(new SimpleContainer(0),
                helper.m_177100_().m_9598_()));
        CompoundTag blocked = machine.items.serializeNBT();
        machine.start();
        helper.m_246336_(machine.getBigEnergyStored().equals(COST)
                        && machine.items.serializeNBT().equals(blocked),
                "Even matching output must be emptied, preserving the old single-output rule");
        machine.stop();
        // This stop follows a start that consumed nothing, so stored energy must still be exactly
        // COST afterwards.
        helper.m_246336_(!machine.requested() && machine.getBigEnergyStored().equals(COST),
                "Stopping an unstarted request refunds no invented FE and consumes nothing");
        helper.m_177412_();
    }

    /**
     * Checks that the four energy ports feed one machine ledger with one shared input allowance. A
     * later step must then be able to fill a capacity beyond Long.MAX_VALUE, threshold control
     * must cap input, and unloading must close the ports.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine")
    public static void fourPortsShareOneExactBigBudgetAndCannotExportEnergy(GameTestHelper helper) {
        ForgeMachineEntity machine = fixture(helper).machine();
        List<BlockPos> ports = machine.structure.energyPorts();
        helper.m_246336_(ports.size() == 4, "The four real energy ports were bound");
        BigInteger limit = ForgeConfig.input();
        // Four transfers of a quarter each add up to limit when limit divides by four, which the
        // equality check after the loop relies on.
        BigInteger quarter = limit.divide(BigInteger.valueOf(4));
        for (BlockPos pos : ports) {
            // Each port is offered the full limit in simulation. Each must report the whole amount
            // while storage stays zero, showing that simulation neither stores energy nor spends
            // the shared allowance.
            IChaosEnergyStorage energy = power(helper, pos);
            helper.m_246336_(energy.receiveEnergyBig(limit, true).equals(limit)
                            && machine.getBigEnergyStored().signum() == 0,
                    "Simulation changes neither storage nor the common input allowance");
        }
        for (BlockPos pos : ports) {
            helper.m_246336_(power(helper, pos).receiveEnergyBig(quarter, false).equals(quarter),
                    "Every physical port can contribute to the shared ledger");
        }
        helper.m_246336_(machine.getBigEnergyStored().equals(limit),
                "Four ports add to one budget instead of multiplying it");
        // The allowance is now used up, so every further call on the first port must move nothing.
        // That includes the int and long entry points and negative amounts.
        IChaosEnergyStorage energy = power(helper, ports.get(0));
        helper.m_246336_(energy.receiveEnergy(1, false) == 0
                        && energy.receiveEnergyLong(-1L, false) == 0L
                        && energy.receiveEnergyBig(BigInteger.valueOf(-1L), false).signum() == 0,
                "Int calls, extra faces and negative requests cannot bypass the exhausted budget");
        helper.m_246336_(!energy.canExtract()
                        && energy.extractEnergyLong(Long.MAX_VALUE, false) == 0L
                        && energy.extractEnergyBig(limit, false).signum() == 0,
                "Energy ports are input-only");
        // Inside this lambda, queued with 1L, the allowance is expected to be fresh. Storage then
        // holds limit and the free space is capacity minus limit, which must fit in a long for
        // longValueExact to pass.
        helper.m_177306_(1L, () -> {
            BigInteger space = ForgeConfig.capacity().subtract(limit);
            helper.m_246336_(energy.receiveEnergyLong(Long.MAX_VALUE, true) == space.longValueExact(),
                    "Long simulation sees the exact next-tick free capacity");
            helper.m_246336_(energy.receiveEnergyBig(ForgeConfig.capacity(), false).equals(space),
                    "The next tick can fill the remainder of a buffer larger than Long.MAX_VALUE");
            helper.m_246336_(machine.getBigEnergyStored().equals(ForgeConfig.capacity())
                            && machine.getBigEnergyStored().compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0,
                    "Storage retains a full15EFE exactly");
            // The snapshot's Energy string is parsed back into an exact BigInteger, while the int
            // and long views must report their types' maximum values.
            helper.m_246336_(new BigInteger(machine.snapshot().m_128461_("Energy")).equals(ForgeConfig.capacity())
                            && energy.getEnergyStored() == Integer.MAX_VALUE
                            && energy.getLongEnergyStored() == Long.MAX_VALUE,
                    "Only compatibility views saturate; synchronized values are exact");
            // 11,250,000,000,000,000,000 is 75% of a 15,000,000,000,000,000,000 capacity. The
            // metric must read exactly 75.0 rather than a value taken from the saturated long
            // view.
            machine.restoreEnergy(new BigInteger("11250000000000000000"));
            helper.m_246336_(MachineMetric.ENERGY.value(machine) == 75.0,
                    "Energy automation reads75% of15EFE without a saturated-long100% error");
            // Edits the control tag in place: mode 2, with rule 1 enabled between 20 and 90.
            // MachineControl reads these values back from the same tag.
            CompoundTag control = MachineControl.state(machine);
            control.m_128405_("ControlMode", 2);
            CompoundTag rule = MachineControl.rule(control, 1);
            rule.m_128379_("Enabled", true);
            rule.m_128405_("Low", 20);
            rule.m_128405_("High", 90);
            rule.m_128379_("AutoPaused", false);
            // 90% of 15e18 is 13,500,000,000,000,000,000, so with 11.25e18 stored the room is
            // 2,250,000,000,000,000,000. Both the computed limit and an actual oversized receive
            // must equal that room, leaving storage exactly at the ceiling.
            BigInteger ceiling = new BigInteger("13500000000000000000");
            BigInteger room = ceiling.subtract(machine.getBigEnergyStored());
            helper.m_246336_(MachineControl.inputLimitBig(machine, ForgeConfig.capacity()).equals(room)
                            && energy.receiveEnergyBig(ForgeConfig.capacity(), false).equals(room)
                            && machine.getBigEnergyStored().equals(ceiling),
                    "The90% controller ceiling is13.5EFE, not Long.MAX_VALUE");
            helper.m_246336_(energy.receiveEnergyBig(BigInteger.ONE, false).signum() == 0
                            && MachineControl.efficiency(machine) == 1.0,
                    "Threshold control blocks further input without a calibration penalty");
            // After onChunkUnloaded, the port reference obtained earlier is still held but must
            // refuse input.
            machine.onChunkUnloaded();
            helper.m_246336_(!energy.canReceive() && energy.receiveEnergyBig(limit, false).signum() == 0,
                    "Retained capabilities are closed on chunk unload");
            helper.m_177412_();
        });
    }

    /**
     * Checks that the item ports are views over machine.items. The input side exposes 36 slots and
     * only accepts valid ingredients; the output side exposes only slot 36 and only allows
     * extraction. It then checks that a port the structure did not register cannot be bound in,
     * and that breaking the structure gates every port before a requested recipe runs.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine")
    public static void itemPortsDelegateSharedInventoryAndRejectStaleOrSpoofedOwners(GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        ForgeMachineEntity machine = fixture.machine();
        IItemHandler input = items(helper, machine.structure.itemInputPos());
        IItemHandler output = items(helper, machine.structure.itemOutputPos());
        ItemStack bars = new ItemStack(ModItems.CHAOS_BAR.get(), 32);
        helper.m_246336_(input.getSlots() == 36 && output.getSlots() == 1
                        && input.insertItem(0, bars, true).m_41619_()
                        && machine.items.getStackInSlot(0).m_41619_(),
                "Simulated input is resource-free and maps to the shared inventory");
        // The 32 bars inserted here stay in slot 0 for the rest of the test. Later checks expect
        // insert to hand all 32 back, which means rejection.
        helper.m_246336_(input.insertItem(0, bars, false).m_41619_()
                        && machine.items.getStackInSlot(0).m_41613_() == 32,
                "Real insertion reaches the exact GUI inventory");
        helper.m_246336_(input.extractItem(0, 64, false).m_41619_()
                        && output.insertItem(0, bars, false).m_41613_() == 32,
                "Ports cannot steal ingredients or insert into the output");
        // A non-ingredient comes back in full, all 7 items.
        helper.m_246336_(input.insertItem(1, new ItemStack(Items.f_42594_, 7), false).m_41613_() == 7,
                "Unrelated ingredients are rejected");
        ItemStack result = new ItemStack(ModItems.CHAOS_SWORD.get());
        // The extra string tag on the output shows that extraction returns the exact stack, not a
        // rebuilt one.
        result.m_41784_().m_128359_("OutputMarker", "kept");
        machine.items.setStackInSlot(36, result);
        helper.m_246336_(ItemStack.m_41728_(output.extractItem(0, 1, true), result)
                        && !machine.items.getStackInSlot(36).m_41619_(),
                "Output simulation preserves count and NBT");
        helper.m_246336_(ItemStack.m_41728_(output.extractItem(0, 1, false), result)
                        && machine.items.getStackInSlot(36).m_41619_(),
                "Only produced output can be extracted");

        // Placed at origin offset by -1, 8, -1, a position the structure did not register as a
        // port. bind is given the real terminal's position, yet owner() must stay null and
        // insertion must be refused.
        BlockPos rogue = fixture.origin().m_7918_(-1, 8, -1);
        put(helper.m_177100_(), rogue, ForgeContent.block(ForgePart.ITEM_INPUT).m_49966_());
        ForgePortEntity fake = (ForgePortEntity) helper.m_177100_().m_7702_(rogue);
        fake.bind(machine.m_58899_());
        helper.m_246336_(fake.owner() == null
                        && items(helper, rogue).insertItem(0, bars, false).m_41613_() == 32,
                "A saved owner tag cannot grant access from an unregistered port coordinate");

        IChaosEnergyStorage energy = power(helper, machine.structure.energyPorts().get(0));
        machine.restoreEnergy(COST);
        ChaosAnvilRecipe recipe = recipe(helper, "chaos_bow");
        fill(machine, recipe);
        select(machine, recipe);
        CompoundTag before = machine.items.serializeNBT();
        // Picks the template's first foundation entry and converts its local offset to a world
        // position through the machine's structure. The f_50016_ default state is then written
        // there with flag 2.
        ForgeStructure.BlockEntry block = ForgeStructure.TEMPLATE.blocks().stream()
                .filter(entry -> entry.part() == ForgePart.FOUNDATION).findFirst().orElseThrow();
        helper.m_177100_().m_7731_(machine.structure.world(block.local()), Blocks.f_50016_.m_49966_(), 2);
        // start is called right after the break with no tick in between, and formed() must already
        // be false.
        machine.start();
        helper.m_246336_(!machine.formed() && input.insertItem(0, bars, false).m_41613_() == 32
                        && output.extractItem(0, 1, false).m_41619_()
                        && energy.receiveEnergyBig(COST, false).signum() == 0,
                "Removing a structural component immediately gates every retained proxy");
        helper.m_246336_(machine.getBigEnergyStored().equals(COST)
                        && machine.items.serializeNBT().equals(before),
                "A damaged machine cannot consume an already requested recipe");
        helper.m_177412_();
    }

    /**
     * Starts a request with no stored energy, saves and rebuilds the machine, and lets it finish
     * once energy arrives. It then checks that loading the completed save does not create a new
     * request.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine", m_177042_ = 160)
    public static void pendingAndCompletedOperationsSurviveReopeningWithoutRecrafting(GameTestHelper helper) {
        ForgeMachineEntity machine = fixture(helper).machine();
        ChaosAnvilRecipe recipe = recipe(helper, "chaos_shield");
        fill(machine, recipe);
        select(machine, recipe);
        machine.start();
        helper.m_246336_(machine.requested() && machine.crafts() == 0L,
                "An underpowered selected request waits without consuming ingredients");
        // Saved before removal, so the fresh entity below can be loaded with exactly the pending
        // state. The expected inventory tag is taken at the same moment.
        CompoundTag saved = machine.m_187482_();
        CompoundTag expected = machine.items.serializeNBT();
        ServerLevel level = helper.m_177100_();
        BlockPos pos = machine.m_58899_();
        BlockState state = machine.m_58900_();
        // Replaces the entity at pos with a new ForgeMachineEntity loaded from the saved tag. The
        // new entity is registered, loaded and formed again, the same steps fixture uses for a new
        // machine.
        level.m_46747_(pos);
        ForgeMachineEntity reopened = new ForgeMachineEntity(pos, state);
        reopened.m_142466_(saved);
        level.m_151523_(reopened);
        reopened.onLoad();
        form(helper, reopened);
        helper.m_246336_(reopened.requested() && reopened.items.serializeNBT().equals(expected)
                        && reopened.getBigEnergyStored().signum() == 0,
                "The same unpaid request and inputs survive save/reopen");
        // Energy arrives only after the reload. The craft is then expected inside the lambda
        // queued with 2L, with no further call to start.
        reopened.restoreEnergy(COST);
        helper.m_177306_(2L, () -> {
            helper.m_246336_(reopened.crafts() == 1L && !reopened.requested()
                            && reopened.getBigEnergyStored().signum() == 0
                            && !reopened.items.getStackInSlot(36).m_41619_(),
                    "A restored request forges once after receiving its exact energy");
            CompoundTag completed = reopened.m_187482_();
            // restored is loaded from the tag but never placed in the level, so these checks cover
            // loading alone.
            ForgeMachineEntity restored = new ForgeMachineEntity(pos, state);
            restored.m_142466_(completed);
            helper.m_246336_(!restored.requested() && restored.crafts() == 1L
                            && ItemStack.m_41728_(restored.items.getStackInSlot(36),
                            reopened.items.getStackInSlot(36))
                            && restored.getBigEnergyStored().signum() == 0,
                    "Completed output and paid FE persist without recreating the request");
            helper.m_177412_();
        });
    }

    /**
     * Drives the machine through ForgeMenu as a fake player. One button press crafts, and a second
     * press in the same tick with a full refill does nothing. Presses from 100 blocks away, or
     * with the unknown button id 999, are refused.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine")
    public static void menuDistanceAndDuplicateStartPacketsCannotDuplicateCrafts(GameTestHelper helper) {
        ForgeMachineEntity machine = fixture(helper).machine();
        ChaosAnvilRecipe recipe = recipe(helper, "chaos_sword");
        fill(machine, recipe);
        select(machine, recipe);
        machine.restoreEnergy(COST);
        FakePlayer player = new FakePlayer(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "ForgeMenuTest"));
        // Puts the player at the centre of the terminal block, 0.5 in from each axis, so the
        // distance check passes.
        player.m_6034_(machine.m_58899_().m_123341_() + 0.5, machine.m_58899_().m_123342_() + 0.5,
                machine.m_58899_().m_123343_() + 0.5);
        // 7 is the container id given to the menu. Button 0 is the start action these checks use.
        ForgeMenu menu = new ForgeMenu(7, player.m_150109_(), machine);
        helper.m_246336_(menu.m_6875_(player) && menu.m_6366_(player, 0)
                        && machine.crafts() == 1L,
                "A nearby authorised menu starts one instant operation");
        // Refills inputs and energy and records the inventory, so a second craft would show up as
        // a change in either.
        fill(machine, recipe);
        machine.restoreEnergy(COST);
        CompoundTag inventory = machine.items.serializeNBT();
        menu.m_6366_(player, 0);
        helper.m_246336_(machine.crafts() == 1L
                        && machine.items.serializeNBT().equals(inventory)
                        && machine.getBigEnergyStored().equals(COST),
                "A duplicate packet in the same tick cannot forge a second item, even if output was removed");
        // Moves the player 100 blocks along x only, keeping y and z.
        player.m_6034_(player.m_20185_() + 100.0, player.m_20186_(), player.m_20189_());
        helper.m_246336_(!menu.m_6366_(player, 0) && !menu.m_6366_(player, 999)
                        && machine.crafts() == 1L,
                "Remote or malformed menu actions are rejected");
        helper.m_177412_();
    }

    /**
     * Runs without the fixture. The planner check uses a standalone 36-slot handler, and the
     * second part checks recipe parsing, network round-tripping and result copies.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine")
    public static void overlapPlannerAndCustomResultNbtRemainExact(GameTestHelper helper) {
        ItemStackHandler inventory = new ItemStackHandler(36);
        inventory.setStackInSlot(0, new ItemStack(Items.f_41905_));
        inventory.setStackInSlot(1, new ItemStack(Items.f_42415_));
        // The first requirement accepts either stored item and the second only the item in slot 0.
        // The last two have count 0 with an empty ingredient. A planner that gave slot 0 to the
        // first requirement would leave the second unmet. Both stacks must be used once each, and
        // the inventory tag must be unchanged afterwards.
        ChaosAnvilRecipe overlap = new ChaosAnvilRecipe(new ResourceLocation("chaosmod", "test_overlap"),
                new ItemStack(Items.f_42417_),
                Ingredient.m_43929_(Items.f_41905_, Items.f_42415_), 1,
                Ingredient.m_43929_(Items.f_41905_), 1,
                Ingredient.f_43901_, 0, Ingredient.f_43901_, 0);
        CompoundTag before = inventory.serializeNBT();
        int[] plan = ForgeRecipePlan.allocate(inventory, overlap);
        helper.m_246336_(plan != null && plan[0] == 1 && plan[1] == 1
                        && inventory.serializeNBT().equals(before),
                "Broad and constrained requirements can be reassigned without double-counting or modifying stacks");

        // Builds recipe JSON with the same item in all four ingredient roles at count 1, and a
        // result with count 2 and an SNBT tag string. The mod's serializer then parses it.
        JsonObject json = new JsonObject();
        JsonObject item = new JsonObject();
        item.addProperty("item", "minecraft:diamond");
        for (String field : new String[]{"bars", "cores", "stars", "realityCores"}) {
            json.add(field, item.deepCopy());
        }
        for (String field : new String[]{"barCount", "coreCount", "starCount", "realityCoreCount"}) {
            json.addProperty(field, 1);
        }
        JsonObject result = new JsonObject();
        result.addProperty("item", "minecraft:emerald");
        result.addProperty("count", 2);
        result.addProperty("nbt", "{ForgeResult:1b,Owner:\"preserved\"}");
        json.add("result", result);
        ChaosAnvilRecipe custom = ChaosAnvilRecipe.Serializer.INSTANCE.m_6729_(
                new ResourceLocation("chaosmod", "test_nbt_result"), json);
        // Writes the parsed recipe to a fresh buffer and reads it back, as a client would receive
        // it.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            ChaosAnvilRecipe.Serializer.INSTANCE.m_6178_(buffer, custom);
            ChaosAnvilRecipe restored = ChaosAnvilRecipe.Serializer.INSTANCE.m_8005_(custom.m_6423_(), buffer);
            ItemStack output = restored.m_5874_(new SimpleContainer(0), helper.m_177100_().m_9598_());
            helper.m_246336_(output.m_150930_(Items.f_42616_) && output.m_41613_() == 2
                            && output.m_41783_().m_128471_("ForgeResult")
                            && output.m_41783_().m_128461_("Owner").equals("preserved"),
                    "Custom JSON/result NBT and count survive recipe synchronization");
            // Shrinks and retags the assembled copy. If assembly returned shared state, the next
            // two results would show count 1 or the changed Owner.
            output.m_41774_(1);
            output.m_41784_().m_128359_("Owner", "changed");
            helper.m_246336_(restored.m_8043_(helper.m_177100_().m_9598_()).m_41613_() == 2
                            && restored.m_8043_(helper.m_177100_().m_9598_()).m_41783_()
                            .m_128461_("Owner").equals("preserved"),
                    "Assembling returns an independent result copy");
        } finally {
            // Released in finally, so the buffer is freed even when an assertion throws.
            buffer.release();
        }
        helper.m_177412_();
    }

    /**
     * Builds a small energy matrix beside the Forge and joins them with three chaos cables. After
     * one network tick it checks how much energy moved and that the total is unchanged.
     */
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_machine")
    public static void chaosCablesTransferFromARealMatrixWithoutLosingEnergy(GameTestHelper helper) {
        Fixture fixture = fixture(helper);
        ForgeMachineEntity forge = fixture.machine();
        ServerLevel level = helper.m_177100_();
        BlockPos energyPort = forge.structure.energyPorts().get(0);
        // The matrix output port sits four steps from the Forge energy port along one direction.
        // That leaves steps 1 to 3 in between for the cables.
        BlockPos output = energyPort.m_122013_(4);
        // start is the matrix's corner. Relative to it, the output is at 2, 2, 4, the centre of
        // the far face, and the terminal at 2, 1, 0 on the near face.
        BlockPos start = output.m_7918_(-2, -2, -4);
        BlockPos terminal = start.m_7918_(2, 1, 0);
        for (int chunkX = start.m_123341_() >> 4; chunkX <= (start.m_123341_() + 4) >> 4; chunkX++) {
            for (int chunkZ = start.m_123343_() >> 4; chunkZ <= (start.m_123343_() + 4) >> 4; chunkZ++) {
                ticket(level, chunkX, chunkZ);
            }
        }
        // Writes casing on the shell of a 5 by 5 by 5 cube: a block goes wherever any coordinate
        // is 0 or 4. That is 98 blocks around an open 3 by 3 by 3 interior. The terminal and
        // output port later overwrite two shell positions.
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                for (int z = 0; z < 5; z++) {
                    if (x == 0 || x == 4 || y == 0 || y == 4 || z == 0 || z == 4) {
                        put(level, start.m_7918_(x, y, z),
                                ModBlocks.INDUSTRIAL_CASING.get().m_49966_());
                    }
                }
            }
        }
        put(level, terminal, MatrixContent.block(MatrixPart.TERMINAL).m_49966_());
        MatrixEntity matrix = (MatrixEntity) level.m_7702_(terminal);
        matrix.onLoad();
        // The core goes at the centre, 2, 2, 2, with the cell and coil on either side of it along
        // x, all at TIER 6.
        put(level, start.m_7918_(2, 2, 2), MatrixContent.block(MatrixPart.CORE).m_49966_()
                .m_61124_(MatrixBlock.TIER, 6));
        put(level, start.m_7918_(1, 2, 2), MatrixContent.block(MatrixPart.CELL).m_49966_()
                .m_61124_(MatrixBlock.TIER, 6));
        put(level, start.m_7918_(3, 2, 2), MatrixContent.block(MatrixPart.COIL).m_49966_()
                .m_61124_(MatrixBlock.TIER, 6));
        put(level, output, MatrixContent.block(MatrixPart.PORT).m_49966_()
                .m_61124_(MatrixBlock.MODE, 1));
        ((MatrixPortEntity) level.m_7702_(output)).onLoad();
        // validateNow checks the matrix at once rather than waiting for ticks. The Forge is
        // asserted again because the new blocks lie next to it.
        matrix.validateNow();
        helper.m_246336_(matrix.structure().valid() && forge.formed(),
                "Both real multiblocks remain valid around the external cable route");
        // The matrix starts with exactly COST, so the conservation check can compare the three
        // stores against it.
        matrix.setStoredEnergyForTest(COST);
        EnergyNetwork network = new EnergyNetwork(UUID.randomUUID());
        long endpointLimit = 0L;
        // Each cable gets NORTH set to INPUT and SOUTH to OUTPUT, and is added to the network with
        // its own capacity. endpointLimit keeps the last cable's capacity as the upper bound for
        // one tick's transfer.
        for (int step = 1; step <= 3; step++) {
            BlockPos pos = energyPort.m_122013_(step);
            put(level, pos, ModBlocks.CHAOS_CABLE.get().m_49966_());
            IEnergyCable cable = (IEnergyCable) level.m_7702_(pos);
            cable.setConnectionType(Direction.NORTH, ConnectionType.INPUT);
            cable.setConnectionType(Direction.SOUTH, ConnectionType.OUTPUT);
            network.addCable(pos, cable.getCableCapacity());
            endpointLimit = cable.getCableCapacity();
        }
        // A single tick must move more than Integer.MAX_VALUE, yet no more than endpointLimit.
        network.tick(level);
        helper.m_246336_(forge.getBigEnergyStored().compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0
                        && forge.getBigEnergyStored().compareTo(BigInteger.valueOf(endpointLimit)) <= 0,
                "Chaos Cables use the high-capacity Forge input without bypassing their own endpoint rate");
        // Whatever left the matrix must be in the Forge or the network's buffer, so the three
        // amounts sum to COST exactly.
        helper.m_246336_(matrix.storedEnergyBig().add(forge.getBigEnergyStored())
                        .add(network.getStoredEnergyBig()).equals(COST),
                "Matrix, cable buffer and Forge conserve every FE");
        helper.m_177412_();
    }

    /**
     * Pairs the formed machine with the origin used to build it, for tests that place blocks
     * relative to the structure.
     */
    private record Fixture(ForgeMachineEntity machine, BlockPos origin) {
    }
}
