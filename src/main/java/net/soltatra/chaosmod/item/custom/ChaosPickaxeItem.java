/*
 * Implements a pickaxe whose m_7203_ override clears a cube only on the branch where
 * level.f_46443_ is false and player.m_6144_() holds. It raycasts to a block and walks the cube
 * column by column, X then Z then Y. Each non-air position that passes the level checks goes
 * through the Forge break event, and each accepted position has its drops gathered and is set to
 * air. Untagged drops add to a per-item count map covering the whole cube and are cut into stacks
 * only after the scan, while tagged drops go out at once. onBlockStartBreak treats blocks with a
 * negative m_60800_ value, or matching Blocks.f_50752_, the same way the scan's else branch does:
 * it removes them and drops their item directly.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.ForgeHooks;

/**
 * EPIC-rarity pickaxe. When the server-side use branch is taken, it clears a cube around the aimed
 * block and merges everything it drops that carries no tag. Its other overrides return fixed values.
 */
public class ChaosPickaxeItem extends PickaxeItem {

    @Override
    public boolean m_8120_(ItemStack stack) {
        return !stack.m_41793_();
    }

    public ChaosPickaxeItem(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier,
                            Properties pProperties) {
        super(pTier, pAttackDamageModifier, pAttackSpeedModifier, pProperties.m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        // Only this branch does the cube clearing; every other call falls through to the
        // superclass at the end of the method.
        if (!level.f_46443_ && player.m_6144_()) {
            // Raycast to find the block being looked at
            BlockHitResult hitResult = m_41435_(level, player, ClipContext.Fluid.NONE);

            // Anything other than a block hit returns early, before any block changes and before
            // the cooldown is set.
            if (hitResult.m_6662_() != HitResult.Type.BLOCK) {
                return InteractionResultHolder.m_19098_(itemstack);
            }

            BlockPos targetPos = hitResult.m_82425_();

            // 1. Define the 17x17x17 Bounds
            int minX = targetPos.m_123341_() - 8;
            // X and Z reach 8 either side of the target, giving 17 values each.
            int maxX = targetPos.m_123341_() + 8;
            int minZ = targetPos.m_123343_() - 8;
            int maxZ = targetPos.m_123343_() + 8;

            // Y is clamped to m_141937_ below and one under m_151558_ above, so the column can be
            // short: a target 3 above m_141937_ gives minY = target - 3 and maxY = target + 8,
            // which is 12 positions.
            int minY = Math.max(level.m_141937_(), targetPos.m_123342_() - 8);
            int maxY = Math.min(level.m_151558_() - 1, targetPos.m_123342_() + 8);

            // Untagged drops are keyed by Item only when they are merged and re-split below.
            // Tagged drops are handed out as they are.
            Map<Item, Integer> dropCounts = new HashMap<>();
            // totalExp sums the values returned by onBlockBreakEvent, but only for blocks on the
            // normal drop path.
            int totalExp = 0;
            // The cast is reached only on the branch where f_46443_ is false.
            ServerLevel serverLevel = (ServerLevel) level;

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = serverLevel.m_8055_(pos);

                        // The ServerPlayer check sits inside the loop, so for any other player
                        // every position is skipped, yet the call still sets the cooldown and
                        // returns m_19090_.
                        if (!state.m_60795_() && player instanceof ServerPlayer serverPlayer) {
                            // 2. Protection Checks
                            if (serverLevel.m_46805_(pos) && level.m_6857_().m_61937_(pos) && serverLevel.m_7966_(player, pos)) {

                                // 3. Fire the Break Event
                                // If any mod cancels this, it returns -1
                                int allowedExp = ForgeHooks.onBlockBreakEvent(level, serverPlayer.f_8941_.m_9290_(), serverPlayer, pos);

                                // Cancelled positions are left in place, with no drops, no
                                // experience and no replacement with air.
                                if (allowedExp >= 0) {
                                    // Blocks with a non-negative m_60800_ that aren't
                                    // Blocks.f_50752_ take the normal drop path with the held
                                    // itemstack; the rest take the else branch, which counts one
                                    // of the block's own item instead.
                                    if (!(state.m_60800_(level, pos) < 0.0F) && !state.m_60713_(Blocks.f_50752_)) {

                                        // 4. Get Drops using the Tool (Fortune/Silk Touch apply)
                                        List<ItemStack> drops = Block.m_49874_(state, serverLevel, pos, serverLevel.m_7702_(pos), player, itemstack);

                                        for (ItemStack drop : drops) {
                                            if (drop.m_41782_()) {
                                                // Tagged drops keep their tag and are given as they are
                                                if (!player.m_150109_().m_36054_(drop)) {
                                                    // When m_36054_ returns false, the tagged stack is
                                                    // spawned at the player's position. This happens
                                                    // during the scan, not after it.
                                                    Block.m_49840_(level, player.m_20183_(), drop);
                                                }
                                                continue;
                                            }
                                            Item item = drop.m_41720_();
                                            // getOrDefault starts an unseen item at 0, so drops of
                                            // 2 and then 3 of one item leave a count of 5.
                                            dropCounts.put(item, dropCounts.getOrDefault(item, 0) + drop.m_41613_());
                                        }

                                        // The else branch below adds no experience, even though
                                        // its block is still replaced with air.
                                        totalExp += allowedExp;
                                    } else {
                                        // Handle Unbreakables
                                        Item item = state.m_60734_().m_5456_();
                                        // A block whose m_5456_ yields Items.f_41852_ adds nothing
                                        // to the map.
                                        if (item != Items.f_41852_) {
                                            dropCounts.put(item, dropCounts.getOrDefault(item, 0) + 1);
                                        }
                                    }

                                    // Replace with Air
                                    serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                                }
                            }
                        }
                    }
                }
            }

