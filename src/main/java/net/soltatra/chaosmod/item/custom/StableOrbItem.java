/*
 * A channelled item tied to RiftBreachLogic. Use starts on the client unconditionally, but on the
 * server only when RiftBreachLogic.nearby returns something for the player. Each use tick then
 * hands the server player and stack to RiftBreachLogic.channel, and the long use duration lets
 * channelling run for a long time per use.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.world.rift.RiftBreachLogic;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class StableOrbItem extends Item {
    public StableOrbItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.chaosmod.stable_orb").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The client side always begins use, while the server begins it only near a rift.
        // Otherwise the other result holder is returned and no use starts.
        if (level.f_46443_ || RiftBreachLogic.nearby(player) != null) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }
        return InteractionResultHolder.m_19100_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Only server players channel; ticks for other entities, or on the client, do nothing.
        if (entity instanceof ServerPlayer player) RiftBreachLogic.channel(player, stack);
    }
}
