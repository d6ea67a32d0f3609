/*
 * Defines one block class shared by every ProcessingMachineKind, which creates a
 * ProcessingMachineEntity for its kind and sets up its ticker. Breaking the block yields one item
 * holding the entity's saved tag, without "inventory" and with "machine.progress" zeroed, plus its
 * energy under "energyData". Placing that item reads the energy back into the new entity. A click
 * with a matching RefineryUpgradeItem raises the machine's tier; any other click opens the machine
 * screen. Comparator output is computed by MachineControl.
 */
package net.soltatra.chaosmod.machine;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.industrial.RefineryUpgradeItem;
import net.soltatra.chaosmod.item.ModItems;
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

public class ProcessingMachineBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Passed to each ProcessingMachineEntity this block creates, and checked against an upgrade
     * item's family and tier when the block is clicked.
     */
    public final ProcessingMachineKind kind;

    public ProcessingMachineBlock(ProcessingMachineKind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // The default state faces NORTH; m_5573_ replaces FACING with a value taken from the
        // placement context.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or the constructor and m_5573_ would be setting a
        // property the state does not have.
        builder.m_61104_(FACING);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        BlockEntity blockEntity = params.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof ProcessingMachineEntity machineBE) {
            // Drop the machine with its settings and stored energy, but without inventory or progress
            ItemStack itemStack = new ItemStack(this.m_5456_());
            CompoundTag blockEntityTag = machineBE.m_187482_();
            // Removing "inventory" and zeroing progress means a placed machine starts with empty
            // slots and no work in progress, while its other saved settings carry over.
            blockEntityTag.m_128473_("inventory");
            blockEntityTag.m_128405_("machine.progress", 0);
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);
            CompoundTag energyData = new CompoundTag();
            // Energy is stored separately as a long under "energyData", which m_6402_ reads before
            // anything else.
            energyData.m_128356_("energy", machineBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);
            return Collections.singletonList(itemStack);
        }
        // Reached when the loot parameters hold no ProcessingMachineEntity, so the normal loot
        // rules apply.
        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @Nullable LivingEntity pPlacer, ItemStack pStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);

        BlockEntity blockEntity = pLevel.m_7702_(pPos);
        if (blockEntity instanceof ProcessingMachineEntity machineBE) {
            // The long stored by m_49635_ takes priority, since the energy capability below only
            // reports an int.
            if (pStack.m_41782_() && pStack.m_41783_().m_128441_("energyData")) {
                long realEnergy = pStack.m_41783_().m_128469_("energyData").m_128454_("energy");
                machineBE.setEnergyFromItem(realEnergy);
            } else {
                // Fallback for stacks without "energyData"; if the stack has no energy capability
                // either, the entity's energy is left as it is.
                pStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyCap -> {
                    machineBE.setEnergyFromItem(energyCap.getEnergyStored());
                });
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Only runs when the block is replaced by a different block, not when just its state
        // changes, and calls drops() before super removes the block entity.
        if (!pState.m_60713_(pNewState.m_60734_())) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof ProcessingMachineEntity machineBE) {
                machineBE.drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (player.m_21120_(hand).m_41720_() == ModItems.CONFIGURATOR.get()) {
            // PASS leaves the click to the configurator item rather than opening the screen or
            // applying an upgrade.
            return InteractionResult.PASS;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof ProcessingMachineEntity machineBE) {
            ItemStack held = player.m_21120_(hand);
            // The upgrade must be from the same family, strictly above the effective tier, and no
            // higher than maxTier. For example, a tier 1 crusher upgrade on a VOID_CRUSHER at tier
            // 0 applies, but a tier 2 upgrade fails the maxTier check and the click opens the
            // screen instead.
            if (held.m_41720_() instanceof RefineryUpgradeItem upgrade
                    && upgrade.family == kind.family
                    && upgrade.tier > machineBE.getEffectiveTier()
                    && upgrade.tier <= kind.maxTier) {
                if (!level.m_5776_() && player.m_36326_() && level.m_7966_(player, pos)) {
                    machineBE.setBaseTier(upgrade.tier);
                    if (!player.m_7500_()) {
                        // One upgrade item is used up unless m_7500_ is true for the player.
                        held.m_41774_(1);
                    }
                }
                // Returns here even when the checks in the branch above fail, so a valid upgrade
                // click never opens the screen.
                return InteractionResult.m_19078_(level.m_5776_());
            }
            if (!level.m_5776_() && player instanceof ServerPlayer sp) {
                NetworkHooks.openScreen(sp, machineBE, pos);
            }
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new ProcessingMachineEntity(kind, blockPos, blockState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // When m_5776_ is true the entity gets no ticker, so tick runs only on the other side.
        if (level.m_5776_()) {
            return null;
        }
        // m_152132_ gives a ticker only if the requested type is PROCESSING_MACHINE_BE.
        return m_152132_(blockEntityType, ModBlockEntities.PROCESSING_MACHINE_BE.get(),
                (tickLevel, tickPos, tickState, tickBlockEntity) -> tickBlockEntity.tick(tickLevel, tickPos, tickState));
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        return MachineControl.comparator(level.m_7702_(pos));
    }
}
