/*
 * A plain block with no behaviour of its own beyond the Properties given to its constructor.
 */
package net.soltatra.chaosmod.block.custom;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class GatewayFrameBlock extends Block {
    public GatewayFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
