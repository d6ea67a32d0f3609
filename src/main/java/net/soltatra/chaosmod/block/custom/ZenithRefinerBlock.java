/*
 * A directional refiner block, 12 of 16 units high, backed by a ZenithRefinerEntity. Breaking it
 * drops one ZENITH_REFINER item that carries the entity's saved data and its energy as a long.
 * Placing that item writes the energy back, or falls back to the item's energy capability. Using
 * the block opens the entity's screen unless the configurator is held. Replacing it with another
 * block runs the entity's drops, ticking happens only on the server, and the comparator output
 * comes from MachineControl.comparator.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.ZenithRefinerEntity;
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

public class ZenithRefinerBlock extends BaseEntityBlock {
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);
    /**
     * Set only at placement; this class has no rotation or mirror override for it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;


    public ZenithRefinerBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }


    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public boolean m_222958_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
        return true;
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // FACING comes from the placement context's direction after m_122424_.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        // The loot context may carry the block entity. If it is not a ZenithRefinerEntity, the
        // parent's loot handling is used.
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if(blockEntity instanceof ZenithRefinerEntity zenithRefinerBE) {
            ItemStack itemStack = new ItemStack(ModItems.ZENITH_REFINER.get());

            // Keep the machine data on the dropped item, without inventory and progress
            CompoundTag blockEntityTag = zenithRefinerBE.m_187482_();
            // The saved tag is edited before it is attached: for example, a refiner halfway
            // through a recipe drops an item whose progress reads 0.
            blockEntityTag.m_128473_("inventory");
            blockEntityTag.m_128405_("zenith_refiner.progress", 0);
            // BlockEntityTag is the key that block items apply back onto the block entity when
            // placed.
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            CompoundTag energyData = new CompoundTag();
            // Energy is kept as a long in its own compound so that m_6402_ can restore values
            // above Integer.MAX_VALUE, which the int-based capability read could not carry.
            energyData.m_128356_("energy", zenithRefinerBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);

            return Collections.singletonList(itemStack);
        }

        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The parent runs first, and only then is the entity at pos fetched, so the energy goes to
        // the entity that has just been placed.
        super.m_6402_(level, pos, state, placer, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof ZenithRefinerEntity zenithBE) {
            // The long in energyData is used first; for example, 5000000000 comes back exactly.
            // Without it, the item's Forge energy capability, if present, supplies an int. With
            // neither, the entity keeps its own starting energy.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energyData = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energyData.m_128454_("energy");
                zenithBE.setEnergyFromItem(realEnergy);
            } else {
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energy ->
                        zenithBE.setEnergyFromItem(energy.getEnergyStored())
                );
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Drops run only when the block itself changes, not when only the state changes.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof ZenithRefinerEntity) {
                ((ZenithRefinerEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {

        ItemStack heldItem = pPlayer.m_21120_(pHand);
        // Compares against the registered CONFIGURATOR instance. PASS leaves the interaction to
        // other handlers, so this block neither rotates nor opens its screen.
        if(heldItem.m_41720_() == ModItems.CONFIGURATOR.get()) {
            return InteractionResult.PASS;
        }

        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof ZenithRefinerEntity) {
                // Reached only where m_5776_ is false, the side that has ServerPlayer instances.
                // pPos travels with the screen request.
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (ZenithRefinerEntity)entity, pPos);
            }
        }

        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new ZenithRefinerEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker is returned on the client, so tick runs only on the server, and there only for
        // the ZENITH_REFINER_BE type.
        if (pLevel.m_5776_()) {
            return null;
        }
        return m_152132_(pBlockEntityType, ModBlockEntities.ZENITH_REFINER_BE.get(),
                (level, pos, state, be) -> be.tick(level, pos, state));
    }

    @Override
    public boolean m_7278_(BlockState s) {
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p) {
        // The block entity at p, possibly null, is passed straight to MachineControl.comparator.
        return MachineControl.comparator(l.m_7702_(p));
    }
}
