/*
 * Lets a player slowly harvest one block type with one item, on the Forge event bus. A right-click
 * on a Blocks.f_49992_ block holding Items.f_271356_ starts item use and consumes the click. While
 * the use continues, each server tick re-casts a five-block ray from the eyes. If that ray hits
 * the same block type after 40 ticks of use, the block is broken, possibly dropping a custom item.
 */
package net.soltatra.chaosmod.event;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModServerEvents {
    @SubscribeEvent
    public static void onBrushSandStart(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        Player player = event.getEntity();
        ItemStack handItem = event.getItemStack();

        // Only this item-and-block pairing is taken over; any other right-click passes through
        // untouched.
        if (handItem.m_150930_(Items.f_271356_) && state.m_60713_(Blocks.f_49992_)) {
            // Start using the brush in this hand
            player.m_6672_(event.getHand());

            // Cancel the default interaction
            event.setCanceled(true);

            // Report the interaction as consumed
            event.setCancellationResult(InteractionResult.CONSUME);
        }
    }

    @SubscribeEvent
    public static void onBrushSandTick(LivingEntityUseItemEvent.Tick event) {
        // Fires on every tick of any item use. Non-players and the client side return at once.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return; // Server Side Only

        ItemStack item = event.getItem();
        if (!item.m_150930_(Items.f_271356_)) return; // Only Checks Brush

        Level level = player.m_9236_();

        // 5-Block Raycast
        Vec3 eyePosition = player.m_146892_();
        Vec3 viewVector = player.m_20252_(1.0F);
        // The ray stops at the first block outline and ignores fluids. The block it finds is
        // whatever the player looks at this tick, not necessarily the block first clicked.
        Vec3 endPosition = eyePosition.m_82520_(viewVector.f_82479_ * 5.0, viewVector.f_82480_ * 5.0, viewVector.f_82481_ * 5.0);

        ClipContext context = new ClipContext(eyePosition, endPosition, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player);
        BlockHitResult hitResult = level.m_45547_(context);

        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = hitResult.m_82425_();
            BlockState state = level.m_8055_(pos);

            if (state.m_60713_(Blocks.f_49992_)) {
                // Ticks the brush has been in use
                int ticksUsed = item.m_41779_() - event.getDuration();

                // Check after 40 Ticks (2 Seconds)
                if (ticksUsed >= 40) {
                    // ticksUsed is the full use duration minus the ticks left. It first reaches 40
                    // after two seconds of use, and the harvest happens on that tick.
                    level.m_5594_(null, pos, SoundEvents.f_271452_, SoundSource.BLOCKS, 1.0F, 1.0F);

                    if (level.f_46441_.m_188501_() < 0.35f) {
                        // 35% Chance - Silica Rich Sand
                        ItemStack silicaSand = new ItemStack(ModItems.SILICA_RICH_SAND.get(), 1);
                        ItemEntity itemEntity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, silicaSand);
                        level.m_7967_(itemEntity);
                        // Passing false suppresses the block's own drops, so only the spawned item
                        // appears, centred one block above the broken position.
                        level.m_46961_(pos, false);
                    } else {
                        // 65% - the block drops normally
                        level.m_46961_(pos, true);
                    }

                    // Costs one durability. If the stack breaks, the callback hands the player's
                    // active hand to m_21190_. The block is already gone before m_5810_ is called.
                    item.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
                    player.m_5810_();
                }
            }
        }
    }
}
