/*
 * Makes the void coal generator a breakable machine whose energy survives as an item. On removal
 * m_6810_ spills the contents through the entity's drops(). m_49635_ then builds the item with the
 * entity's saved data and a separate long energy value, and m_6402_ restores that energy when the
 * item is placed again. Use opens the menu on the server, the entity ticks only on the server, and
 * comparators read MachineControl.comparator.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.VoidCoalGeneratorEntity;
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
 * The void coal generator block, after the basic coal generator: one FACING property, the dropped
 * item (ModItems.VOID_COAL_GENERATOR) keeps the entity data and the stored energy as a long, use
 * opens the menu, and the entity ticks on the server only.
 */
public class VoidCoalGeneratorBlock extends BaseEntityBlock
{
    /**
     * This is the only state property, so states of this block differ only in direction. m_6810_
     * compares blocks, not states, so turning the block keeps its contents.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public VoidCoalGeneratorBlock(BlockBehaviour.Properties pProperties)
    {
        super(pProperties);
        // The default state faces NORTH; FACING is declared in m_7926_.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        // A property must be registered in the state definition before any state can carry it, so
        // without this the constructor and m_5573_ would fail.
        builder.m_61104_(FACING);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams)
    {
        // The entity comes from the loot context. If it is missing or of another type, the normal
        // loot drops apply instead.
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof VoidCoalGeneratorEntity voidCoalBE)
        {
            ItemStack itemStack = new ItemStack(ModItems.VOID_COAL_GENERATOR.get());

            // The saved data goes under BlockEntityTag, which the block item loads back into the
            // new entity on placement, so whatever the entity saves follows the item.
            CompoundTag blockEntityTag = voidCoalBE.m_187482_();
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            // Energy also as a long under "energyData"; the capability fallback only reads an int.
            CompoundTag energyData = new CompoundTag();
            energyData.m_128356_("energy", voidCoalBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);
            return Collections.singletonList(itemStack);
        }
        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack)
    {
        super.m_6402_(level, pos, state, placer, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof VoidCoalGeneratorEntity voidBE)
        {
            // m_41782_ guards m_41783_, which is null on a stack with no tag. A stored
            // 3,000,000,000 exceeds the int limit of 2,147,483,647, so only this long path keeps
            // it whole.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData"))
            {
                long realEnergy = stack.m_41783_().m_128469_("energyData").m_128454_("energy");
                voidBE.setEnergyFromItem(realEnergy);
            }
            else
            {
                // This fallback is for stacks without energyData and reads the item's energy
                // capability as an int. A stack without that capability sets nothing.
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy ->
                        voidBE.setEnergyFromItem(itemEnergy.getEnergyStored()));
            }
        }
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context)
    {
        // The block faces opposite to where the placer looks: a player looking north places a
        // generator that faces south, toward them.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState pState)
    {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving)
    {
        // Contents are ejected only when the block itself changes.
        if (pState.m_60734_() != pNewState.m_60734_())
        {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof VoidCoalGeneratorEntity voidBE)
            {
                // drops() runs before super.m_6810_, which removes the block entity, so the entity
                // can no longer be reached after that call.
                voidBE.drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
            InteractionHand pHand, BlockHitResult pHit)
    {
        if (!pLevel.m_5776_())
        {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof VoidCoalGeneratorEntity voidBE)
            {
                // NetworkHooks.openScreen sends pPos along, so the client-side menu can find the
                // same entity.
                NetworkHooks.openScreen((ServerPlayer) pPlayer, voidBE, pPos);
            }
        }
        // m_19078_ gives SUCCESS on the client and CONSUME on the server, so the click is handled
        // once and goes no further.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState)
    {
        return new VoidCoalGeneratorEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState,
            BlockEntityType<T> pBlockEntityType)
    {
        if (pLevel.m_5776_())
        {
            return null;
        }
        // Client levels never reach this line. m_152132_ returns the ticker only for
        // VOID_COAL_GENERATOR_BE and null for any other type.
        return m_152132_(pBlockEntityType, ModBlockEntities.VOID_COAL_GENERATOR_BE.get(),
                (level, pos, state, blockEntity) -> blockEntity.tick(level, pos, state));
    }

    @Override
    public boolean m_7278_(BlockState state)
    {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos)
    {
        // m_7278_ returning true makes comparators query this method; the strength is whatever
        // MachineControl.comparator derives from the entity at pos.
        return MachineControl.comparator(level.m_7702_(pos));
    }
}
