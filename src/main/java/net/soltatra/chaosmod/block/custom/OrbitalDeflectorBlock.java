/*
 * Defines a directional machine block backed by a deflector block entity, which ticks only when
 * the level reports m_5776_ false and opens its screen on use. Breaking it runs the loot step,
 * which turns the entity into one deflector item carrying the entity's saved tag plus its energy
 * as a long. Placing that item loads the tag back and then restores the energy, preferring the
 * long value over the item's Forge energy capability. Comparator output is delegated to
 * MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.OrbitalDeflectorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class OrbitalDeflectorBlock extends BaseEntityBlock {

    /**
     * Returned by m_5940_ below for every state, position and context, so the outline is the same
     * whichever way FACING points.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 14, 15);
    /**
     * Horizontal facing property registered in m_7926_; it must be registered there, or setting it
     * on the default state in the constructor fails.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public OrbitalDeflectorBlock(Properties pProperties) {
        super(pProperties);
        // The default state faces NORTH until m_5573_ picks a facing at placement.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public boolean m_222958_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    public boolean m_7420_(BlockState pState, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The block entity arrives through the loot parameters; when it is absent or of another
        // type, the parent's drops apply instead.
        BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
        if (be instanceof OrbitalDeflectorEntity deflectorEntity) {
            ItemStack stack = new ItemStack(ModItems.ORBITAL_DEFLECTOR.get());
            // The entity's full saved tag rides on the item under BlockEntityTag, which m_6402_
            // reads back on placement.
            net.minecraft.nbt.CompoundTag blockEntityTag = deflectorEntity.m_187482_();
            stack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            // Energy is also stored separately as a long because the placement fallback reads the
            // Forge energy capability, whose getEnergyStored is an int; a charge of 3,000,000,000
            // would survive only through energyData.
            net.minecraft.nbt.CompoundTag energyCompound = new net.minecraft.nbt.CompoundTag();
            energyCompound.m_128356_("energy", deflectorEntity.getLongEnergyStored());
            stack.m_41784_().m_128365_("energyData", energyCompound);

            // A single-element list, so exactly one deflector item drops for an entity-backed
            // break.
            return java.util.Collections.singletonList(stack);
        }
        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity pPlacer, ItemStack pStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);
        BlockEntity blockEntity = pLevel.m_7702_(pPos);
        if(blockEntity instanceof OrbitalDeflectorEntity deflector) {
            // The saved tag is loaded first so that the energy written afterwards wins over any
            // energy value that tag contained.
            if (pStack.m_41782_() && pStack.m_41783_().m_128441_("BlockEntityTag")) {
                deflector.m_142466_(pStack.m_41783_().m_128469_("BlockEntityTag"));
            }

            // energyData is preferred when present; otherwise energy comes from the item's energy
            // capability, and if the item has neither, the entity keeps whatever the tag load
            // left.
            if (pStack.m_41782_() && pStack.m_41783_().m_128441_("energyData")) {
                long realEnergy = pStack.m_41783_().m_128469_("energyData").m_128454_("energy");
                deflector.setEnergyFromItem(realEnergy);
            } else {
                pStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyStorage -> {
                    deflector.setEnergyFromItem(energyStorage.getEnergyStored());
                });
            }

            // Called after both writes so it covers the loaded tag and the restored energy
            // together.
            deflector.m_6596_();
        }
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // FACING comes from the placement context's direction passed through m_122424_, set on top
        // of the default state.
        return this.m_49966_()
                .m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // The screen opens only when m_5776_ is false, and the cast to ServerPlayer assumes a
        // server-side player there. The position is sent along with the menu so the opened screen
        // can locate the block.
        if(!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof  OrbitalDeflectorEntity orbitalDeflectorEntity) {
                NetworkHooks.openScreen((ServerPlayer) pPlayer, orbitalDeflectorEntity, pPos);
            }
        }

        // Both branches return a result built from the same m_5776_ flag, even when no deflector
        // entity was found and nothing opened.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public boolean m_180643_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new OrbitalDeflectorEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker is returned when m_5776_ is true, so tick runs only on the other side.
        if(pLevel.m_5776_()) return null;
        // m_152132_ receives both the requested and the registered type; the unchecked cast in the
        // lambda relies on that pairing to see only deflector entities.
        return m_152132_(pBlockEntityType, ModBlockEntities.ORBITAL_DEFLECTOR_BE.get(),
                (pLevel1, pPos, pState1, pBlockEntity) -> ((OrbitalDeflectorEntity) pBlockEntity).tick(pLevel1, pPos, pState1));
    }

    @Override
    public boolean m_7278_(BlockState s){
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p){
        // MachineControl.comparator is given whatever block entity sits at the position, possibly
        // none.
        return MachineControl.comparator(l.m_7702_(p));
    }
}
