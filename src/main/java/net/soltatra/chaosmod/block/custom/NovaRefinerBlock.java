/*
 * Runs a directional machine block whose state and behaviour are held by a NovaRefinerEntity. When
 * broken, it drops a single refiner item that carries the block entity's saved tag (with its
 * inventory removed and progress set to zero) and a separate "energyData" compound. When that item
 * is placed again, m_6402_ reads the compound back into the new block entity, or falls back to the
 * item's Forge energy capability. Using the block opens the entity's screen on the server unless
 * the player holds the configurator. Ticking runs only on the server, and comparator output comes
 * from MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.NovaRefinerEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class NovaRefinerBlock extends BaseEntityBlock {
    /**
     * Returned by m_5940_ for every state, so the outline is the same whichever way FACING points.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public NovaRefinerBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public boolean m_7420_(BlockState pState, BlockGetter pLevel, BlockPos pPos) { return true; }

    @Override
    public boolean m_222958_(BlockState p_222958_, BlockGetter p_222959_, BlockPos p_222960_) { return false; }

    @Override
    public boolean m_7923_(BlockState pState) { return true; }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) { return SHAPE; }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // FACING is the only property this block adds, and it is derived here from the placement
        // context's direction.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) { return RenderShape.MODEL; }

    @Override
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        // Only a NovaRefinerEntity in the loot parameters leads to the custom drop; any other case
        // uses the inherited loot.
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof NovaRefinerEntity novaRefinerBE) {
            ItemStack itemStack = new ItemStack(ModItems.NOVA_REFINER.get());
            CompoundTag blockEntityTag = novaRefinerBE.m_187482_();
            // Stripping "inventory" means the dropped item carries no stored items, and the
            // progress key is zeroed so no partial progress travels with the item.
            blockEntityTag.m_128473_("inventory");
            blockEntityTag.m_128405_("nova_refiner.progress", 0);
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
            // Energy is kept as a long outside BlockEntityTag, under "energyData"; m_6402_ looks
            // up exactly this key and sub-key when the item is placed again.
            CompoundTag energyData = new CompoundTag();
            energyData.m_128356_("energy", novaRefinerBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);
            // The result is exactly one stack, so nothing from the block's regular loot is added
            // alongside it.
            return Collections.singletonList(itemStack);
        }
        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer, ItemStack pStack) {
        // The inherited placement logic runs first; only after that is the block entity fetched,
        // and its energy is then restored.
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);

        BlockEntity entity = pLevel.m_7702_(pPos);
        if (entity instanceof NovaRefinerEntity novaBE) {
            // The exact long value from "energyData" takes priority. Without that tag, the item's
            // energy capability is used, and it reports an int. If neither exists, the block
            // entity keeps whatever energy it was created with.
            if(pStack.m_41782_() && pStack.m_41783_().m_128441_("energyData")) {
                long realEnergy = pStack.m_41783_().m_128469_("energyData").m_128454_("energy");
                novaBE.setEnergyFromItem(realEnergy);
            }
            else {
                pStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energy -> {
                    novaBE.setEnergyFromItem(energy.getEnergyStored());
                });

            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // drops() runs only when the block itself changes. A change of FACING on the same block
        // keeps the entity and its contents.
        if(pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if(blockEntity instanceof NovaRefinerEntity) {
                ((NovaRefinerEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
                                 InteractionHand pHand, BlockHitResult pHit) {

        // Returning PASS while the configurator is held skips the screen, so that item's own
        // interaction can go ahead.
        if (pPlayer.m_21120_(pHand).m_41720_() == ModItems.CONFIGURATOR.get()) {
            return InteractionResult.PASS;
        }

        // The screen is opened only on the logical server. The cast assumes a server-side player
        // is always a ServerPlayer.
        if(!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof NovaRefinerEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (NovaRefinerEntity)entity, pPos);
            }
        }

        // Both sides return a result, which varies with whether the level is client-side.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new NovaRefinerEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Clients get no ticker. On the server, the helper gives a ticker only when the requested
        // type is NOVA_REFINER_BE, and that ticker forwards each tick to the entity's tick method.
        if(pLevel.m_5776_()) {
            return null;
        }

        return m_152132_(pBlockEntityType, ModBlockEntities.NOVA_REFINER_BE.get(),
                (level, pos, state, t) -> (t).tick(level, pos, state)
        );
    }

    @Override
    public boolean m_7278_(BlockState pState) {
        return true;
    }

    @Override
    public int m_6782_(BlockState pState, Level pLevel, BlockPos pPos) {
        // The comparator level comes from MachineControl, computed from whatever block entity sits
        // at this position.
        return MachineControl.comparator(pLevel.m_7702_(pPos));
    }
}
