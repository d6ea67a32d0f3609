/*
 * Implements a shovel whose two use overrides share one excavate routine when player.m_6144_()
 * holds. m_7203_ raycasts for a block, m_6225_ uses the clicked position, and each passes that
 * position as the center. excavate visits every position in a 17-wide cube around the center. It
 * breaks only blocks that match BlockTags.f_144274_, Blocks.f_50093_ or Blocks.f_152481_, leaving
 * out two named blocks, and that pass the level, permission and Forge event checks. Drops go to
 * the inventory, anything still there is spawned at the player, and a cooldown is set only if at
 * least one block was removed.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.ForgeHooks;

public class ChaosShovelItem extends ShovelItem {

    @Override
    public boolean m_8120_(ItemStack stack) {
        return !stack.m_41793_();
    }

    public ChaosShovelItem(Tier tier, int damage, float attackSpeed, Properties properties) {
        super(tier, damage, attackSpeed, properties);
    }

    // --- SHIFT + RIGHT CLICK (AIR) ---
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!player.m_6144_()) {
            return super.m_7203_(level, player, hand);
        }

        // Get the exact block the player is looking at
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.NONE);
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }

        // excavate's InteractionResult becomes the holder's result, and the ItemStack is read from
        // the hand again after excavate has run.
        return new InteractionResultHolder<>(excavate(level, player, hand, hit.m_82425_()), player.m_21120_(hand));
    }

    // --- SHIFT + RIGHT CLICK (BLOCK) ---
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // The context may give a null player, so the null check comes before m_6144_().
        if (player != null && player.m_6144_()) {
            return excavate(context.m_43725_(), player, context.m_43724_(), context.m_8083_());
        }
        return super.m_6225_(context);
    }

    private InteractionResult excavate(Level level, Player player, InteractionHand hand, BlockPos center) {
        // The cooldown check comes first on both sides, so a tool still cooling down returns FAIL.
        // On the client side every later call returns SUCCESS without touching the world.
        if (player.m_36335_().m_41519_(this)) return InteractionResult.FAIL;
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Only a ServerPlayer for whom m_36326_() holds goes on; any other player gets FAIL below.
        if (player instanceof ServerPlayer serverPlayer && player.m_36326_()) {
            ServerLevel server = (ServerLevel) level;
            ItemStack tool = player.m_21120_(hand);
            // broken records whether any m_7471_ call succeeded, and it alone decides whether the
            // cooldown is set.
            boolean broken = false;

            // 8-block radius around where player aimed (17x17x17 area)
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -8, -8), center.m_7918_(8, 8, 8))) {
                // 1. Protection Check: Can the player actually break this spot?
                if (server.m_46739_(pos) && server.m_46805_(pos) && server.m_6857_().m_61937_(pos)) {
                    if (server.m_7966_(player, pos)) {
                        BlockState state = server.m_8055_(pos);

                        // 2. Only soft/loose blocks.
                        if (state.m_204336_(BlockTags.f_144274_) || state.m_60713_(Blocks.f_50093_) || state.m_60713_(Blocks.f_152481_)) {
                            // Blocks.f_152544_ and Blocks.f_220834_ are skipped even when they
                            // pass the match above.
                            if (state.m_60713_(Blocks.f_152544_) || state.m_60713_(Blocks.f_220834_)) continue;

                            // Unlike the pickaxe, blocks with a negative m_60800_ are left in
                            // place here rather than turned into their item.
                            if (!state.m_155947_() && !(state.m_60800_(server, pos) < 0.0F)) {
                                // 3. Fire Forge Event
                                int xp = ForgeHooks.onBlockBreakEvent(server, serverPlayer.f_8941_.m_9290_(), serverPlayer, pos);
                                // Drops are computed before m_7471_ removes the block, while the
                                // state is still there; null is passed where the pickaxe passes
                                // the m_7702_ result.
                                if (xp < 0) continue;

                                // 4. Get Drops
                                List<ItemStack> drops = Block.m_49874_(state, server, pos, null, player, tool);

                                // 5. Destroy and Drop
                                if (server.m_7471_(pos, false)) {
                                    broken = true;
                                    for (ItemStack drop : drops) {
                                        // m_36054_'s return value is ignored. Each drop is tested
                                        // with m_41619_ afterwards and is spawned at the player's
                                        // position if that test fails.
                                        player.m_150109_().m_36054_(drop);
                                        if (!drop.m_41619_()) {
                                            Block.m_49840_(server, player.m_20183_(), drop);
                                        }
                                    }
                                    // Experience is given per block, right after its removal,
                                    // rather than summed as in the pickaxe.
                                    if (xp > 0) player.m_6756_(xp);
                                }
                            }
                        }
                    }
                }
            }

            // A sweep that breaks nothing sets no cooldown, so it can be tried again at once, yet
            // it still returns CONSUME.
            if (broken) {
                player.m_36335_().m_41524_(this, AugmentData.cooldown(player, 40));
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The ability line is added before the superclass's tooltip lines.
        tooltip.add(Component.m_237115_("tooltip.chaosmod.chaos_shovel_ability"));
        super.m_7373_(stack, level, tooltip, flag);
    }
    /**
     * Maps the superclass's speed to two values: anything above 1 becomes 9999 and everything else
     * becomes exactly 1.
     */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Return 9999 for correct tools to ensure instant break animation
        return super.m_8102_(stack, state) > 1.0F ? 9999.0F : 1.0F;
    }

    // Unbreakable check
    @Override
    public boolean isDamageable(ItemStack stack) { return false; }
    @Override
    public boolean m_41465_() { return false; }
    @Override
    public boolean m_142522_(ItemStack stack) { return false; }
}
