/*
 * Tracks progress toward a completed reality core in the stack's tag under a tier key, a count
 * key, a completed flag and a CustomModelData entry. addCollectedCore is the write path:
 * canCollect gates it, then progress either restarts at 1 for a new tier or climbs toward a cap of
 * 3, where the completed flag and model data are set. isCompleted, getCoreTier and getCoreCount
 * read the same keys back, and the tooltip combines them with RealityTier.getName.
 * createCompletedCore writes the finished state directly.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.world.reality.RealityTier;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class RealityCoreItem extends Item {
    /**
     * CustomModelData is written under its own literal key below, not through a constant.
     */
    private static final String TAG_CORE_TIER = "RealityCoreTier";
    private static final String TAG_CORE_COUNT = "RealityCoreCount";
    private static final String TAG_COMPLETED = "RealityCoreCompleted";

    public RealityCoreItem(Properties properties) {
        super(properties);
    }

    /**
     * Writes exactly what isCompleted checks: flag true, count 3 and a tier key. For example, tier
     * 4 also gets CustomModelData 1004, while a tier outside 0..8 is still stored but gets model
     * data 0.
     */
    public static ItemStack createCompletedCore(Item item, int tier) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = stack.m_41784_();

        tag.m_128405_(TAG_CORE_TIER, tier);
        tag.m_128405_(TAG_CORE_COUNT, 3);
        tag.m_128379_(TAG_COMPLETED, true);
        tag.m_128405_("CustomModelData", getCustomModelDataForTier(tier));

        return stack;
    }

    public static boolean isCompleted(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) return false;

        CompoundTag tag = stack.m_41783_();

        // All three must hold, so a set flag with a count below 3 or with no tier key does not
        // count as completed.
        return tag.m_128471_(TAG_COMPLETED)
                && tag.m_128451_(TAG_CORE_COUNT) >= 3
                && tag.m_128441_(TAG_CORE_TIER);
    }

    public static int getCoreTier(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) return -1;

        CompoundTag tag = stack.m_41783_();

        // -1 marks "no tier"; canCollect and the tooltip rely on this negative sentinel.
        return tag.m_128441_(TAG_CORE_TIER) ? tag.m_128451_(TAG_CORE_TIER) : -1;
    }

    public static int getCoreCount(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41782_()) return 0;

        CompoundTag tag = stack.m_41783_();

        return tag.m_128451_(TAG_CORE_COUNT);
    }

    public static boolean canCollect(ItemStack stack, int tier) {
        if (stack.m_41619_() || isCompleted(stack) || tier < 0 || tier > 8) return false;

        int currentTier = getCoreTier(stack);

        // An empty core accepts any tier in range, while a core with progress accepts only its own
        // tier. So the tier-mismatch branch in addCollectedCore is only reached when the count is
        // 0.
        return getCoreCount(stack) == 0 || currentTier == tier;
    }

    public static ItemStack addCollectedCore(ItemStack stack, int collectedTier) {
        // A refused collection returns the m_41777_ result with no tag changes.
        if (!canCollect(stack, collectedTier)) return stack.m_41777_();

        ItemStack result = stack.m_41777_();
        CompoundTag tag = result.m_41784_();

        int currentTier = tag.m_128441_(TAG_CORE_TIER) ? tag.m_128451_(TAG_CORE_TIER) : -1;
        int currentCount = tag.m_128451_(TAG_CORE_COUNT);

        // canCollect already passed, so a mismatch means no progress yet. For example, a tier of
        // -1 with count 0, collecting tier 2, becomes tier 2 with count 1.
        if (currentTier != collectedTier) {
            tag.m_128405_(TAG_CORE_TIER, collectedTier);
            tag.m_128405_(TAG_CORE_COUNT, 1);
            tag.m_128379_(TAG_COMPLETED, false);
            tag.m_128473_("CustomModelData");
            return result;
        }

        // Capped at 3. For example, count 2 collecting the same tier gives 3, which sets the
        // completed flag and CustomModelData 1000 + tier.
        int newCount = Math.min(3, currentCount + 1);

        tag.m_128405_(TAG_CORE_TIER, collectedTier);
        tag.m_128405_(TAG_CORE_COUNT, newCount);

        if (newCount >= 3) {
            tag.m_128379_(TAG_COMPLETED, true);
            tag.m_128405_("CustomModelData", getCustomModelDataForTier(collectedTier));
        } else {
            tag.m_128379_(TAG_COMPLETED, false);
            tag.m_128473_("CustomModelData");
        }

        return result;
    }

    public static int getCustomModelDataForTier(int tier) {
        // Maps tiers 0..8 to 1000..1008, and any other value to 0.
        return switch (tier) {
            case 0 -> 1000;
            case 1 -> 1001;
            case 2 -> 1002;
            case 3 -> 1003;
            case 4 -> 1004;
            case 5 -> 1005;
            case 6 -> 1006;
            case 7 -> 1007;
            case 8 -> 1008;
            default -> 0;
        };
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int count = getCoreCount(stack);
        int tier = getCoreTier(stack);

        // A missing tier or a zero count both show as no progress.
        if (tier < 0 || count <= 0) {
            tooltip.add(Component.m_237113_("0/3 core collected").m_130940_(ChatFormatting.GRAY));
            return;
        }

        String tierName = RealityTier.getName(tier);

        // A completed core always shows 3/3 plus a separate Completed line, whatever the stored
        // count. Partial progress shows the actual count in gray.
        if (isCompleted(stack)) {
            tooltip.add(Component.m_237113_("3/3 " + tierName + " core collected").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Completed").m_130940_(ChatFormatting.GREEN));
        } else {
            tooltip.add(Component.m_237113_(count + "/3 " + tierName + " core collected").m_130940_(ChatFormatting.GRAY));
        }
    }
}
