/*
 * Carries a void refiner through breaking and placing. The loot method turns the entity's saved
 * data and its long energy into one refiner item, and placement feeds that energy back into the
 * fresh entity, trying the long value before the item's energy capability. Removal empties the
 * inventory while the entity is still present. Using the block opens the menu on the server, and
 * MachineControl supplies the comparator level.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.VoidRefinerEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * The void refiner block, after the other refiner blocks: FACING set on placement, the dropped
 * item keeps the machine data (without inventory, progress reset) and the stored energy as a long,
 * use opens the menu unless a configurator is held, and the entity ticks on the server only.
 */
public class VoidRefinerBlock extends BaseEntityBlock
{
    /**
     * FACING is the sole state property, so the block has one state per direction.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public VoidRefinerBlock(BlockBehaviour.Properties pProperties)
    {
        super(pProperties);
        // Until placement chooses a direction, states start facing NORTH.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext)
    {
        // The context's direction is reversed with m_122424_, so the front faces back toward the
        // placer.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder)
    {
        // FACING must be declared here; otherwise setting it in the constructor or at placement
        // would fail.
        pBuilder.m_61104_(FACING);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams)
    {
        // If no entity is present, or the entity is not a void refiner, the default drops from the
        // superclass are used.
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof VoidRefinerEntity refinerBE)
        {
            ItemStack itemStack = new ItemStack(ModItems.VOID_REFINER.get());

            // Machine data without the inventory (m_6810_ already spilled it) and with progress
            // restarted at 0; the key matches the one the entity writes.
            CompoundTag blockEntityTag = refinerBE.m_187482_();
            blockEntityTag.m_128473_("inventory");
            blockEntityTag.m_128405_("void_refiner.progress", 0);
            // Under BlockEntityTag, vanilla placement copies this data into the placed refiner's
            // entity.
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            // Energy as a long; the capability fallback on placement only passes an int.
            CompoundTag energyData = new CompoundTag();
            energyData.m_128356_("energy", refinerBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);
            // Exactly one refiner stack is dropped, in place of any loot table result.
            return Collections.singletonList(itemStack);
        }
        // This path is taken only when the refiner entity is missing.
        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack)
    {
        super.m_6402_(level, pos, state, placer, stack);

        // Placement has already happened, so the new entity can be read here.
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof VoidRefinerEntity refinerBE)
        {
            // "energyData" wins over the capability; with neither, the energy is left as it is.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData"))
            {
                // If the energy key is missing, it reads as 0, and that 0 is what gets applied.
                long realEnergy = stack.m_41783_().m_128469_("energyData").m_128454_("energy");
                refinerBE.setEnergyFromItem(realEnergy);
            }
            else
            {
                // This path handles stacks with no energyData. The capability reports an int, so
                // it can carry at most Integer.MAX_VALUE.
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy ->
                        refinerBE.setEnergyFromItem(itemEnergy.getEnergyStored()));
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving)
    {
        // Items are ejected only when the block changes, not on a FACING-only state update.
        if (pState.m_60734_() != pNewState.m_60734_())
        {
            // The entity is fetched before the super call, since that call removes the block
            // entity when the block changes.
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof VoidRefinerEntity refinerBE)
            {
                refinerBE.drops();
            }
        }
        // The base removal always runs, both after a spill and on same-block state changes.
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
            InteractionHand pHand, BlockHitResult pHit)
    {
        // A held configurator gets PASS, so the item handles the click and no screen opens.
        if (pPlayer.m_21120_(pHand).m_41720_() == ModItems.CONFIGURATOR.get())
        {
            return InteractionResult.PASS;
        }
        // Only the server opens the screen; the client just reports the outcome below.
        if (!pLevel.m_5776_())
        {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof VoidRefinerEntity refinerBE)
            {
                // Players on the server side are ServerPlayer instances, so the cast holds.
                NetworkHooks.openScreen((ServerPlayer) pPlayer, refinerBE, pPos);
            }
        }
        // Returns success on the client and consume on the server.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public RenderShape m_7514_(BlockState pState)
    {
        // Without MODEL the block would be invisible, which is the BaseEntityBlock default.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState)
    {
        return new VoidRefinerEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState,
            BlockEntityType<T> pBlockEntityType)
    {
        // Returning null on the client means tick never runs there.
        if (pLevel.m_5776_())
        {
            return null;
        }
        // The helper yields null for any other block entity type, so the lambda only ever receives
        // a void refiner entity.
        return m_152132_(pBlockEntityType, ModBlockEntities.VOID_REFINER_BE.get(),
                (level, pos, state, blockEntity) -> blockEntity.tick(level, pos, state));
    }

    @Override
    public boolean m_7278_(BlockState state)
    {
        // Makes the block answer comparator reads.
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos)
    {
        // The comparator level is computed by MachineControl from whatever entity sits at pos,
        // which may be null.
        return MachineControl.comparator(level.m_7702_(pos));
    }
}