            // 5. Split the collected counts into stacks
            for (Map.Entry<Item, Integer> entry : dropCounts.entrySet()) {
                Item item = entry.getKey();
                int count = entry.getValue();

                // Each pass takes at most one max stack size, so a count of 150 with a maximum of
                // 64 gives stacks of 64, 64 and 22.
                while (count > 0) {
                    // Stacking the items back up to their max size
                    int stackSize = Math.min(count, item.getMaxStackSize(new ItemStack(item)));
                    ItemStack dropStack = new ItemStack(item, stackSize);

                    // Give directly to inventory or drop at feet
                    if (!player.m_150109_().m_36054_(dropStack)) {
                        Block.m_49840_(level, player.m_20183_(), dropStack);
                    }
                    count -= stackSize;
                }
            }

            // Experience is awarded once, as a sum over all broken blocks, and only when that sum
            // is positive.
            if (totalExp > 0) {
                player.m_6756_(totalExp);
            }

            // AugmentData.cooldown gets a base of 40. The cooldown is set whenever this branch
            // gets past the raycast, even if no block was broken.
            player.m_36335_().m_41524_(this, AugmentData.cooldown(player, 40));
            return InteractionResultHolder.m_19090_(itemstack);
        }

        return super.m_7203_(level, player, hand);
    }

    // Lets unbreakable blocks be broken and dropped as items
    @Override
    public boolean onBlockStartBreak(ItemStack itemstack, BlockPos pos, Player player) {
        Level level = player.m_9236_();
        // Only where level.m_5776_() is false is anything changed; otherwise the method returns
        // false.
        if (!level.m_5776_()) {
            BlockState state = level.m_8055_(pos);
            // This is the same condition that sends blocks to the else branch of the cube scan.
            // Such blocks are removed with m_46961_(pos, false) and replaced by one dropped stack
            // of their item.
            if (state.m_60800_(level, pos) < 0.0F || state.m_60713_(Blocks.f_50752_)) {
                level.m_46961_(pos, false);
                Item item = state.m_60734_().m_5456_();
                if (item != Items.f_41852_) {
                    Block.m_49840_(level, pos, new ItemStack(item));
                }
                // Forge treats true as having handled the break, so only these blocks skip normal
                // breaking; all others reach the false below.
                return true;
            }
        }
        return false;
    }

    @Override
    public float m_8102_(ItemStack pStack, net.minecraft.world.level.block.state.BlockState pState) {
        // Returns a fixed 9999 for every state, unlike the shovel, which does so only when its
        // superclass returns more than 1.
        return 9999.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_41465_() {
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }
}
