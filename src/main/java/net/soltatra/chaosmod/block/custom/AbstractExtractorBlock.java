/*
 * Base block for extractor machines: a block with a facing property whose block entity keeps its
 * saved data and energy across breaking and placing. Dropping builds a stack from getDropStack and
 * writes the entity's saved tag and its long energy value into it; placement restores both, taking
 * energy from the item's energy capability when no energy tag exists. Using the block opens the
 * extractor's menu on the server unless the configurator is held, ticks are forwarded to the
 * entity only on the server, and comparator output comes from MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractExtractorBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public AbstractExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Tags are added to the stack this returns, so subclasses should create a new stack each call.
     */
    protected abstract ItemStack getDropStack();

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is taken from the placement context when the block is placed.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering FACING here is what lets the constructor give it a default of NORTH.
        builder.m_61104_(new Property[]{FACING});
    }

    @Override
    public List<ItemStack> m_49635_(@NotNull BlockState state, LootParams.Builder params) {
        // Any other block entity type, or none, falls back to the regular loot drops.
        BlockEntity blockEntity = params.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof AbstractExtractorEntity machineBlockEntity) {
            ItemStack stack = getDropStack();
            CompoundTag blockEntityTag = machineBlockEntity.m_187482_();
            stack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
            CompoundTag energyData = new CompoundTag();
            // The long energy value goes into a separate tag so placement can restore it without
            // going through the item capability.
            energyData.m_128356_("energy", machineBlockEntity.getLongEnergyStored());
            stack.m_41784_().m_128365_("energyData", energyData);
            return Collections.singletonList(stack);
        }
        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity entity, @NotNull ItemStack stack) {
        // The parent runs first, so the block entity exists before saved data is loaded into it.
        super.m_6402_(level, pos, state, entity, stack);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof AbstractExtractorEntity machineBlockEntity) {
            if (stack.m_41782_() && stack.m_41783_().m_128441_("BlockEntityTag")) {
                CompoundTag blockEntityTag = stack.m_41783_().m_128469_("BlockEntityTag");
                machineBlockEntity.m_142466_(blockEntityTag);
            }
            // The energy tag takes priority; otherwise the stack's energy capability, if present,
            // supplies the value.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energyData = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energyData.m_128454_("energy");
                machineBlockEntity.setEnergyFromItem(realEnergy);
            } else {
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyStorage ->
                        machineBlockEntity.setEnergyFromItem(energyStorage.getEnergyStored())
                );
            }
            // Marking the entity changed makes sure the restored data is saved with the level.
            machineBlockEntity.m_6596_();
        }
    }

    @Override
    public void m_6810_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState newState, boolean isMoving) {
        // Removal does only what the parent does; no extra drop step runs here.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @NotNull
    @Override
    public InteractionResult m_6227_(@NotNull BlockState state, Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // Holding the configurator passes the click on so that item handles it.
        if (player.m_21120_(hand).m_41720_() == ModItems.CONFIGURATOR.get()) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            // The menu opens only when the entity is an extractor entity, and only on the server.
            if (blockEntity instanceof AbstractExtractorEntity) {
                NetworkHooks.openScreen((ServerPlayer) player, (MenuProvider) blockEntity, pos);
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @NotNull
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.MODEL;
    }

    public abstract BlockEntity m_142194_(BlockPos pPos, BlockState pState);

    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Clients receive no ticker, so the entity's tick runs server-side only.
        return pLevel.m_5776_() ? null : (world, pos, blockState, t) -> {
            if (t instanceof AbstractExtractorEntity machineEntity) {
                machineEntity.tick(world, pos, blockState);
            }
        };
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState p_60536_, Level p_60537_, BlockPos p_60538_) {
        // The comparator value is computed from the block entity at this position on each query.
        return MachineControl.comparator(p_60537_.m_7702_(p_60538_));
    }
}
