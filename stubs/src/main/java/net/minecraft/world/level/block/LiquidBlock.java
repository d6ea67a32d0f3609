// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The block form of a fluid: LEVEL 0 is the source, 1..7 flowing, 8..15 falling. */
public class LiquidBlock extends Block
{
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;
    public static final IntegerProperty f_54688_ = LEVEL;

    private final Supplier<? extends FlowingFluid> supplier;

    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties)
    {
        super(properties);
        this.supplier = fluid;
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LEVEL); }

    public FlowingFluid getFluid() { return supplier.get(); }

    @Override
    public FluidState m_5888_(BlockState state)
    {
        int level = state.getValue(LEVEL);
        // Levels 8 to 15 give falling amount 1 here; Minecraft gives falling amount 8 for all of
        // them.
        return level == 0 ? getFluid().m_76068_(false) : getFluid().m_75953_(8 - Math.min(7, level), level >= 8);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) { return Collections.emptyList(); }
}
