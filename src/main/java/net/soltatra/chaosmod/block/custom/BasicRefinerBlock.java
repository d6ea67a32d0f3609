/*
 * Defines a directional refiner block that drops itself carrying its saved settings and energy,
 * but with no inventory and no work in progress. m_49635_ copies the entity's saved tag without
 * "inventory", sets "basic_refiner.progress" to 0, and stores energy as a long under "energyData".
 * When the item is placed again, m_6402_ writes that energy into the new entity, or falls back to
 * the item's Forge energy capability. Use with the configurator item is passed on instead of
 * opening the screen. Ticking runs only on the server, and comparator output is delegated to
 * MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.BasicRefinerEntity;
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

public class BasicRefinerBlock extends BaseEntityBlock {
        /**
         * Direction property registered in m_7926_ and present in every state of the refiner.
         */
        public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

        @SuppressWarnings({ "deprecation", "unchecked" })
        public BasicRefinerBlock(BlockBehaviour.Properties pProperties) {
                super(pProperties);
                // FACING is already in the state definition at this point, because the superclass
                // constructor calls m_7926_, so NORTH can be set as the default.
                this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING,
                                Direction.NORTH));

        }

        @Override
        @SuppressWarnings("deprecation")
        public BlockState m_5573_(BlockPlaceContext pContext) {
                // The placed state's FACING comes from the placement context's direction passed
                // through m_122424_, overriding the NORTH default.
                return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
                // Any m_61124_(FACING, ...) on this block's states, including those in the
                // constructor and in m_5573_, needs this registration or it throws.
                pBuilder.m_61104_(FACING);
        }

        @Override
        public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
                // If the loot context has no block entity, or one of another type, the standard
                // loot from super is returned and no data or energy is kept.
                BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
                if (blockEntity instanceof BasicRefinerEntity basicBE) {
                        // Create the item
                        ItemStack itemStack = new ItemStack(ModItems.BASIC_REFINER.get());

                        // Store block entity data without the inventory
                        CompoundTag blockEntityTag = basicBE.m_187482_();
                        // Removing the inventory keeps item contents off the dropped stack; those
                        // items leave the block through drops() in m_6810_ instead.
                        blockEntityTag.m_128473_("inventory");
                        // For example, a refiner broken halfway through a job drops an item whose
                        // progress reads 0, so it starts the job over after placement.
                        blockEntityTag.m_128405_("basic_refiner.progress", 0); // Reset progress
                        // The rest of the saved tag, with those two changes, is what the item
                        // carries under "BlockEntityTag".
                        itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

                        // Store the energy
                        CompoundTag energyData = new CompoundTag();
                        // A long keeps the full stored value, which the int energy capability used
                        // in m_6402_'s fallback could not report.
                        energyData.m_128356_("energy", basicBE.getLongEnergyStored());
                        itemStack.m_41784_().m_128365_("energyData", energyData);
                        return Collections.singletonList(itemStack);
                }
                // Fallback when there is no refiner entity to copy from.
                return super.m_49635_(pState, pParams);
        }

        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                        ItemStack stack) {
                super.m_6402_(level, pos, state, placer, stack);

                BlockEntity entity = level.m_7702_(pos);
                if (entity instanceof BasicRefinerEntity basicBE) {
                        // A stack with an "energyData" tag, such as one dropped by m_49635_, takes
                        // priority; for example "energy" 12000 sets the entity's energy to 12000.
                        if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                                // Get the real energy from energyData
                                long realEnergy = stack.m_41783_().m_128469_("energyData").m_128454_("energy");
                                basicBE.setEnergyFromItem(realEnergy);
                        } else {
                                // If no energyData, use capability
                                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(itemEnergy -> {
                                        // The capability reports an int; if the stack has no
                                        // energy capability, the entity's energy is left as it
                                        // started.
                                        basicBE.setEnergyFromItem(itemEnergy.getEnergyStored());
                                });
                        }
                }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
                // The check compares blocks, not states, so only a real replacement (not a FACING
                // change) spills the inventory, and it must happen before super removes the block
                // entity.
                if (pState.m_60734_() != pNewState.m_60734_()) {
                        BlockEntity blockEntity = pLevel.m_7702_(pPos);
                        if (blockEntity instanceof BasicRefinerEntity) {
                                ((BasicRefinerEntity) blockEntity).drops();
                        }
                }
                super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
        }

        @SuppressWarnings("deprecation")
        @Override
        public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
                        InteractionHand pHand, BlockHitResult pHit) {
                // Holding the configurator returns PASS, so the screen is not opened and the held
                // item's own use can take over.
                if (pPlayer.m_21120_(pHand).m_41720_() == ModItems.CONFIGURATOR.get()) {
                        return InteractionResult.PASS;
                }
                // Opening the screen only on the server is what makes the ServerPlayer cast hold.
                if (!pLevel.m_5776_()) {
                        BlockEntity entity = pLevel.m_7702_(pPos);
                        if (entity instanceof BasicRefinerEntity) {
                                NetworkHooks.openScreen(((ServerPlayer) pPlayer), (BasicRefinerEntity) entity, pPos);
                        }
                }

                // The result is sided: SUCCESS on the client and CONSUME on the server.
                return InteractionResult.m_19078_(pLevel.m_5776_());
        }

        @SuppressWarnings("deprecation")
        @Override
        public RenderShape m_7514_(BlockState pState) {
                // Overrides BaseEntityBlock's INVISIBLE render shape so the block model is drawn.
                return RenderShape.MODEL;
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
                // A new refiner entity is created for each placed block at its position.
                return new BasicRefinerEntity(pPos, pState);
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState,
                        BlockEntityType<T> pBlockEntityType) {
                // Returning null on the client means the refiner's tick logic runs only on the
                // server.
                if (pLevel.m_5776_()) {
                        return null;
                }
                // m_152132_ yields the ticker only when the requested type matches the registered
                // refiner type, which is what keeps the cast in the lambda valid.
                return m_152132_(pBlockEntityType, ModBlockEntities.BASIC_REFINER_BE.get(),
                                (level, pos, state, blockEntity) -> ((BasicRefinerEntity) blockEntity).tick(level, pos,
                                                state));
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean m_7278_(BlockState state) {
                // Enables comparator reading through m_6782_.
                return true;
        }

        @Override
        @SuppressWarnings("deprecation")
        public int m_6782_(BlockState state, Level level, BlockPos pos) {
                // Whatever block entity is at pos, including null, is handed to
                // MachineControl.comparator to compute the signal.
                return MachineControl.comparator(level.m_7702_(pos));
        }

}
