/*
 * Defines one block class that every forge part shares, with a single FACING state property and
 * behaviour switched by the ForgePart it was built for. Glass parts differ in sound and in the
 * three BlockGetter overrides and face check below. Only the TERMINAL opens a screen, carries a
 * ForgeMachineEntity and gets a ticker; port parts carry a ForgePortEntity and the rest have no
 * block entity. When level.f_46443_ is false, placing or removing any forge block calls
 * ForgeMachineEntity.invalidateAt at its position, and placing a terminal from a plain stack hands
 * a positive stored amount to restoreEnergy.
 */
package net.soltatra.chaosmod.chaosforge;

import java.math.BigInteger;

import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class ForgeBlock extends BaseEntityBlock {
    /**
     * FACING is the block's one state property; the constructor defaults it to NORTH and the
     * placement, rotation and mirror overrides all rewrite it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public final ForgePart part;

    public ForgeBlock(ForgePart part) {
        // Every part shares the 15.0f and 1200.0f values and the other settings in this chain;
        // only the sound type depends on glass().
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(15.0f, 1200.0f)
                .m_60918_(part.glass() ? SoundType.f_56744_ : SoundType.f_56725_)
                .m_60999_()
                .m_60955_());
        this.part = part;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }
    @Override public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }
    @Override public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is routed through m_6843_: the mirror turns the current facing into a
        // Rotation, which is then applied exactly like a rotation.
        return m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public int m_7753_(BlockState state, BlockGetter world, BlockPos pos) {
        // Glass parts answer 0, 1.0f and true from this and the next two overrides, while other
        // parts keep the inherited value or false.
        return part.glass() ? 0 : super.m_7753_(state, world, pos);
    }
    @Override public float m_7749_(BlockState state, BlockGetter world, BlockPos pos) {
        return part.glass() ? 1.0f : super.m_7749_(state, world, pos);
    }
    @Override public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
        return part.glass();
    }
    @Override public boolean m_6104_(BlockState state, BlockState adjacent, Direction face) {
        // && binds tighter than ||, so a glass part returns true only beside a block that is this
        // same instance; a glass part next to a different forge part, or any non-glass part, falls
        // back to the inherited check.
        return part.glass() && adjacent.m_60713_(this) || super.m_6104_(state, adjacent, face);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Only the terminal reacts; every other part returns PASS so the interaction is not
        // consumed here.
        if (part != ForgePart.TERMINAL) return InteractionResult.PASS;
        // When level.f_46443_ is set, SUCCESS returns before any block entity is read, so the
        // ServerPlayer cast below is reached only when f_46443_ is false.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (level.m_7702_(pos) instanceof ForgeMachineEntity machine) {
            // ensureValidation runs before openScreen, so it has happened by the time the machine
            // and pos are sent with the screen.
            machine.ensureValidation();
            NetworkHooks.openScreen((ServerPlayer) player, machine, pos);
        }
        // CONSUME is returned even when no ForgeMachineEntity is found at pos.
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.m_6807_(state, level, pos, old, moved);
        // Skipped when the old state was already this block, e.g. a FACING change, so only a real
        // placement invalidates.
        if (!level.f_46443_ && !old.m_60713_(state.m_60734_())) {
            ForgeMachineEntity.invalidateAt(level, pos);
        }
    }

    @Override @SuppressWarnings("deprecation")
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Runs before the inherited handling, and is skipped when the next state is still this
        // block, so only a real removal invalidates.
        if (!level.f_46443_ && !next.m_60713_(state.m_60734_())) {
            ForgeMachineEntity.invalidateAt(level, pos);
        }
        super.m_6810_(state, level, pos, next, moved);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity living, ItemStack stack) {
        super.m_6402_(level, pos, state, living, stack);
        // Applies only to stacks without a BlockEntityTag, and only a positive reading is passed
        // on; zero leaves the machine untouched.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof ForgeMachineEntity machine
                && stack.m_41737_("BlockEntityTag") == null) {
            BigInteger amount = EnergyDisplay.storedBig(stack);
            if (amount.signum() > 0) machine.restoreEnergy(amount);
        }
    }

    @Nullable
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // TERMINAL gets a ForgeMachineEntity, parts whose port() is true get a ForgePortEntity,
        // and any other part returns null.
        return part == ForgePart.TERMINAL ? new ForgeMachineEntity(pos, state)
                : (part.port() ? new ForgePortEntity(pos, state) : null);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker exists only for the terminal when level.f_46443_ is false; m_152132_ receives
        // the requested type, the registered MACHINE_ENTITY type and ForgeMachineEntity::tick.
        return !level.f_46443_ && part == ForgePart.TERMINAL
                ? m_152132_(type, ForgeContent.MACHINE_ENTITY.get(), ForgeMachineEntity::tick)
                : null;
    }
}
