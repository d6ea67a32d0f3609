/*
 * An axe that takes no durability damage, has EPIC rarity and breaks almost instantly wherever the
 * parent axe is effective. It also has an area harvest on the server side. When m_6144_ holds,
 * using it removes every block in two BlockTags within 20 blocks of the player for which m_7966_
 * allows it, gives the drops to the player and starts a cooldown. Otherwise normal axe use
 * applies.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ChaosAxeItem extends AxeItem {
    @Override
    public boolean m_8120_(ItemStack stack) {
        return !stack.m_41793_();
    }
    public ChaosAxeItem(Tier pTier, float pAttackDamageModifier, float pAttackSpeedModifier, Properties pProperties) {
        super(pTier, pAttackDamageModifier, pAttackSpeedModifier, pProperties.m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_ && player.m_6144_()) {
            // Радиус поиска
            BlockPos center = player.m_20183_();
            // Radius 20 gives a 41×41×41 cube, so each use checks 68,921 positions.
            int radius = 20;

            // Проходим по блоку вокруг
            BlockPos.m_121990_(center.m_7918_(-radius, -radius, -radius), center.m_7918_(radius, radius, radius))
                    .forEach(blockPos -> {
                        BlockState state = level.m_8055_(blockPos);
                        if ((state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_)) && level.m_7966_(player, blockPos)) {
                            // Дроп блока
                            List<ItemStack> drops = Block.m_49874_(state, (ServerLevel) level, blockPos, null, player, player.m_21120_(hand));
                            level.m_7471_(blockPos, false);
                            for (ItemStack stack : drops) {
                                // Any stack the inventory cannot take is spawned at the broken
                                // block's position instead of being lost.
                                if (!player.m_150109_().m_36054_(stack)) {
                                    Block.m_49840_(level, blockPos, stack);
                                }
                            }
                        }
                    });
            // The base of 60 ticks is adjusted by AugmentData.cooldown. The cooldown is applied
            // even when no block matched.
            player.m_36335_().m_41524_(this, AugmentData.cooldown(player, 60));
            return InteractionResultHolder.m_19090_(player.m_21120_(hand));
        }
        return super.m_7203_(level, player, hand);
    }

    // === Дополнительно блокируем урон по прочности ===
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_41465_() {
        return false;
    }

    @Override
    public float m_8102_(ItemStack pStack, BlockState pState) {
        // Any parent speed above 1.0 becomes 9999, and all others become 1.0. For example, 8.0
        // gives 9999, and 1.0 stays 1.0.
        return super.m_8102_(pStack, pState) > 1.0F ? 9999.0F : 1.0F;
    }

    // === Скрываем прочность в тулбаре ===
    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }
}
