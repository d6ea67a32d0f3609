/*
 * Base block for battery machines: a block with a facing property and a block entity whose saved
 * data and energy travel with the dropped item. Breaking it builds a stack from getDropStack and
 * writes the entity's saved tag under "BlockEntityTag" and its long energy value under
 * "energyData". Placing the stack reads those tags back, falling back to the stack's energy
 * capability when no energy tag is present. Using the block opens the entity's menu on the server
 * unless the configurator is held. A server-only ticker forwards ticks to the entity, and
 * MachineControl supplies the comparator value.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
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
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBatteryBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public AbstractBatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Tags are written onto the returned stack, so each call should hand back a new stack.
     */
    protected abstract ItemStack getDropStack();

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @NotNull
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @NotNull
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be declared here because the constructor sets it on the default state.
        builder.m_61104_(new Property[]{FACING});
    }

    @NotNull
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Without a battery entity in the loot context, the normal loot path is used instead.
        BlockEntity blockEntity = params.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof AbstractBatteryEntity machineBlockEntity) {
            ItemStack stack = getDropStack();
            CompoundTag blockEntityTag = machineBlockEntity.m_187482_();
            stack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
            CompoundTag energyData = new CompoundTag();
            // Energy is saved as a long in its own tag, and placement reads this value before the
            // item capability's int value.
            energyData.m_128356_("energy", machineBlockEntity.getLongEnergyStored());
            stack.m_41784_().m_128365_("energyData", energyData);
            return Collections.singletonList(stack);
        }
        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity entity, ItemStack stack) {
        // The parent placement runs first, so the entity already exists when its state is
        // overwritten below.
        super.m_6402_(level, pos, state, entity, stack);
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof AbstractBatteryEntity machineBlockEntity) {
            if (stack.m_41782_() && stack.m_41783_().m_128441_("BlockEntityTag")) {
                CompoundTag blockEntityTag = stack.m_41783_().m_128469_("BlockEntityTag");
                machineBlockEntity.m_142466_(blockEntityTag);
            }

            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energyData = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energyData.m_128454_("energy");
                machineBlockEntity.setEnergyFromItem(realEnergy);
            } else {
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyStorage -> {
                    machineBlockEntity.setEnergyFromItem(energyStorage.getEnergyStored());
                });
            }
            // Marks the entity changed so the restored data is saved.
            machineBlockEntity.m_6596_();
        }
    }

    @Override
    public void m_6810_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, BlockState state2, boolean shouldMove) {
        // Contents drop only when the block type changes, so a change that keeps the same block,
        // such as a new facing, keeps the entity's contents.
        if (state.m_60734_() != state2.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof AbstractBatteryEntity machineBlockEntity) {
                machineBlockEntity.drops();
            }
        }
        super.m_6810_(state, level, pos, state2, shouldMove);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Passing lets the configurator's own use logic run instead of opening the menu.
        if (player.m_21120_(hand).m_41720_() == ModItems.CONFIGURATOR.get()) {
            return InteractionResult.PASS;
        }

        // Only the server opens the screen; NetworkHooks then sends it to the player's client.
        if (!level.m_5776_()) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof MenuProvider) {
                NetworkHooks.openScreen((ServerPlayer) player, (MenuProvider) entity, pos);
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    public boolean m_180643_(BlockState state, BlockGetter level, BlockPos pos)
    {
        return false;
    }

    public abstract BlockEntity m_142194_(BlockPos pPos, BlockState pState);

    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Clients get no ticker at all, so all battery logic runs server-side.
        return pLevel.m_5776_() ? null : (world, pos, blockState, t) -> {
            if (t instanceof AbstractBatteryEntity machineEntity) {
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
        // Reads the block entity at this position, so the value follows the machine's live state.
        return MachineControl.comparator(p_60537_.m_7702_(p_60538_));
    }
}
