/*
 * Item that upgrades an installed extractor core or chamber in place. Using it on an extractor
 * block of the matching part hands the level, player, stack and tier to ExtractorBlock, and any
 * other target gets the default item behaviour. The tooltip shows the tier progression and what
 * the upgrade affects.
 */
package net.soltatra.chaosmod.extractor;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ExtractorUpgradeItem extends Item {
    private final int tier;
    private final boolean core;

    /**
     * Defaults to a core upgrade.
     */
    public ExtractorUpgradeItem(int tier, Properties properties) {
        this(tier, true, properties);
    }

    /**
     * The tier is clamped through ExtractorRecipes before it is stored, so the upgrade calls and
     * tooltip only ever see the clamped value.
     */
    public ExtractorUpgradeItem(int tier, boolean core, Properties properties) {
        super(properties.m_41486_());
        this.tier = ExtractorRecipes.clampTier(tier);
        this.core = core;
    }

    public int tier() {
        return tier;
    }

    public boolean isCore() {
        return core;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos position = context.m_8083_();
        BlockState state = level.m_8055_(position);
        // Only an extractor block of this item's target part is handled: core items on cores,
        // chamber items on chambers; a mismatch falls through to the default behaviour.
        if (state.m_60734_() instanceof ExtractorBlock block) {
            if (core && block.part() == ExtractorPart.CORE) {
                return ExtractorBlock.tryApplyCoreUpgrade(level, position, state, context.m_43723_(), context.m_43722_(), tier);
            }
            if (!core && block.part() == ExtractorPart.CHAMBER) {
                return ExtractorBlock.tryApplyChamberUpgrade(level, position, state, context.m_43723_(), context.m_43722_(), tier);
            }
        }
        return super.m_6225_(context);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The progression starts at the tier below this one; for example, tier 3 shows tierName(2)
        // -> tierName(3).
        String prev = ExtractorRecipes.tierName(tier - 1);
        String next = ExtractorRecipes.tierName(tier);
        if (core) {
            tooltip.add(Component.m_237113_("Extraction Core Tier Upgrade").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Progression: " + prev + " -> " + next).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237113_("Target: Extraction Core").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Unlocks " + next + " Tier resources across all Extraction Chambers.").m_130940_(ChatFormatting.GREEN));
            tooltip.add(Component.m_237113_("Right-Click the installed Extraction Core to upgrade in place.").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            // Chamber tooltips show the speed multiplier for this tier with one decimal place,
            // formatted with Locale.ROOT so the decimal mark is a dot; for example, 1.5 shows as
            // 1.5x.
            double mult = ExtractorPart.chamberSpeedMultiplier(tier);
            tooltip.add(Component.m_237113_("Extraction Chamber Tier Upgrade").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Progression: " + prev + " -> " + next).m_130940_(ChatFormatting.YELLOW));
            tooltip.add(Component.m_237113_("Target: Extraction Chamber").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_(String.format(Locale.ROOT, "Chamber Extraction Speed: %.1fx", mult)).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("Right-Click an installed Extraction Chamber to upgrade in place.").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
