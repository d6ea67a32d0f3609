/*
 * Handles the catalyst being used on a block: it ignores anything that is not a
 * GatewayTerminalEntity and asks the player to hold Shift when m_6144_ is false. Otherwise it
 * passes the player and the stack to the terminal's activateChaosGateway and plays a sound when
 * that succeeds. Terminal work and messages run only where m_5776_ is false, and using the item in
 * the air does nothing of its own.
 */
package net.soltatra.chaosmod.item.custom;

import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The chaotic catalyst. Activated by Shift+Right-Click
 * on a Chaos Gateway Terminal.
 */
public class ChaoticCatalystItem extends Item {

    public ChaoticCatalystItem(Properties properties) {
        // The passed properties are adjusted in place with m_41487_(1) and Rarity.EPIC before
        // reaching Item.
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level   = context.m_43725_();
        Player player = context.m_43723_();
        // Without a player there is no one to check or message, so the click is passed on.
        if (player == null) return InteractionResult.PASS;

        BlockEntity be = level.m_7702_(context.m_8083_());
        if (!(be instanceof GatewayTerminalEntity terminal)) {
            return InteractionResult.PASS;
        }
        // The hint is sent only where m_5776_ is false, and the result comes from m_19078_ with
        // that same flag.
        if (!player.m_6144_()) {
            if (!level.m_5776_()) {
                player.m_213846_(Component.m_237113_(
                        "§c[Gateway] Hold Shift and right-click the terminal to bind it to Chaos realities."));
            }
            return InteractionResult.m_19078_(level.m_5776_());
        }

        if (!level.m_5776_()) {
            // The terminal decides whether binding succeeds; the sound plays at the clicked
            // position only on success, and the result is CONSUME on success and FAIL otherwise.
            boolean activated = terminal.activateChaosGateway(player, context.m_43722_());
            if (activated) {
                level.m_5594_(null, context.m_8083_(),
                        SoundEvents.f_12376_, SoundSource.BLOCKS, 1.0F, 0.55F);
            }
            return activated ? InteractionResult.CONSUME : InteractionResult.FAIL;
        }

        // Where m_5776_ is true the terminal is not touched and SUCCESS is returned.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The stack in the given hand is wrapped by m_19098_ with no other effect.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
}
