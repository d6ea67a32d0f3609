/*
 * Game tests that check the mod's equipment rules inside a running server level: pickaxe tier
 * gates on ore, tiered machine module slots, chaos anvil recipe costs with all-or-nothing material
 * allocation, slime splits keeping a stored tier tag, and the tier-8 shield ability and bow. Each
 * test builds fake players, entities and stacks against the helper it receives. It passes boolean
 * checks with a failure message to that helper and then signals success to it. The bow test
 * signals success inside a deferred callback instead. Several tests share the player factory, and
 * each call places a new fake player at relative position 2,2,2.
 */
package net.soltatra.chaosmod.item;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.event.ProgressionMining;
import net.soltatra.chaosmod.item.custom.TierBowItem;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.soltatra.chaosmod.screen.ChaosAnvilMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class EquipmentRevisionGameTests {

    /**
     * Gives each fake player a random UUID so tests never share a profile, and moves it to the
     * helper's coordinates for relative position 2,2,2 of the test structure.
     */
    private static FakePlayer player(GameTestHelper h) {
        FakePlayer p = new FakePlayer(h.m_177100_(), new GameProfile(UUID.randomUUID(), "EquipmentTest"));
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        p.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return p;
    }

    @GameTest(m_177046_ = "control_test")
    public static void miningAndModuleProgression(GameTestHelper h) {
        BlockState dark = ModBlocks.DARKLIGHT_ORE.get().m_49966_();
        BlockState zenith = ModBlocks.ZENITH_CRYSTAL_BLOCK.get().m_49966_();

        // Items.f_42395_ is a vanilla item outside the mod's pickaxe line, so allowed must refuse
        // it on Darklight ore, while the Duality pickaxe must still pass.
        h.m_246336_(!ProgressionMining.allowed(new ItemStack(Items.f_42395_), dark), "Foreign pickaxes cannot harvest advanced ore");
        h.m_246336_(ProgressionMining.allowed(new ItemStack(ModItems.DUALITY_PICKAXE.get()), dark), "Existing Darklight progression preserved");
        // Zenith crystal sets a higher bar: the Darklight pickaxe must fail and the Nova pickaxe
        // pass, so the gate sits between those two tiers.
        h.m_246336_(!ProgressionMining.allowed(new ItemStack(ModItems.DARKLIGHT_PICKAXE.get()), zenith) && ProgressionMining.allowed(new ItemStack(ModItems.NOVA_PICKAXE.get()), zenith),
                "Zenith requires Nova or higher mod pickaxe");

        FakePlayer p = player(h);
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42395_));
        // Checks the same rule through the break-event path: breakBlock must cancel the event when
        // the main hand holds the vanilla tool.
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(h.m_177100_(), p.m_20183_(), dark, p);
        ProgressionMining.breakBlock(event);
        h.m_246336_(event.isCanceled(), "Server rejects external tools");

        // One three-slot handler is reused for all seven tiers, and its slots are emptied at the
        // start of each tier so the previous tier's modules don't affect the next.
        ItemStackHandler items = new ItemStackHandler(3);
        for (int tier = 0; tier < 7; tier++) {
            // POWER must rise at every step, from POWER[1] > POWER[0] up to POWER[6] > POWER[5].
            if (tier > 0) h.m_246336_(ModMachineModules.POWER[tier] > ModMachineModules.POWER[tier - 1], "Strictly increasing module power");
            for (int i = 0; i < 3; i++) items.setStackInSlot(i, ItemStack.f_41583_);
            for (int i = 0; i < 3; i++) {
                ItemStack stack = new ItemStack(ModMachineModules.SPEED.get(tier).get());
                // accepts is asked before each insert, so the third module is tested with two of
                // the same tier already present.
                h.m_246336_(MachineUpgrades.accepts(items, 0, i, stack, tier), "Three own-tier modules fit");
                items.setStackInSlot(i, stack);
            }
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void recipesAndAtomicAllocation(GameTestHelper h) {
        RecipeManager manager = h.m_177100_().m_7465_();
        // orElseThrow fails the test with an exception if no chaos_bow recipe is loaded.
        ChaosAnvilRecipe recipe = (ChaosAnvilRecipe) manager.m_44043_(new ResourceLocation("chaosmod:chaos_bow")).orElseThrow();
        h.m_246336_(recipe.getBarCount() == 25 && recipe.getCoreCount() == 15 && recipe.getStarCount() == 30
                && recipe.getRealityCoreCount() == 3 && recipe.getExtraCount() == 9, "Exact Chaos bow costs");

        FakePlayer p = player(h);
        int slot = 0;
        // Fills inventory slots from 0 upward with exactly the required count of each
        // requirement's first matching stack, so slot order follows the order of requirements().
        for (ChaosAnvilRecipe.Requirement requirement : recipe.requirements()) {
            ItemStack stack = requirement.ingredient().m_43908_()[0].m_41777_();
            stack.m_41764_(requirement.count());
            p.m_150109_().f_35974_.set(slot++, stack);
        }
        h.m_246336_(ChaosAnvilMenu.allocation(p, recipe) != null, "Full materials accepted");
        // Taking one item from slot 4 leaves that requirement one short; allocation must return
        // null while slot 0 still holds 25, which shows nothing was taken before the shortfall was
        // found.
        p.m_150109_().f_35974_.get(4).m_41774_(1);
        h.m_246336_(ChaosAnvilMenu.allocation(p, recipe) == null && p.m_150109_().f_35974_.get(0).m_41613_() == 25, "Missing string rejects without partial consumption");
        // Restores slot 4, then tags slot 3 with RealityCoreTier 7, so only the tier check can
        // cause this rejection.
        p.m_150109_().f_35974_.get(4).m_41769_(1);
        p.m_150109_().f_35974_.get(3).m_41784_().m_128405_("RealityCoreTier", 7);
        h.m_246336_(ChaosAnvilMenu.allocation(p, recipe) == null, "Wrong reality core tier rejected");

        // Round-trips the recipe through the serializer's network write and read to check that the
        // extra ingredient and its count of 9 survive; release frees the buffer once both
        // directions are done.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        ChaosAnvilRecipe.Serializer.INSTANCE.m_6178_(buffer, recipe);
        ChaosAnvilRecipe copy = ChaosAnvilRecipe.Serializer.INSTANCE.m_8005_(recipe.m_6423_(), buffer);
        h.m_246336_(copy.getExtraCount() == 9 && copy.getExtra().test(new ItemStack(Items.f_42401_)), "Extra ingredient syncs");
        buffer.release();

        // chaosmod:void_bow, void_shield, stellar_bow and stellar_shield must all have no recipe.
        for (String tier : new String[] {"void", "stellar"}) {
            for (String kind : new String[] {"bow", "shield"}) {
                h.m_246336_(manager.m_44043_(new ResourceLocation("chaosmod", tier + "_" + kind)).isEmpty(), "Retired equipment has no recipes");
            }
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void slimeSplitKeepsTier(GameTestHelper h) {
        Slime parent = EntityType.f_20526_.m_20615_(h.m_177100_());
        // Size 4 makes the parent big enough to split. Health is set to zero before removal with
        // KILLED so the slime is dying when it is removed.
        parent.m_7839_(4, true);
        parent.getPersistentData().m_128359_("ChaosModTier", "unstable");
        parent.getPersistentData().m_128379_("TierSpawnRolled", true);
        BlockPos pos = h.m_177449_(new BlockPos(2, 2, 2));
        parent.m_6034_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        h.m_177100_().m_7967_(parent);
        parent.m_21153_(0.0F);
        parent.m_142687_(Entity.RemovalReason.KILLED);

        // Searches a box grown by 4 around the parent for other living slimes; these are taken to
        // be the split children.
        List<Slime> children = h.m_177100_().m_6443_(Slime.class,
                parent.m_20191_().m_82400_(4.0), s -> s != parent && s.m_6084_());
        h.m_246336_(!children.isEmpty(), "Vanilla slime split happened");
        for (Slime child : children) {
            // Each child must carry the parent's stored tier string and show a name containing
            // Unstable.
            h.m_246336_(child.getPersistentData().m_128461_("ChaosModTier").equals("unstable")
                    && child.m_7770_().getString().contains("Unstable"), "Child identity matches parent and label");
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_equipment_area_ability")
    public static void chaosAbilityAndRapidBow(GameTestHelper h) {
        FakePlayer p = player(h);
        // activate returns false with no shield in the off hand, then true once, then false on the
        // immediate repeat because of its cooldown.
        h.m_246336_(!ChaosShieldAbility.activate(p), "Cannot activate without shield");
        p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModTierEquipment.SHIELDS.get(8).get()));
        h.m_246336_(ChaosShieldAbility.activate(p) && !ChaosShieldAbility.activate(p), "Cooldown prevents repeated activation");
        // The shield item itself must not be on the player's item cooldown, so blocking stays
        // usable while the ability recharges.
        h.m_246336_(!p.m_36335_().m_41519_(ModTierEquipment.SHIELDS.get(8).get()), "Ability cooldown does not disable blocking");

        Zombie mob = EntityType.f_20501_.m_20615_(h.m_177100_());
        // Puts the zombie 3 blocks along x from the player and flags it TierSpawnRolled, like the
        // slime parent.
        mob.m_6034_(p.m_20185_() + 3.0, p.m_20186_(), p.m_20189_());
        mob.getPersistentData().m_128379_("TierSpawnRolled", true);
        h.m_177100_().m_7967_(mob);
        TickEvent.PlayerTickEvent event = new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p);
        ChaosShieldAbility.tick(event);
        // A nonzero squared velocity length shows that the tick moved the mob.
        h.m_246336_(mob.m_20184_().m_82556_() > 0.0, "Mobs pulled during charge");

        // Places a block under the player and records health, then sets ChaosShieldActiveUntil to
        // the current game time so the next tick reaches the blast.
        BlockPos block = p.m_20183_().m_7495_();
        h.m_177100_().m_46597_(block, Blocks.f_50069_.m_49966_());
        float health = p.m_21223_();
        p.getPersistentData().m_128356_("ChaosShieldActiveUntil", h.m_177100_().m_46467_());
        ChaosShieldAbility.tick(event);
        // The blast must kill the zombie while the player's health and the placed block stay
        // unchanged.
        h.m_246336_(!mob.m_6084_() && p.m_21223_() == health && h.m_177100_().m_8055_(block).m_60713_(Blocks.f_50069_),
                "Blast kills mobs without harming player or terrain");

        TierBowItem bow = (TierBowItem) ModTierEquipment.BOWS.get(8).get();
        ItemStack stack = new ItemStack(bow);
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        // Puts eight arrows in slot 1; the later count checks track shots, so 8 falling to 7 means
        // one shot.
        p.m_150109_().f_35974_.set(1, new ItemStack(Items.f_42412_, 8));
        // Calling the per-tick use hook with the full use duration is the first tick of drawing,
        // and it must spend one arrow at once.
        int duration = bow.m_8105_(stack);
        bow.m_5929_(h.m_177100_(), p, stack, duration);
        h.m_246336_(p.m_150109_().f_35974_.get(1).m_41613_() == 7, "First tick fires immediately");
        // One tick later, at duration - 1, no arrow is spent, so shots are spaced out rather than
        // fired every tick.
        bow.m_5929_(h.m_177100_(), p, stack, duration - 1);
        h.m_246336_(p.m_150109_().f_35974_.get(1).m_41613_() == 7, "Bounded fire rate");
        // The rest runs in a callback given to the helper with delay 2, so level time moves on. At
        // duration - 2 a second arrow fires (7 to 6), and the release at duration - 3 must not
        // fire an extra one.
        h.m_177306_(2L, () -> {
            bow.m_5929_(h.m_177100_(), p, stack, duration - 2);
            bow.m_5551_(stack, h.m_177100_(), p, duration - 3);
            h.m_246336_(p.m_150109_().f_35974_.get(1).m_41613_() == 6, "Continuous fire consumes arrows without extra release shot");
            h.m_177412_();
        });
    }
}
