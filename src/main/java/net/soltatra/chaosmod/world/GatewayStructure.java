/*
 * Checks a 5x5 vertical layout standing on a terminal block: border cells must be frame blocks,
 * and inner cells must pass `m_60795_` or be portal blocks.
 */
package net.soltatra.chaosmod.world;

import net.soltatra.chaosmod.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** 5x5 gateway layout: a frame border with the terminal at the bottom centre. */
public final class GatewayStructure {
    private GatewayStructure() {
    }

    public static boolean frame(int x, int y) {
        return y == 0 || y == 4 || Math.abs(x) == 2;
    }

    public static boolean accepts(int x, int y, BlockState state) {
        // The terminal position (0,0) is tested before the frame rule, so the bottom-centre cell
        // needs the terminal and not a frame.
        return x == 0 && y == 0 ? state.m_60713_(ModBlocks.GATEWAY_TERMINAL.get())
                : frame(x, y) ? state.m_60713_(ModBlocks.GATEWAY_FRAME.get())
                : state.m_60795_() || state.m_60713_(ModBlocks.GATEWAY_PORTAL.get());
    }

    public static boolean validate(Level level, BlockPos terminal, Direction facing) {
        Direction right = facing.m_122427_();
        for (int x = -2; x <= 2; x++) for (int y = 0; y <= 4; y++) {
            // x runs along `facing.m_122427_()` from the terminal, and y goes up. Any of the 25
            // positions being unloaded or wrong fails the whole check.
            BlockPos pos = terminal.m_5484_(right, x).m_6630_(y);
            if (!level.m_46805_(pos) || !accepts(x, y, level.m_8055_(pos))) return false;
        }
        return true;
    }
}
