/*
 * Game tests that build each industrial multiblock family on the RefineryGameTests base, drive
 * RefineryEntity ticks, and check chamber jobs, terminal snapshot values, inventory slots, energy
 * and menu handling. The shared helpers are meant to be called in order: build (which ends in
 * ready), then pair to choose two recipes whose sample inputs share no item, then profile to limit
 * a profile to one recipe, then stock to fill input slots. The jobs helper counts the saved Jobs
 * entries for a profile. Many tests save the entity tag, edit each job's Progress, load it back
 * and call ready again before the next tick. The last tests check IndustrialActivity,
 * IndustrialInventory, ProcessingProfile and the energy scaling helpers directly.
 */
package net.soltatra.chaosmod.industrial;

import com.mojang.authlib.GameProfile;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.extractor.ExtractorRecipes;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.CompressorRecipe;
import net.soltatra.chaosmod.recipe.CrusherRecipe;
import net.soltatra.chaosmod.recipe.LatheRecipe;
import net.soltatra.chaosmod.recipe.WiremillRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Exercises the real block-entity and menu paths of the multiblock industrial
 * families. Core fixtures come from IndustrialFamily, so every registered
 * family is part of the family matrix.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class DynamicProcessingProfileGameTests {
    /**
     * Looks up a block in the "chaosmod" namespace of the Forge block registry. The result is
     * placed with no null check, so a wrong path in an IndustrialFamily id shows up as a failure
     * during build.
     */
    private static Block block(String path) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("chaosmod", path));
    }

    /**
     * Builds a 7x5x7 base and places the family's terminal at (2,3,1) and its core at (2,4,2). It
     * then lays a row of four conduit and chamber pairs along z = 4 for x = 2..5. The terminal's
     * block entity is cast to RefineryEntity for every family, and the capacity check right after
     * needs the four chambers that the loop places. The tests' counts of four jobs depend on that
     * capacity.
     */
    private static RefineryEntity build(GameTestHelper helper, IndustrialFamily family) {
        RefineryGameTests.build(helper, 7, 5, 7);
        // (2,3,1) is written twice, first with Blocks.f_50016_ and then with the family terminal,
        // so the terminal replaces whatever the base fixture left there.
        helper.m_177245_(new BlockPos(2, 3, 1), Blocks.f_50016_);
        helper.m_177245_(new BlockPos(2, 3, 1), block(family.terminalId));
        helper.m_177245_(new BlockPos(2, 4, 2), block(family.coreId));
        // (4,3,3) is set to Blocks.f_50016_ before the chamber row is laid, so the base fixture's
        // block at that spot does not remain in the layout being validated.
        helper.m_177245_(new BlockPos(4, 3, 3), Blocks.f_50016_);
        for (int x = 2; x <= 5; x++) {
            helper.m_177245_(new BlockPos(x, 3, 4), ModBlocks.INDUSTRIAL_CONDUIT.get());
            helper.m_177245_(new BlockPos(x, 4, 4), block(family.chamberId));
        }
        // The block entity is looked up at the same relative position where the terminal was just
        // placed, resolved through the helper.
        RefineryEntity machine = (RefineryEntity) helper.m_177100_().m_7702_(helper.m_177449_(new BlockPos(2, 3, 1)));
        ready(helper, machine);
        helper.m_246336_(machine.structure.capacity == 4, family + " has four operational chambers");
        return machine;
    }

    /**
     * Rebuilds the structure from the world at the entity's own position and stores it, clearing
     * dirty after the assignment. It then fills the energy buffer and puts a creative stabilizer
     * in slot 0 after growing stabilizers by two. Tests call this after every reload, because each
     * call resets energy, structure and the stabilizer slot before the next tick. Callers that
     * must keep a specific energy level validate by hand instead.
     */
    private static void ready(GameTestHelper helper, RefineryEntity machine) {
        machine.structure = RefineryStructure.validate(helper.m_177100_(), machine.m_58899_());
        machine.dirty = false;
        helper.m_246336_(machine.structure.valid(), "Valid profile fixture: " + machine.structure.error);
        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        machine.stabilizers.grow(2);
        machine.stabilizers.setStackInSlot(0, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
    }

    /**
     * A recipe paired with concrete input stacks, one per requirement and in the recipe's own
     * order; stock writes them to consecutive slots in that order.
     */
    private record Sample(Recipe<?> recipe, List<ItemStack> inputs) {
    }

    /**
     * Uses the first listed stack of the ingredient at the requested count. It returns
     * ItemStack.f_41583_ when the ingredient lists nothing or the count is outside 1..4. For
     * example, a count of 5 takes the fallback branch, which makes sample discard the recipe.
     */
    private static ItemStack input(Ingredient ingredient, int count) {
        if (ingredient.m_43908_().length == 0 || count <= 0 || count > 4) {
            return ItemStack.f_41583_;
        }
        return ingredient.m_43908_()[0].m_255036_(count);
    }

    /**
     * Collects inputs by recipe class: one for crusher and compressor recipes, a primary and an
     * optional secondary for wiremill recipes, and one per counted ingredient for lathe recipes.
     * Any other recipe counts only if it has exactly one ingredient, taken at count 1. A recipe is
     * turned down (null) when nothing was collected or when any collected stack passes the
     * m_41619_ check.
     */
    private static Sample sample(Recipe<?> recipe) {
        List<ItemStack> inputs = new ArrayList<>();
        if (recipe instanceof CrusherRecipe crusher) {
            inputs.add(input(crusher.getInput(), crusher.getInputCount()));
        } else if (recipe instanceof CompressorRecipe compressor) {
            inputs.add(input(compressor.getInput(), compressor.getInputCount()));
        } else if (recipe instanceof WiremillRecipe wiremill) {
            inputs.add(input(wiremill.getPrimaryInput(), wiremill.getPrimaryCount()));
            // The secondary input is appended only when present, so a wiremill sample has one or
            // two stacks in primary-then-secondary order.
            if (wiremill.hasSecondaryInput()) {
                inputs.add(input(wiremill.getSecondaryInput(), wiremill.getSecondaryCount()));
            }
        } else if (recipe instanceof LatheRecipe lathe) {
            for (LatheRecipe.CountedIngredient requirement : lathe.getInputs()) {
                inputs.add(input(requirement.ingredient(), requirement.count()));
            }
        } else if (recipe.m_7527_().size() == 1) {
            inputs.add(input(recipe.m_7527_().get(0), 1));
        }
        return inputs.isEmpty() || inputs.stream().anyMatch(ItemStack::m_41619_) ? null : new Sample(recipe, inputs);
    }

    /**
     * Turns the recipes the machine offers into samples and drops those sample rejected. It then
     * searches ordered pairs and returns the first pair where no input of the first matches the
     * item of any input of the second. The first of the pair is later left unstocked or stocked at
     * slot 0, and the second at slot 6, so disjoint inputs keep one profile's stock from feeding
     * the other.
     */
    private static List<Sample> pair(RefineryEntity machine) {
        List<Sample> available = machine.getAvailableRecipes().stream()
            .map(DynamicProcessingProfileGameTests::sample)
            .filter(Objects::nonNull)
            .toList();
        for (Sample first : available) {
            for (Sample second : available) {
                // Only the item of each stack in the second sample is compared, not its count, so
                // two recipes that need different amounts of the same item still count as
                // overlapping.
                if (first.inputs.stream().noneMatch(x ->
                    second.inputs.stream().anyMatch(y -> x.m_150930_(y.m_41720_())))) {
                    return List.of(first, second);
                }
            }
        }
        // Thrown when no qualifying pair exists, which aborts the whole test, including every
        // family still left in the loop.
        throw new IllegalStateException("Two disjoint current recipes required for " + machine.family());
    }

    /**
     * Writes each input at sixteen times its recipe count into consecutive slots from firstSlot.
     * For example, a count of 2 becomes 32 items. With the tests' start slots of 0 and 6, the two
     * samples stay apart as long as the first has at most six inputs.
     */
    private static void stock(RefineryEntity machine, Sample sample, int firstSlot) {
        for (int i = 0; i < sample.inputs.size(); i++) {
            ItemStack stack = sample.inputs.get(i);
            machine.items.setStackInSlot(firstSlot + i, stack.m_255036_(stack.m_41613_() * 16));
        }
    }

    /**
     * On a fresh machine whose single profile allows every recipe, the first call takes over that
     * default profile, and later calls create new ones. The chosen profile is cleared to allow
     * nothing and then given exactly this recipe's id. Its allocation is set as a fixed chamber
     * count or a percentage, depending on fixed. For example, value 50 with fixed false gives a 50
     * percent share, while value 4 with fixed true asks for four chambers.
     */
    private static ProcessingProfile profile(RefineryEntity machine, Sample recipe, int value,
                                             boolean fixed) {
        ProcessingProfile profile = machine.profiles().size() == 1
            && machine.profiles().get(0).allowAllRecipes()
            ? machine.profiles().get(0)
            : machine.createProfile();
        profile.allowNone();
        profile.allowedRecipes().add(recipe.recipe.m_6423_().toString());
        profile.setAllocation(fixed
            ? ProcessingProfile.AllocationMode.FIXED
            : ProcessingProfile.AllocationMode.PERCENTAGE, value);
        // Called after the filter edit, as the fixed-allocation test also does after re-enabling a
        // profile, so the next tick works from the new recipe set.
        machine.clearMissingCache();
        return profile;
    }

    /**
     * Counts compound entries (NBT type 10) in the Jobs list of the tag from m_187482_ whose
     * ProfileId equals the given id. The tests use this as the number of chambers reserved by that
     * profile.
     */
    private static int jobs(RefineryEntity machine, int profileId) {
        int count = 0;
        for (Tag entry : machine.m_187482_().m_128437_("Jobs", 10)) {
            if (((CompoundTag) entry).m_128451_("ProfileId") == profileId) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up the profile with the given Id in the Profiles list of the terminal snapshot's View.
     * It requires TargetChambers to be 2, so it is only used where a 50/50 split of four chambers
     * applies. Active, borrowed and working counts must match the arguments. If no entry matches,
     * the helper's m_177284_ is called with the id.
     */
    private static void assertProfileView(GameTestHelper helper, RefineryEntity machine,
                                          int profileId, int active, int borrowed, int working) {
        for (Tag entry : machine.snapshot(0).m_128469_("View").m_128437_("Profiles", 10)) {
            CompoundTag profile = (CompoundTag) entry;
            if (profile.m_128451_("Id") != profileId) {
                continue;
            }
            helper.m_246336_(profile.m_128451_("TargetChambers") == 2
                && profile.m_128451_("ActiveChambers") == active
                && profile.m_128451_("BorrowedChambers") == borrowed
                && profile.m_128451_("WorkingChambers") == working,
                machine.family() + " reports target, active, borrowed and working chambers: " + profile);
            return;
        }
        helper.m_177284_("Missing profile in terminal snapshot: " + profileId);
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "dynamic_industrial_profiles")
    public static void everyFamilyBorrowsThenRestoresProfileSharesAfterReload(GameTestHelper helper) {
        for (IndustrialFamily family : IndustrialFamily.values()) {
            RefineryEntity machine = build(helper, family);
            List<Sample> recipes = pair(machine);
            // The first profile's inputs stay unstocked for now, so its 50 percent share of two
            // chambers sits idle and can be lent.
            ProcessingProfile absent = profile(machine, recipes.get(0), 50, false);
            ProcessingProfile stocked = profile(machine, recipes.get(1), 50, false);
            // The stocked profile's priority is cycled once before stocking, and then its inputs
            // go into slots 6 onward.
            stocked.cyclePriority();
            stock(machine, recipes.get(1), 6);

            machine.tick();
            // After one tick the stocked profile is expected to hold all four jobs, its own two
            // plus two borrowed, and the absent profile none. The view check encodes this as 4
            // active, 2 borrowed and 4 working.
            helper.m_246336_(jobs(machine, stocked.id()) == 4 && jobs(machine, absent.id()) == 0,
                family + " lends all four chambers to its stocked profile");
            assertProfileView(helper, machine, stocked.id(), 4, 2, 4);
            assertProfileView(helper, machine, absent.id(), 0, 0, 0);

            CompoundTag saved = machine.m_187482_();
            // The reloaded job list must equal the list in saved entry by entry, so borrowed jobs
            // keep their profile, progress and held ingredients across a load.
            machine.m_142466_(saved.m_6426_());
            ready(helper, machine);
            helper.m_246336_(machine.m_187482_().m_128437_("Jobs", 10).equals(saved.m_128437_("Jobs", 10)),
                family + " preserves borrowed job escrow/progress on reload");

            // Each job is set one step short of done. For example, a Required of 40 becomes a
            // Progress of 39, so the next tick can finish it before any new reservation is
            // checked.
            for (Tag entry : saved.m_128437_("Jobs", 10)) {
                CompoundTag job = (CompoundTag) entry;
                job.m_128405_("Progress", job.m_128451_("Required") - 1);
            }
            // This time the edited saved tag itself is loaded, and ready must run again because
            // loading replaces the state it had set up.
            machine.m_142466_(saved);
            ready(helper, machine);

            // The missing ingredients now arrive in slot 0. After two ticks each profile must hold
            // two jobs with nothing borrowed, so the borrowed chambers go back once their
            // near-finished jobs end.
            stock(machine, recipes.get(0), 0);
            machine.tick();
            machine.tick();
            helper.m_246336_(jobs(machine, absent.id()) == 2 && jobs(machine, stocked.id()) == 2,
                family + " restores 50/50 allocation when the missing ingredients return");
            assertProfileView(helper, machine, absent.id(), 2, 0, 2);
            assertProfileView(helper, machine, stocked.id(), 2, 0, 2);

            // Sums slots 18..35 of the combined item handler as the output area. The total must be
            // four times one output of the stocked recipe: each borrowed job delivers once, and
            // the newly started jobs have not finished yet.
            int output = 0;
            for (int slot = 18; slot < 36; slot++) {
                output += machine.items.getStackInSlot(slot).m_41613_();
            }
            helper.m_246336_(output == machine.getRecipeOutput(recipes.get(1).recipe).m_41613_() * 4,
                family + " completes all four borrowed jobs exactly once");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "dynamic_industrial_profiles")
    public static void fixedTargetsBorrowButDisabledAndExplicitZeroProfilesNeverStart(
        GameTestHelper helper) {
        // Only the crusher family is checked here. The first profile asks for a fixed four
        // chambers, which is the whole capacity, but its inputs are never stocked.
        RefineryEntity machine = build(helper, IndustrialFamily.CRUSHER);
        List<Sample> recipes = pair(machine);
        ProcessingProfile empty = profile(machine, recipes.get(0), 4, true);
        ProcessingProfile fallback = profile(machine, recipes.get(1), 0, true);
        stock(machine, recipes.get(1), 6);

        // With a fixed allocation of zero the stocked profile gets no job even though its inputs
        // are present and every chamber is idle.
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 0,
            "Explicit zero allocation cannot consume ingredients");
        // A positive fixed allocation on a disabled profile must still start nothing.
        fallback.setAllocation(ProcessingProfile.AllocationMode.FIXED, 1);
        fallback.setEnabled(false);
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 0,
            "Disabled fallback cannot consume ingredients");
        fallback.setEnabled(true);
        machine.clearMissingCache();

        // Once enabled with the cache cleared, the profile whose target is zero borrows all four
        // idle chambers. The first profile's fixed four leaves no target for it, but that profile
        // has no stock to use them.
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 4 && jobs(machine, empty.id()) == 0,
            "An enabled positive fixed allocation can borrow even when higher quotas leave its target zero");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "dynamic_industrial_profiles")
    public static void borrowingRespectsOutputEnergyAndChangedGlobalFilters(GameTestHelper helper) {
        RefineryEntity machine = build(helper, IndustrialFamily.CRUSHER);
        List<Sample> recipes = pair(machine);
        // Both profiles get fixed two-chamber targets, and only the second is stocked, so any job
        // for it beyond two would be borrowed.
        profile(machine, recipes.get(0), 2, true);
        ProcessingProfile fallback = profile(machine, recipes.get(1), 2, true);
        stock(machine, recipes.get(1), 6);

        // With the buffer at zero no job may be reserved. Energy is then refilled directly,
        // without ready, so only the output condition changes next.
        machine.energy.setEnergy(0);
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 0, "Borrowing never reserves without energy");

        machine.energy.setEnergy(machine.energy.getLongMaxEnergyStored());
        // Every output slot is filled with 64 of Items.f_41829_ to block output. They are emptied
        // again before the filter step, so each condition is tested on its own.
        for (int slot = 0; slot < machine.outputs.getSlots(); slot++) {
            machine.outputs.setStackInSlot(slot, new ItemStack(Items.f_41829_, 64));
        }
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 0,
            "Borrowing never reserves when output is blocked");
        for (int slot = 0; slot < machine.outputs.getSlots(); slot++) {
            machine.outputs.setStackInSlot(slot, ItemStack.f_41583_);
        }

        String id = recipes.get(1).recipe.m_6423_().toString();
        // toggleRecipe is called twice on the same id. The first call must stop the stocked
        // profile from starting. The second must let it take all four chambers on the very next
        // tick, without a clearMissingCache call in between.
        machine.toggleRecipe(id);
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 0, "Global filter forbids fallback recipe");
        machine.toggleRecipe(id);
        machine.tick();
        helper.m_246336_(jobs(machine, fallback.id()) == 4,
            "Reenabled global recipe invalidates failed lookup and borrows immediately");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_stock_history")
    public static void stockTargetReservesInflightAndResumesAfterDrainInEveryFamily(GameTestHelper helper) {
        for (IndustrialFamily family : IndustrialFamily.values()) {
            RefineryEntity machine = build(helper, family);
            // Each family's stock target is set to two recipe outputs and its resume level to one.
            // For example, an output count of 3 gives a target of 6 and a resume of 3. With a 100
            // percent share, only two of the four chambers may be reserved, since two jobs already
            // reach the target.
            Sample recipe = pair(machine).get(0);
            ProcessingProfile profile = profile(machine, recipe, 100, false);
            int amount = machine.getRecipeOutput(recipe.recipe).m_41613_();
            profile.adjustTarget(amount * 2);
            profile.adjustResume(amount);
            stock(machine, recipe, 0);
            machine.tick();
            helper.m_246336_(jobs(machine, profile.id()) == 2,
                family + " reserves only enough jobs for the stock target");
            // Jobs are left one step short of done before reload, and the profile is fetched by id
            // afterwards because loading rebuilds the profile objects.
            CompoundTag saved = machine.m_187482_();
            for (Tag entry : saved.m_128437_("Jobs", 10)) {
                CompoundTag job = (CompoundTag) entry;
                job.m_128405_("Progress", job.m_128451_("Required") - 1);
            }
            int id = profile.id();
            machine.m_142466_(saved);
            ready(helper, machine);
            helper.m_246336_(machine.getProfile(id).targetStock() == amount * 2
                && machine.getProfile(id).resumeStock() == amount,
                family + " persists stock settings");
            // Two ticks finish both jobs, putting stock at the target. The profile must then
            // report targetReached and hold no job.
            machine.tick();
            machine.tick();
            helper.m_246336_(jobs(machine, id) == 0 && machine.getProfile(id).targetReached(),
                family + " stops at stocked target");
            // Drain one recipe's worth of output so stock drops to the resume threshold.
            int slot = 18;
            // Extracts up to one recipe output from slots 18 onward. Each extraction lowers drain
            // by the count actually removed before moving to the next slot, so stock falls exactly
            // to the resume level. The loop stops at slot 36 even if less was found.
            for (int drain = amount; slot < 36 && drain > 0;
                 drain -= machine.items.extractItem(slot, drain, false).m_41613_(), slot++) {
            }
            machine.tick();
            // At the resume level exactly one job may start, because one more output brings stock
            // back to the target.
            helper.m_246336_(jobs(machine, id) == 1,
                family + " resumes only after reaching the configured lower threshold");
        }

        // A profile loaded from an empty tag must have a target of zero, which the message treats
        // as unlimited.
        ProcessingProfile legacy = ProcessingProfile.load(new CompoundTag());
        helper.m_246336_(legacy.targetStock() == 0,
            "Existing profiles default to unlimited production");
        ProcessingProfile hysteresis = new ProcessingProfile(1, "Stock", true);
        hysteresis.adjustTarget(64);
        hysteresis.adjustResume(16);
        // The first argument of stockAllows is stock on hand and the second is in-flight output.
        // With target 64 and resume 16, the last case has 16 + 48 = 64, which reaches the target
        // and so is refused.
        helper.m_246336_(!hysteresis.stockAllows(64L, 0L),
            "Reaching target pauses reservations");
        // The paused state is carried through save and load, so a stock of 32, between the two
        // thresholds, stays refused after the round trip.
        hysteresis = ProcessingProfile.load(hysteresis.save());
        helper.m_246336_(!hysteresis.stockAllows(32L, 0L),
            "Saved hysteresis stays paused between thresholds");
        helper.m_246336_(hysteresis.stockAllows(16L, 0L),
            "Lower threshold resumes production");
        helper.m_246336_(!hysteresis.stockAllows(16L, 48L),
            "In-flight products prevent duplicate reservations");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "industrial_stock_history")
    public static void historyRollsExpiresAndPublishesOncePerSecond(GameTestHelper helper) {
        IndustrialActivity history = new IndustrialActivity();
        // 600 samples each report two chambers with one working and the reason "energy". The
        // snapshot at 600 must report 30 seconds and 50 percent utilization, which is 1 working
        // out of 2 chamber-ticks.
        for (int tick = 0; tick < 600; tick++) {
            history.sample(tick, 2, 1, "energy");
        }
        CompoundTag first = history.snapshot(600L);
        helper.m_246336_(first.m_128451_("Seconds") == 30
            && first.m_128451_("Utilization") == 50
            && first.m_128461_("Reason").equals("energy"),
            "Thirty-second summary uses chamber-tick utilization");

        // A full-utilization sample at tick 600 must not change the snapshot read at 601, because
        // the published summary is only expected to change once per second.
        history.sample(600L, 2, 2, "waiting");
        helper.m_246336_(history.snapshot(601L).equals(first),
            "Published summary stays stable within the second");

        // Samples from 601 to 1219 are all fully utilized. By 1220 the window must hold none of
        // the energy samples, giving 100 percent and the reason "none".
        for (int tick = 601; tick < 1220; tick++) {
            history.sample(tick, 2, 2, "waiting");
        }
        CompoundTag later = history.snapshot(1220L);
        helper.m_246336_(later.m_128451_("Utilization") == 100
            && later.m_128461_("Reason").equals("none"),
            "Expired energy waits leave the thirty-second window");

        // Sampling at tick 0 after tick 1219 moves the clock backwards, and the snapshot at 20
        // must show only this new sample's reason.
        history.sample(0L, 2, 0, "output");
        helper.m_246336_(history.snapshot(20L).m_128461_("Reason").equals("output"),
            "A rewound clock resets stale history");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_output_resume")
    public static void deliveredBacklogImmediatelyStartsBorrowedWorkInEveryFamily(GameTestHelper helper) {
        for (IndustrialFamily family : IndustrialFamily.values()) {
            RefineryEntity machine = build(helper, family);
            List<Sample> recipes = pair(machine);
            profile(machine, recipes.get(0), 50, false);
            ProcessingProfile stocked = profile(machine, recipes.get(1), 50, false);
            stock(machine, recipes.get(1), 6);
            machine.tick();
            CompoundTag saved = machine.m_187482_();
            // Here Progress is set equal to Required, so every saved job is already complete when
            // loaded. The next tick must deliver those results and refill all four chambers in the
            // same tick.
            for (Tag entry : saved.m_128437_("Jobs", 10)) {
                CompoundTag job = (CompoundTag) entry;
                job.m_128405_("Progress", job.m_128451_("Required"));
            }
            machine.m_142466_(saved);
            ready(helper, machine);

            machine.tick();
            helper.m_246336_(machine.snapshot(0).m_128469_("View").m_128451_("Working") == 4,
                family + " processes all chambers in the tick previously blocked results are delivered");
            helper.m_246336_(jobs(machine, stocked.id()) == 4,
                family + " borrows capacity again without a blank tick");
            int produced = 0;
            for (int slot = 18; slot < 36; slot++) {
                produced += machine.items.getStackInSlot(slot).m_41613_();
            }
            // Slots 18..35 must hold exactly four outputs of the stocked recipe, so loading the
            // completed jobs delivers each result once.
            helper.m_246336_(produced == 4 * machine.getRecipeOutput(recipes.get(1).recipe).m_41613_(),
                family + " commits saved output exactly once");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_unit_upgrades")
    public static void materialUnitsExpandActualProcessingWithoutMovingLegacySlots(GameTestHelper helper) {
        for (IndustrialFamily family : IndustrialFamily.values()) {
            RefineryEntity machine = build(helper, family);
            Sample recipe = pair(machine).get(0);
            profile(machine, recipe, 100, false);
            // Each family is expected to expose 27 active input and 27 active output slots here,
            // which is nine more than the 18 original indices per side used below.
            helper.m_246336_(machine.inputs.activeSlots() == 27 && machine.outputs.activeSlots() == 27,
                family + " gains nine slots per side");
            // Slots 0..35 of the combined handler are filled with full stacks of Items.f_42127_,
            // so the original input and output slots have no room. The recipe inputs then go only
            // into input slot 18, the first expansion slot.
            for (int slot = 0; slot < 18; slot++) {
                machine.items.setStackInSlot(slot, new ItemStack(Items.f_42127_, 64));
                machine.items.setStackInSlot(18 + slot, new ItemStack(Items.f_42127_, 64));
            }
            for (int n = 0; n < recipe.inputs.size(); n++) {
                machine.inputs.setStackInSlot(18 + n,
                    recipe.inputs.get(n).m_255036_(recipe.inputs.get(n).m_41613_() * 16));
            }
            machine.tick();
            // Four jobs for the only profile prove the ingredients were taken from expansion
            // slots.
            helper.m_246336_(jobs(machine, machine.profiles().get(0).id()) == 4,
                family + " consumes ingredients in expansion slots");
            CompoundTag saved = machine.m_187482_();
            for (Tag entry : saved.m_128437_("Jobs", 10)) {
                CompoundTag job = (CompoundTag) entry;
                job.m_128405_("Progress", job.m_128451_("Required"));
            }
            machine.m_142466_(saved);
            ready(helper, machine);
            machine.tick();
            // After the completed jobs load, results must land in output slot 18 because the
            // original outputs are full. Combined slot 37 must stay empty and slot 0 must keep its
            // filler item, so expansion storage has not shifted the original indices.
            helper.m_246336_(!machine.outputs.getStackInSlot(18).m_41619_(),
                family + " places results into expansion slots");
            helper.m_246336_(machine.items.getStackInSlot(37).m_41619_()
                && machine.items.getStackInSlot(0).m_150930_(Items.f_42127_),
                family + " preserves module and original inventory indices");
            CompoundTag retained = machine.m_187482_();
            machine.m_142466_(retained);
            ready(helper, machine);
            helper.m_246336_(!machine.outputs.getStackInSlot(18).m_41619_(),
                family + " saves expansion slots");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "industrial_unit_upgrades")
    public static void sparseExpansionRetainsOverflowAndCommitsBatchesAtomically(GameTestHelper helper) {
        // active is a one-element array so the capacity supplier can be changed during the test.
        // The inventory starts with 36 active slots on a 40-slot base, with 18 passed as the
        // original slot count.
        int[] active = {36};
        ItemStackHandler base = new ItemStackHandler(40);
        IndustrialInventory inventory = new IndustrialInventory(base, 18, () -> active[0], () -> {});
        inventory.setStackInSlot(35, new ItemStack(Items.f_42415_, 32));
        CompoundTag saved = inventory.serializeNBT();
        // After capacity drops to 18 and the saved state is reloaded, slot 35 still holds its 32
        // items. getSlots must stay 36 so that overflow can still be reached.
        active[0] = 18;
        inventory.deserializeNBT(saved);
        helper.m_246336_(inventory.getSlots() == 36
            && inventory.getStackInSlot(35).m_41613_() == 32,
            "Removing units keeps overflow accessible");
        // Inserting one item into the overflow slot must return it unchanged. The paged view on
        // page 1 with 18 slots per page must likewise reject the item at its slot 0.
        helper.m_246336_(inventory.insertItem(35, new ItemStack(Items.f_42415_), false)
            .m_41613_() == 1, "Overflow rejects insertion");
        IndustrialPagedInventory clientPage =
            new IndustrialPagedInventory(inventory, () -> true, () -> 1, () -> 18);
        helper.m_246336_(!clientPage.isItemValid(0, new ItemStack(Items.f_42415_)),
            "Client prediction also rejects deposits into overflow slots");
        for (int slot = 0; slot < 18; slot++) {
            inventory.setStackInSlot(slot, new ItemStack(Items.f_42127_, 64));
        }
        // With slots 0..17 full and capacity at 18, plan must return null instead of placing
        // output into the overflow slot, while extraction from it still works.
        helper.m_246336_(inventory.plan(List.of(new ItemStack(Items.f_42415_))) == null,
            "Production cannot refill inactive overflow");
        helper.m_246336_(inventory.extractItem(35, 32, false).m_41613_() == 32,
            "Overflow remains extractable");
        active[0] = 36;
        helper.m_246336_(inventory.plan(List.of(new ItemStack(Items.f_42415_, 64))) != null,
            "Reinstalling units restores insertion space");
        // base slot 36 must stay empty after the capacity checks, so slot indices beyond 35 do not
        // map onto base index 36.
        helper.m_246336_(base.getStackInSlot(36).m_41619_(),
            "Output expansion never aliases original stabilizer or upgrade slots");
        // With over a million active slots, a plan for 128 items must hold at most 20 entries.
        active[0] = 1_000_018;
        NavigableMap<Integer, ItemStack> sparse = inventory.plan(
            List.of(new ItemStack(Items.f_42616_, 128)));
        helper.m_246336_(sparse != null && sparse.size() <= 20,
            "Very large empty capacity uses sparse plans rather than dense allocations");

        // The change callback shrinks capacity while the batch is being committed.
        int[] shrinking = {36};
        // Base slots 18..35 are prefilled, and the change callback drops capacity to 18 the first
        // time a slot changes. Committing a 128-item plan must still leave two full stacks in
        // slots 18 and 19.
        ItemStackHandler shrinkingBase = new ItemStackHandler(40);
        for (int slot = 18; slot < 36; slot++) {
            shrinkingBase.setStackInSlot(slot, new ItemStack(Items.f_42127_, 64));
        }
        IndustrialInventory transactional =
            new IndustrialInventory(shrinkingBase, 18, () -> shrinking[0], () -> shrinking[0] = 18);
        NavigableMap<Integer, ItemStack> batch =
            transactional.plan(List.of(new ItemStack(Items.f_42616_, 128)));
        transactional.commit(batch);
        helper.m_246336_(transactional.getStackInSlot(18).m_41613_() == 64
            && transactional.getStackInSlot(19).m_41613_() == 64,
            "A capacity change during a slot callback preserves the complete batch");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_unit_upgrades")
    public static void energyUnitsIncreaseInputAndRetainOverCapacityAfterRemoval(GameTestHelper helper) {
        // scaled with Long.MAX_VALUE and a factor of 6 must return exactly Long.MAX_VALUE in both
        // the refinery and extractor helpers.
        helper.m_246336_(RefineryRecipes.scaled(Long.MAX_VALUE, 6) == Long.MAX_VALUE
            && ExtractorRecipes.scaled(Long.MAX_VALUE, 6) == Long.MAX_VALUE,
            "Supported energy configurations saturate safely without intermediate overflow");
        RefineryEntity machine = build(helper, IndustrialFamily.CRUSHER);
        long original = machine.energyCapacity();
        long input = machine.energyInputLimit();
        // A conduit at (5,3,2) with an energy distribution unit above it extends the structure.
        // ready then revalidates it, so capacity and input limit must both exceed the values read
        // before.
        helper.m_177245_(new BlockPos(5, 3, 2), ModBlocks.INDUSTRIAL_CONDUIT.get());
        helper.m_177245_(new BlockPos(5, 4, 2), ModBlocks.ENERGY_DISTRIBUTION_UNIT.get());
        ready(helper, machine);
        helper.m_246336_(machine.energyCapacity() > original
            && machine.energyInputLimit() > input,
            "Additional energy unit increases capacity and shared input");

        long full = machine.energyCapacity();
        machine.energy.setEnergy(full);
        helper.m_177245_(new BlockPos(5, 4, 2), Blocks.f_50016_);
        // Validation is done by hand here because ready would reset energy to the new, smaller
        // maximum and erase the surplus under test.
        machine.structure = RefineryStructure.validate(helper.m_177100_(), machine.m_58899_());
        machine.dirty = false;
        helper.m_246336_(machine.energy.getLongEnergyStored() == full
            && machine.energy.getLongMaxEnergyStored() == original,
            "Unit removal retains surplus FE above the new capacity");
        helper.m_246336_(machine.energy.receiveEnergyLong(1000L, false) == 0L,
            "Over-capacity storage rejects new FE");
        CompoundTag saved = machine.m_187482_();
        machine.m_142466_(saved);
        machine.structure = RefineryStructure.validate(helper.m_177100_(), machine.m_58899_());
        machine.dirty = false;
        helper.m_246336_(machine.energy.getLongEnergyStored() == full,
            "Surplus FE survives reload");
        // Consuming full - original + 1 leaves original - 1 stored. A simulated 1000 FE offer must
        // then accept exactly 1.
        machine.energy.consumeInternal(full - original + 1L);
        helper.m_246336_(machine.energy.receiveEnergyLong(1000L, true) == 1L,
            "Input resumes only after the buffer falls below capacity");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_unit_upgrades")
    public static void profileRenameValidatesOpenMenuAndPersists(GameTestHelper helper) {
        RefineryEntity machine = build(helper, IndustrialFamily.CRUSHER);
        // The fake player stands at the centre of the terminal block, and the menu it holds is
        // built with container id 71, which is the id the rename packets must match.
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
            new GameProfile(UUID.randomUUID(), "ProfileRename"));
        player.m_6034_(machine.m_58899_().m_123341_() + 0.5,
            machine.m_58899_().m_123342_() + 0.5,
            machine.m_58899_().m_123343_() + 0.5);
        RefineryMenu menu = new RefineryMenu(71, player.m_150109_(), machine);
        player.f_36096_ = menu;
        int id = machine.profiles().get(0).id();
        // A rename is accepted only for id 71 with a non-blank name, and surrounding spaces are
        // removed. Id 72 and a name of only spaces are both refused.
        helper.m_246336_(new IndustrialProfileRenameC2S(71, id, "  Bars  ").applyTo(player),
            "Open authorized menu permits rename");
        helper.m_246336_(machine.getProfile(id).name().equals("Bars"),
            "Names are trimmed");
        helper.m_246336_(!new IndustrialProfileRenameC2S(72, id, "Wrong").applyTo(player),
            "Stale menu ID rejected");
        helper.m_246336_(!new IndustrialProfileRenameC2S(71, id, "  ").applyTo(player),
            "Empty names rejected");
        // On tab 2, input page 1, menu slot 0 must show input slot 18. Menu slot 9 must fail the
        // m_6659_ check.
        menu.tab = 2;
        menu.inputPage = 1;
        machine.inputs.setStackInSlot(18, new ItemStack(Items.f_42415_, 5));
        helper.m_246336_(menu.m_38853_(0).m_7993_().m_41613_() == 5
            && !menu.m_38853_(9).m_6659_(),
            "Paged slots expose the expansion without phantom cells");
        menu.m_7648_(player, 0);
        helper.m_246336_(machine.inputs.getStackInSlot(18).m_41619_(),
            "Shift-click removes the item from the selected expansion page");
        // Page 0 is now full, so moving five items from player inventory slot 9 through menu index
        // 51 must place them in input slot 18 on another page.
        menu.inputPage = 0;
        for (int slot = 0; slot < 18; slot++) {
            machine.items.setStackInSlot(slot, new ItemStack(Items.f_42127_, 64));
        }
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42616_, 5));
        menu.m_7648_(player, 51);
        helper.m_246336_(machine.inputs.getStackInSlot(18).m_150930_(Items.f_42616_),
            "Shift-click reaches free slots on a different page");
        CompoundTag saved = machine.m_187482_();
        machine.m_142466_(saved);
        ready(helper, machine);
        helper.m_246336_(machine.getProfile(id).name().equals("Bars"),
            "Renamed profile survives save/load");
        // The player is moved far from the terminal, so the same otherwise valid packet must be
        // refused.
        player.m_6034_(100_000.0, 80.0, 100_000.0);
        helper.m_246336_(!new IndustrialProfileRenameC2S(71, id, "Remote").applyTo(player),
            "Out-of-range menu rejected");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "industrial_unit_upgrades")
    public static void unitInputBudgetIsSharedAcrossPortsAndBigRequests(GameTestHelper helper) {
        RefineryEntity machine = build(helper, IndustrialFamily.CRUSHER);
        // A second energy input port at (5,4,1) is added, and onLoad runs before ready so both
        // ports are part of the machine before energy is zeroed.
        helper.m_177245_(new BlockPos(5, 4, 1), ModBlocks.INDUSTRIAL_ENERGY_INPUT_PORT.get());
        machine.onLoad();
        ready(helper, machine);
        machine.energy.setEnergy(0);
        IChaosEnergyStorage first = (IChaosEnergyStorage) helper.m_177100_().m_7702_(helper.m_177449_(new BlockPos(2, 4, 1)))
            .getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        IChaosEnergyStorage second = (IChaosEnergyStorage) helper.m_177100_().m_7702_(helper.m_177449_(new BlockPos(5, 4, 1)))
            .getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // 10^80 is far above the long range. longValueExact would throw if a port reported an
        // amount outside a long, so each check also bounds the result.
        BigInteger huge = BigInteger.TEN.pow(80);
        // A simulated offer must accept exactly one port's limit and leave the stored energy at
        // zero.
        helper.m_246336_(first.receiveEnergyBig(huge, true).longValueExact() == machine.energyPortLimit()
            && machine.energy.getLongEnergyStored() == 0L,
            "Simulation preserves the shared input budget");
        // Together the two real receives must equal the machine's input limit, so the unit bonus
        // is counted once across both ports rather than once per port.
        long acceptedFirst = first.receiveEnergyBig(huge, false).longValueExact();
        long acceptedSecond = second.receiveEnergyBig(huge, false).longValueExact();
        helper.m_246336_(acceptedFirst + acceptedSecond == machine.energyInputLimit(),
            "Ports share the unit bonus once across the machine");
        helper.m_246336_(machine.energy.receiveEnergyBig(huge, false).signum() == 0,
            "Big requests cannot bypass the exhausted per-tick budget");
        helper.m_177412_();
    }
}
