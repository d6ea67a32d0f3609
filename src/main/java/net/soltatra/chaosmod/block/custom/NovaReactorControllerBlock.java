/*
 * Defines the reactor controller, a horizontally facing block whose NovaReactorControllerEntity
 * runs the reactor. On the server a use forces a structure check and opens the menu only when the
 * reactor is assembled; otherwise it sends a chat message. Breaking it drops one controller item
 * that carries the entity's saved tag without its inventory, plus the stored energy as a long
 * under energyData. Placing that item reads the energy back, and falls back to the stack's Forge
 * energy capability when no energyData is present. Ticking is server-only and the comparator
 * signal comes from MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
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

public class NovaReactorControllerBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public NovaReactorControllerBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(NovaReactorControllerBlock.FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // FACING becomes the opposite of the context's m_8125_ direction, and every other property
        // keeps its default.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState pState, Rotation pRotation) {
        return pState.m_61124_(FACING, pRotation.m_55954_(pState.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState pState, Mirror pMirror) {
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The loot context supplies the block entity. If it is missing or of another type, the
        // default loot from super is used instead.
        BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
        if (be instanceof NovaReactorControllerEntity novaBE) {
            ItemStack itemStack = new ItemStack(ModBlocks.NOVA_REACTOR_CONTROLLER.get());
            // The inventory entry is stripped from the saved tag, so the dropped item never
            // carries stored items.
            CompoundTag blockEntityTag = novaBE.m_187482_();
            blockEntityTag.m_128473_("inventory");
            // Under BlockEntityTag the data is loaded by vanilla block items into the new block
            // entity when the item is placed.
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
            CompoundTag energyData = new CompoundTag();
            // Energy is saved as a long so that amounts above the int range survive; for example,
            // 3,000,000,000 fits here but not in the int-based Forge energy capability.
            energyData.m_128356_("energy", novaBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);
            // This single item replaces the loot table result completely whenever a controller
            // entity is present.
            return Collections.singletonList(itemStack);
        }
        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The base placement logic runs first, and the energy is restored onto the block entity
        // afterwards.
        super.m_6402_(level, pos, state, placer, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof NovaReactorControllerEntity novaBE) {
            // energyData takes priority and restores the exact long amount that m_49635_ wrote.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energyData = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energyData.m_128454_("energy");
                novaBE.setEnergyFromItem(realEnergy);
            } else {
                // Fallback for stacks without energyData: the value comes from the item's
                // capability, is limited to the int range, and nothing happens if the capability
                // is absent.
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
                    int energyAmount = itemEnergy.getEnergyStored();
                    novaBE.setEnergyFromItem(energyAmount);
                });
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // drops() runs only when the block actually changes, and before super removes the block
        // entity.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof NovaReactorControllerEntity) {
                ((NovaReactorControllerEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof NovaReactorControllerEntity novaBE) {
                // The structure is re-checked just before isAssembled is read, so the decision
                // reflects the current layout.
                novaBE.forceStructureCheck();
                if (novaBE.isAssembled()) {

                    NetworkHooks.openScreen(((ServerPlayer) pPlayer), (NovaReactorControllerEntity)entity, pPos);
                } else {
                    pPlayer.m_213846_(Component.m_237113_("§c[Reactor] incomplete or incorrect structure"));
                }
            } else {
                // Unlike the gateway terminal, a missing or wrong block entity here throws instead
                // of sending a chat message.
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }

        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new NovaReactorControllerEntity(blockPos, blockState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returning null on the client keeps ticking on the server only.
        if (pLevel.m_5776_()) return null;
        // The tick lambda is returned only when the requested type matches NOVA_CONTROLLER_BE.
        return m_152132_(pBlockEntityType, ModBlockEntities.NOVA_CONTROLLER_BE.get(),
                (world, pos, state, be) -> be.tick(world, pos, state));
    }

    @Override
    public boolean m_7278_(BlockState pState) { return true; }

    @Override
    public int m_6782_(BlockState pBlockState, Level pLevel, BlockPos pPos) {
        // The block entity at pPos, which may be absent, is passed to MachineControl to produce
        // the comparator value.
        return MachineControl.comparator(pLevel.m_7702_(pPos));
    }
}
