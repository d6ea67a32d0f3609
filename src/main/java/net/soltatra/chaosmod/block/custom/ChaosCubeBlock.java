/*
 * Runs a directional block whose ChaosCubeEntity keeps its energy when the block is broken and
 * placed again. The drop method builds one chaos-cube item that holds the entity's saved data
 * under "BlockEntityTag" and its energy as a long under "energyData". The placement method reads
 * that long back into the new entity, or uses the item's Forge energy capability when the tag is
 * absent. Using the block on the server opens the entity's screen. Ticking happens only on the
 * server, through the entity's tick method, and comparator output is left to MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ChaosCubeEntity;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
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
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ChaosCubeBlock extends BaseEntityBlock {
    /**
     * FACING is the only property registered on this block; the constructor defaults it to NORTH
     * and placement overrides it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Full 16×16×16 box in sixteenth-of-a-block units, returned as the shape for every state and
     * position.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 16, 16);

    public ChaosCubeBlock(Properties pProperties) {
        super(pProperties);
        // Sets NORTH as the default so a state built without a placement context still has a
        // facing value.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Only FACING differs from the default state; it is the placement context's direction passed
     * through m_122424_.
     */
    public BlockState m_5573_(BlockPlaceContext pContext) {
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    /**
     * FACING must be added here, or the m_61124_ calls on it in the constructor and in placement
     * would refer to a property this block's states lack.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(new Property[]{FACING});
    }

    /**
     * These boolean overrides return fixed answers that ignore state, level and position.
     */
    public boolean m_7923_(BlockState pState) {
        return true;
    }

    public boolean m_222958_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return false;
    }

    public boolean m_7420_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return true;
    }

    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    /**
     * Only when the loot parameters carry a ChaosCubeEntity are the inherited drops replaced, and
     * then by exactly one item, so any other drops are not added alongside it.
     */
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof ChaosCubeEntity chaosBE) {
            ItemStack itemStack = new ItemStack((ItemLike)
                    ModItems.CHAOS_CUBE.get());

            // The entity's full saved data goes under "BlockEntityTag" on the item, so its fields
            // can be restored when the item is placed.
            CompoundTag blockEntityTag = chaosBE.m_187482_();
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            // Energy is also written as a long so placement can restore amounts above 2147483647,
            // which the int returned by getEnergyStored in the fallback branch cannot hold.
            CompoundTag energyData = new CompoundTag();
            energyData.m_128356_("energy", chaosBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);

            return Collections.singletonList(itemStack);
        }
        // When the block entity is missing or of another type, the drop list comes from the
        // superclass.
        return super.m_49635_(pState, pParams);
    }

    /**
     * Runs after the inherited placement handling, so the block entity already exists at pos by
     * the time the energy is restored.
     */
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity livingEntity, ItemStack stack) {
        super.m_6402_(level, pos, state, livingEntity, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof ChaosCubeEntity chaosBE) {
            // Both checks must pass to use the stored long. A tag-less stack, or a tag without
            // "energyData", goes to the capability branch, and a stack without that capability
            // sets nothing.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energy = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energy.m_128454_("energy");
                chaosBE.setEnergyFromItem(realEnergy);
            } else {
                stack.getCapability(ForgeCapabilities.ENERGY)
                        .ifPresent(itemEnergy -> chaosBE.setEnergyFromItem(itemEnergy.getEnergyStored()));
            }
        }
    }

    /**
     * The entity's drops run only when the block itself changes, not on a state change such as a
     * new FACING. They run before the inherited removal logic.
     */
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof ChaosCubeEntity) {
                ((ChaosCubeEntity) blockEntity).drops();
            }
        }

        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    /**
     * On the server, the cast to ServerPlayer rests on the non-client branch. A missing or foreign
     * entity at pos throws rather than being ignored. The final result comes from m_19078_ with
     * the client flag, so both sides return from the same line.
     */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        if (!level.m_5776_()) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof ChaosCubeEntity) {
                ChaosCubeEntity cubeEntity = (ChaosCubeEntity)entity;
                NetworkHooks.openScreen((ServerPlayer) player, cubeEntity, pos);
            } else {
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    public boolean m_180643_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return false;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // Each placed block gets a new ChaosCubeEntity.
        return new ChaosCubeEntity(pPos, pState);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The client gets no ticker at all, so ticking happens only on the server.
        if (pLevel.m_5776_()) {
            return null;
        } else {
            // m_152132_ yields the lambda only when the requested type matches CHAOS_CUBE_BE; the
            // parameter named enderChest is the cube entity, and the lambda forwards to its tick.
            return m_152132_(pBlockEntityType, ModBlockEntities.CHAOS_CUBE_BE.get(), (level, pos, state, enderChest) -> {
                enderChest.tick(level, pos, state);
            });
        }
    }

    public boolean m_7278_(BlockState pState) {
        return true;
    }

    public int m_6782_(BlockState blockState, Level world, BlockPos pos) {
        // The entity at pos is passed on unchecked; MachineControl.comparator decides the signal
        // strength for any entity type.
        return MachineControl.comparator(world.m_7702_(pos));
    }

}
