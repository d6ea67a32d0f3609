/*
 * Stores a refiner's energy and block-entity data in its dropped item and restores the energy when
 * the item is placed again, while DarklightRefinerEntity holds the work and contents. Before
 * storing, the tag loses its "inventory" entry and its progress is set to 0, so the item carries
 * neither the contents nor partial progress. Energy goes separately as a long under "energyData".
 * Placement prefers that long and otherwise reads the stack's Forge energy capability. Replacing
 * the block with another one calls the entity's drops(), use opens its screen, and ticking happens
 * only where m_5776_ is false.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.DarklightRefinerEntity;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class DarklightRefinerBlock extends BaseEntityBlock {
    /**
     * Same 12-pixel-tall, full-footprint box as the generator, used for every state.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0,0,0,16,12, 16);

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

    public DarklightRefinerBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        // Other or missing block entities fall back to the parent's drops.
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof DarklightRefinerEntity darklightRefinerBE) {
            ItemStack itemStack = new ItemStack(ModItems.DARKLIGHT_REFINER.get());

            CompoundTag blockEntityTag = darklightRefinerBE.m_187482_();

            // Stripping "inventory" keeps the contents out of the item tag; with 0 under
            // "darklight_refiner.progress", a placed refiner carries no partial run from before.
            blockEntityTag.m_128473_("inventory");
            blockEntityTag.m_128405_("darklight_refiner.progress", 0);

            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            CompoundTag energyData = new CompoundTag();
            // Energy is stored as a long apart from the trimmed tag, so m_6402_ restores it
            // without going through the int capability.
            energyData.m_128356_("energy", darklightRefinerBE.getLongEnergyStored());

            itemStack.m_41784_().m_128365_("energyData", energyData);

            // Only this one stack is dropped.
            return Collections.singletonList(itemStack);
        }
        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof DarklightRefinerEntity darklightBE) {
            // Tag path first: a stored 3,000,000,000 is read into a long intact, whereas the
            // capability fallback is limited to int values.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                long realEnergy = stack.m_41783_().m_128469_("energyData").m_128454_("energy");

                darklightBE.setEnergyFromItem(realEnergy);
            } else {
                // Used only for stacks lacking "energyData"; items without the capability leave
                // the entity's energy as it was.
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
                    darklightBE.setEnergyFromItem(itemEnergy.getEnergyStored());
                });
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Only a change to a different block calls drops(); the same block with a new state keeps
        // its contents.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof DarklightRefinerEntity) {
                ((DarklightRefinerEntity) blockEntity).drops();
            }
        }
        // Called after drops() so the entity is still present when its contents are dropped.
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Opening the screen is limited to where m_5776_ is false, which the ServerPlayer cast
        // depends on; a mismatched block entity throws.
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof DarklightRefinerEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (DarklightRefinerEntity)entity, pPos);
            } else {
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }
        // The same m_19078_ call is made on both sides, driven by the m_5776_ flag.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public boolean m_180643_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new DarklightRefinerEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returning null here leaves this side without a ticker.
        if (pLevel.m_5776_()) {
            return null;
        }

        // m_152132_ gets the refiner's registered type and a lambda forwarding to the entity's
        // tick.
        return m_152132_(pBlockEntityType, ModBlockEntities.DARKLIGHT_REFINER_BE.get(),
                (level, pos, state, blockEntity) -> blockEntity.tick(level, pos, state));
    }

    @Override
    public boolean m_7278_(BlockState s) {
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p) {
        // Reads MachineControl.comparator for whatever block entity sits at the position, without
        // a type check.
        return MachineControl.comparator(l.m_7702_(p));
    }
}
