/*
 * Defines a directional generator block that keeps its block entity's data and stored energy when
 * broken and picked back up. On break, m_49635_ builds a single item carrying the entity's saved
 * tag under "BlockEntityTag" and its energy as a long under "energyData". On placement, m_6402_
 * reads that energy back into the new entity and falls back to the item's Forge energy capability
 * when no such tag exists. Right-clicking opens the entity's screen on the server, ticking runs
 * only on the server, and comparator output comes from MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.BasicCoalGeneratorEntity;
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

public class BasicCoalGeneratorBlock extends BaseEntityBlock {
    /**
     * Block-state property holding the generator's direction; it is present in every state because
     * m_7926_ registers it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    @SuppressWarnings({ "deprecation", "unchecked" })
    public BasicCoalGeneratorBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // The state definition already holds FACING here, because the superclass constructor calls
        // m_7926_, so the default state can start facing NORTH.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING,
                Direction.NORTH));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this registration, every m_61124_(FACING, ...) call on this block's states would
        // throw, including the one in the constructor.
        builder.m_61104_(FACING);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        // The block entity loot parameter can be absent, or can hold another entity type; in
        // either case the normal loot table result from super is used.
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof BasicCoalGeneratorEntity basicCoalBE) {
            // Create the item
            ItemStack itemStack = new ItemStack(ModItems.BASIC_COAL_GENERATOR.get());

            // Store block entity data
            CompoundTag blockEntityTag = basicCoalBE.m_187482_();
            // Unlike the refiner, the whole saved tag is kept, inventory and all, so items inside
            // the generator travel with the dropped item.
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            CompoundTag energyData = new CompoundTag();
            // Energy is written as a long under its own key so m_6402_ can restore the full value
            // instead of the int that the energy capability reports.
            energyData.m_128356_("energy", basicCoalBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);
            return Collections.singletonList(itemStack);
        }
        // With no matching block entity, no energy or data is copied onto the drop.
        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        // Runs after super so the block entity at pos already exists; if it is missing or of
        // another type, nothing is restored.
        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof BasicCoalGeneratorEntity basicBE) {
            // An item dropped by this block with energy 5000 restores exactly 5000; an item
            // without an "energyData" tag uses the capability path below, and nothing is set if
            // the capability is absent.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                long realEnergy = stack.m_41783_().m_128469_("energyData").m_128454_("energy");
                basicBE.setEnergyFromItem(realEnergy);
            } else {
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
                    basicBE.setEnergyFromItem(itemEnergy.getEnergyStored());
                });
            }
        }
    }

    @Nullable
    @SuppressWarnings("deprecation")
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the placement context's direction passed through m_122424_, not from
        // the default NORTH.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    @SuppressWarnings("deprecation")
    public RenderShape m_7514_(BlockState pState) {
        // BaseEntityBlock renders as INVISIBLE by default, so MODEL is needed for the block model
        // to show.
        return RenderShape.MODEL;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Dropping only when the block itself changes means a state change such as a new FACING
        // keeps the contents; drops() must run before super removes the block entity.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof BasicCoalGeneratorEntity) {
                ((BasicCoalGeneratorEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @SuppressWarnings("deprecation")
    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
            InteractionHand pHand, BlockHitResult pHit) {
        // The screen is opened only on the server, where the player is a ServerPlayer, which the
        // cast requires.
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof BasicCoalGeneratorEntity) {
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), (BasicCoalGeneratorEntity) entity, pPos);
            }
        }
        // Gives a sided success result, so the interaction counts as handled on both client and
        // server.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new BasicCoalGeneratorEntity(pPos, pState);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState,
            BlockEntityType<T> pBlockEntityType) {
        // No ticker is returned on the client, so tick only ever runs on the server.
        if (pLevel.m_5776_()) {
            return null;
        }
        // m_152132_ returns the ticker only when the requested type is the generator's registered
        // type, so the cast inside the lambda only sees generator entities.
        return m_152132_(pBlockEntityType, ModBlockEntities.BASIC_COAL_GENERATOR_BE.get(),
                (level, pos, state, blockEntity) -> ((BasicCoalGeneratorEntity) blockEntity).tick(level, pos, state));
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean m_7278_(BlockState state) {
        // Returning true lets m_6782_ be queried for a comparator signal.
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // The block entity is passed as found, even if null, and MachineControl.comparator decides
        // the signal strength.
        return MachineControl.comparator(level.m_7702_(pos));
    }
}
