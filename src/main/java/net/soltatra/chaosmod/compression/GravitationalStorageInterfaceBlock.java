package net.soltatra.chaosmod.compression;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The gravitational storage interface: a block whose entity holds one compressed matter stack
 * (the reservoir) and offers it to automation. The entity ticks on the server (its in/out rates),
 * use opens its menu, and breaking the block drops the reservoir stack, which carries the stored
 * matter with it.
 */
public class GravitationalStorageInterfaceBlock extends Block implements EntityBlock
{
    public GravitationalStorageInterfaceBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new GravitationalStorageInterfaceEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
    {
        // Only the server counts the rates; the client reads them from the update tag.
        if (level.f_46443_ || type != CompressionContent.INTERFACE_ENTITY.get()) return null;
        return (l, p, s, be) -> ((GravitationalStorageInterfaceEntity) be).tick();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit)
    {
        if (!level.f_46443_ && player instanceof ServerPlayer server
                && level.m_7702_(pos) instanceof GravitationalStorageInterfaceEntity storage)
        {
            // The menu's buffer constructor reads the block position written here.
            NetworkHooks.openScreen(server, storage, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving)
    {
        // Only a real replacement spills the reservoir, not a state change of this block.
        if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof GravitationalStorageInterfaceEntity storage)
        {
            ItemStack stack = storage.getReservoirStack();
            if (!stack.m_41619_())
            {
                Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack.m_41777_());
                storage.getReservoir().setStackInSlot(0, ItemStack.f_41583_);
            }
        }
        super.m_6810_(state, level, pos, next, moving);
    }
}
