/*
 * On the server, using the item picks random positions around the player and turns one to three
 * blocks that match either of two block tags into ModBlocks.ANTIMATTER_BLOCK. It plays sound and
 * particles at the player and at each converted block. Only a use that converts at least one block
 * uses up an item and starts the cooldown. A use that finds nothing only sends a failure message.
 */
package net.soltatra.chaosmod.item.custom;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.soltatra.chaosmod.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class AntimatterItem extends Item {
    public AntimatterItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The ServerLevel cast on the next line relies on this guard admitting only server levels.
        if (!level.m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) level;
            RandomSource random = level.m_213780_();

            // Sound & particle visual
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.5F);
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    40, 0.5, 0.5, 0.5, 0.1);

            int maxTransform = random.m_188503_(3) + 1; // 1–3 блока
            int transformed = 0;
            int attempts = 0;
            // The Y comment shows how the bound works (70 gives -60 to 9). By the same rule,
            // radius 160 gives dx and dz from -160 to 159, a square 320 blocks wide around the
            // player.
            int radius = 160;

            // The 1000-attempt cap ends the search when matching blocks are rare, so a use can
            // convert fewer than maxTransform blocks, or none.
            while (transformed < maxTransform && attempts < 1000) {
                attempts++;
                int dx = random.m_188503_(radius * 2) - radius;
                int dz = random.m_188503_(radius * 2) - radius;
                int dy = random.m_188503_(70) - 60; // смещение по Y от -60 до 9

                BlockPos pos = player.m_20183_().m_7918_(dx, dy, dz);
                BlockState state = level.m_8055_(pos);

                boolean targetable = state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144267_);

                if (targetable) {
                    level.m_46597_(pos, ModBlocks.ANTIMATTER_BLOCK.get().m_49966_());
                    transformed++;

                    // This is sent once per converted block, so one use can show it up to three
                    // times.
                    player.m_213846_(Component.m_237113_("§dAntimatter disturbance detected"));

                    // Дополнительный звук и частицы на каждом блоке
                    level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.5F, 0.5F);
                    serverLevel.m_8767_(ParticleTypes.f_123771_,
                            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                            15, 0.2, 0.2, 0.2, 0.05);
                }
            }

            // With zero conversions the stack stays as it is and no cooldown is set, so the player
            // can try again at once.
            if (transformed > 0) {
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1); // уменьшаем предмет только если НЕ креативный режим
                }
                // The base of 100 ticks goes through AugmentData.cooldown, which decides the
                // duration actually applied.
                player.m_36335_().m_41524_(this, AugmentData.cooldown(player, 100));
                return InteractionResultHolder.m_19090_(stack);
            } else {
                player.m_213846_(Component.m_237113_("§cThe pulse failed to stabilize..."));
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
