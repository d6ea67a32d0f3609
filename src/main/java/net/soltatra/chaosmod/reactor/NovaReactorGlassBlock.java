/*
 * A glass block whose constructor fixes its properties: strength values 5 and 30, a sound type,
 * and three per-position predicates that always answer false. Its overrides return constants for
 * four queries whatever the state or position. The side check in m_6104_ passes for any neighbour
 * that matches this block.
 */
package net.soltatra.chaosmod.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NovaReactorGlassBlock extends GlassBlock {
    public NovaReactorGlassBlock() {
        // The three lambdas ignore state, world and position, so no placement can change their
        // answer.
        super(Properties.m_284310_().m_60913_(5, 30).m_60918_(SoundType.f_56744_).m_60955_()
                .m_60971_((state, world, pos) -> false).m_60960_((state, world, pos) -> false).m_60924_((state, world, pos) -> false));
    }

    @Override public int m_7753_(BlockState state, BlockGetter world, BlockPos pos) { return 0; }
    @Override public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) { return true; }
    @Override public float m_7749_(BlockState state, BlockGetter world, BlockPos pos) { return 1.0F; }
    @Override public VoxelShape m_5909_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext ctx) { return Shapes.m_83040_(); }
    @Override public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) {
        return adjacent.m_60713_(this) || super.m_6104_(state, adjacent, side);
    }
}
