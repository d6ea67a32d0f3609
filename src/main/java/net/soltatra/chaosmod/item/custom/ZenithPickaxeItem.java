package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A pickaxe using the same scaling as the axe. It adds 1.5 speed per zenith_level to parent values
 * above 1.0, caps the result at 9999 from level 50, and sends every hand use to
 * ZenithUpgradeHelper.tryUpgrade. The tooltip lists the level and the uncapped bonus.
 */
public class ZenithPickaxeItem extends PickaxeItem {

    public ZenithPickaxeItem(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier, Properties pProperties) {
        super(pTier, pAttackDamageModifier, pAttackSpeedModifier, pProperties);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        float baseSpeed = super.m_8102_(stack, state);
        
        // A parent speed of 1.0 or less is returned as is. Otherwise, level 2 on a parent speed of
        // 6 gives 9, while level 50 or more skips the formula entirely.
        if (baseSpeed > 1.0F) { 
            int level = stack.m_41784_().m_128451_("zenith_level");
            if (level >= 50) {
                return 9999.0F; 
            }
            return baseSpeed + (level * 1.5F);
        }
        return baseSpeed;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        // Called on each use without a sneak check; the parent use is skipped.
        ZenithUpgradeHelper.tryUpgrade(itemstack, player, level);
        // m_19098_ is returned regardless of the upgrade outcome.
        return InteractionResultHolder.m_19098_(itemstack);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltip, TooltipFlag pFlag) {
        CompoundTag tag = pStack.m_41784_();
        int level = tag.m_128451_("zenith_level");

        pTooltip.add(Component.m_237113_("§7Zenith Level: §d" + level));
        // Matches the per-level formula, e.g. level 3 reads +4.5.
        pTooltip.add(Component.m_237113_("§bMining Speed Bonus: §a+" + (level * 1.5f)));
        pTooltip.add(Component.m_237113_("§8Shift + Right Click to Upgrade"));
        
        super.m_7373_(pStack, pLevel, pTooltip, pFlag);
    }
}
