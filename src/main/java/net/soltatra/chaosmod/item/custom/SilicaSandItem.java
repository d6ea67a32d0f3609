/*
 * When the block next to the clicked face can be replaced, places a block there, uses up one item
 * on the server only, and plays a place sound on both sides. Any other click falls through to the
 * default Item behavior.
 */
package net.soltatra.chaosmod.item.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class SilicaSandItem extends Item {
    public SilicaSandItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext pContext) {
        Level level = pContext.m_43725_();
        // The target is the neighbour of the clicked block in the direction of the clicked face,
        // not the clicked block itself.
        BlockPos placePos = pContext.m_8083_().m_121945_(pContext.m_43719_());

        // Only place where the block next to the clicked face can be replaced
        if (level.m_8055_(placePos).m_247087_()) {
            // Only the server changes the world and the stack, and the client just plays the
            // sound. This keeps the item from being taken twice.
            if (!level.m_5776_()) {
                // Replace block with Sand
                level.m_46597_(placePos, Blocks.f_49992_.m_49966_());

                // Consume the item
                pContext.m_43722_().m_41774_(1);
            }

            // Play place sound
            level.m_5594_(pContext.m_43723_(), placePos, SoundEvents.f_12334_, SoundSource.BLOCKS, 1.0F, 1.0F);

            return InteractionResult.m_19078_(level.m_5776_());
        }

        return super.m_6225_(pContext);
    }
}
