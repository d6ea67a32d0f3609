package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A shovel that adds 1.5 speed per zenith_level on blocks in the checked BlockTags tag. Unlike the
 * axe and pickaxe, it has no cap and no threshold on the parent's value. Every hand use calls
 * ZenithUpgradeHelper.tryUpgrade, and the tooltip is built from translation keys with styled level
 * and bonus arguments.
 */
public class ZenithShovelItem extends ShovelItem {

    public ZenithShovelItem(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier, Properties pProperties) {
        super(pTier, pAttackDamageModifier, pAttackSpeedModifier, pProperties);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        float baseSpeed = super.m_8102_(stack, state);
        
        // The level bonus only applies to shovel-mineable blocks
        if (state.m_204336_(BlockTags.f_144283_)) {
            // The level defaults to 0 without a tag, and Math.max clamps a negative stored value
            // to 0 so the bonus never lowers the parent speed; level 8 adds 12.0.
            int level = 0;
            if (stack.m_41782_()) {
                level = Math.max(0, stack.m_41783_().m_128451_("zenith_level"));
            }
            return baseSpeed + (level * 1.5F);
        }

        return baseSpeed;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Sneaking is not checked, so any use triggers an upgrade attempt.
        ItemStack itemstack = player.m_21120_(hand);
        ZenithUpgradeHelper.tryUpgrade(itemstack, player, level);
        // Returned unconditionally; the parent use is not run.
        return InteractionResultHolder.m_19098_(itemstack);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltip, TooltipFlag pFlag) {
        // The same clamping as the speed code keeps the shown figure equal to the applied bonus.
        int level = 0;
        if (pStack.m_41782_()) {
            level = Math.max(0, pStack.m_41783_().m_128451_("zenith_level"));
        }
        // The level is a separately styled argument, so its light-purple colour is kept inside the
        // gray line.
        pTooltip.add(Component.m_237110_("tooltip.chaosmod.zenith_tool_level", Component.m_237113_(Integer.toString(level)).m_130940_(ChatFormatting.LIGHT_PURPLE)).m_130940_(ChatFormatting.GRAY));
        pTooltip.add(Component.m_237110_("tooltip.chaosmod.zenith_shovel_mining_speed", Component.m_237113_("+" + (level * 1.5f)).m_130940_(ChatFormatting.GREEN)).m_130940_(ChatFormatting.AQUA));
        pTooltip.add(Component.m_237115_("tooltip.chaosmod.zenith_tool_upgrade").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(pStack, pLevel, pTooltip, pFlag);
    }
}
