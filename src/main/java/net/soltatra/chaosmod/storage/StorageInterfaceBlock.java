/*
 * Defines a six-way directional block that carries a StorageInterfaceEntity, gives it a hitbox per
 * facing, attaches a server-only ticker, and handles player interaction. On placement the server
 * records the placing player as owner and calls syncRegistration on the entity; on removal it
 * unregisters the position from WirelessNetworkSavedData for that dimension. Placement, removal, a
 * shift-click facing change and an update from the faced neighbour each call
 * StorageNetwork.invalidateNear at this position. Each world-changing path first checks the level
 * is not client-side, so registration and invalidation happen only on the server.
 */
package net.soltatra.chaosmod.storage;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wireless Storage Interface block.
 *
 * <ul>
 *   <li>Place: faces away from the clicked face via {@link BlockPlaceContext#m_43719_()}</li>
 *   <li>Shift-right-click (empty hand): cycle facing by 1</li>
 *   <li>Plain right-click: open config GUI</li>
 *   <li>Placement, break, facing change or update of the faced neighbour: invalidates the nearby
 *       storage network</li>
 * </ul>
 */
public class StorageInterfaceBlock extends DirectionalBlock implements EntityBlock {
    /**
     * The six-direction property lets the interface point up and down as well as sideways.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    /**
     * Coordinates are in sixteenths of a block: each shape joins a 14x14x5 plate on the faced side
     * with a 6x6x5 stub toward the centre, e.g. NORTH has the plate at z 0..5 and the stub at z
     * 5..10.
     */
    private static final VoxelShape SHAPE_NORTH = Shapes.m_83110_(
            Block.m_49796_(1, 1, 0, 15, 15, 5),
            Block.m_49796_(5, 5, 5, 11, 11, 10));
    private static final VoxelShape SHAPE_SOUTH = Shapes.m_83110_(
            Block.m_49796_(1, 1, 11, 15, 15, 16),
            Block.m_49796_(5, 5, 6, 11, 11, 11));
    private static final VoxelShape SHAPE_WEST = Shapes.m_83110_(
            Block.m_49796_(0, 1, 1, 5, 15, 15),
            Block.m_49796_(5, 5, 5, 10, 11, 11));
    private static final VoxelShape SHAPE_EAST = Shapes.m_83110_(
            Block.m_49796_(11, 1, 1, 16, 15, 15),
            Block.m_49796_(6, 5, 5, 11, 11, 11));
    private static final VoxelShape SHAPE_DOWN = Shapes.m_83110_(
            Block.m_49796_(1, 0, 1, 15, 5, 15),
            Block.m_49796_(5, 5, 5, 11, 10, 11));
    private static final VoxelShape SHAPE_UP = Shapes.m_83110_(
            Block.m_49796_(1, 11, 1, 15, 16, 15),
            Block.m_49796_(5, 6, 5, 11, 11, 11));

    public StorageInterfaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the registered default; m_5573_ sets the real facing at placement.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter level,
                              @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
            case UP -> SHAPE_UP;
            case DOWN -> SHAPE_DOWN;
            // Only NORTH is left for the default branch, so every facing gets its own shape.
            default -> SHAPE_NORTH;
        };
    }

    @Override
    public void m_6402_(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
                        @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // A non-player placer leaves the owner unset, but the entity still registers.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof StorageInterfaceEntity be) {
            if (placer instanceof Player player) {
                be.setOwnerId(player.m_20148_());
            }
            be.syncRegistration();
        }
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The interface faces the block that was clicked: clicking the south face of a chest gives
        // SOUTH, its opposite NORTH, so the plate sits against the chest.
        return this.m_49966_().m_61124_(FACING, context.m_43719_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Rotation and mirroring act only on FACING, so structure placement keeps the plate on the
        // attached block.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new StorageInterfaceEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level,
                                                                   @NotNull BlockState state,
                                                                   @NotNull BlockEntityType<T> type) {
        // The client gets no ticker, and the server gets one only for the registered interface
        // type, so the cast in the lambda cannot fail.
        if (level.f_46443_) return null;
        return type == ModBlockEntities.STORAGE_INTERFACE_BE.get()
                ? (lvl, p, st, be) -> StorageInterfaceEntity.tick(lvl, p, st, (StorageInterfaceEntity) be)
                : null;
    }

    @Override
    @NotNull
    public InteractionResult m_6227_(@NotNull BlockState state, @NotNull Level level,
                                     @NotNull BlockPos pos, @NotNull Player player,
                                     @NotNull InteractionHand hand, @NotNull BlockHitResult hit) {
        // The client reports success without changing anything; the server handles the click.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        if (player.m_6144_() && player.m_21120_(hand).m_41619_()) {
            // Steps through Direction's declared order and wraps, e.g. from EAST (ordinal 5) to
            // DOWN (ordinal 0). Flag 3 notifies neighbours and sends the change to clients; the
            // network is invalidated because the faced block has changed.
            Direction next = Direction.values()[(state.m_61143_(FACING).ordinal() + 1) % Direction.values().length];
            level.m_7731_(pos, state.m_61124_(FACING, next), 3);
            StorageNetwork.invalidateNear(level, pos);
            return InteractionResult.CONSUME;
        }

        if (level.m_7702_(pos) instanceof StorageInterfaceEntity be
                && player instanceof ServerPlayer serverPlayer) {
            // Writes the position, then the target name, then the network name; whatever reads
            // this buffer on the client must read the fields in that same order.
            NetworkHooks.openScreen(serverPlayer, be, (FriendlyByteBuf buf) -> {
                buf.m_130064_(pos);
                buf.m_130070_(be.getTargetName());
                buf.m_130070_(be.getNetworkName());
            });
            return InteractionResult.CONSUME;
        }
        // Reached when the block entity is missing or the player is not a ServerPlayer.
        return InteractionResult.PASS;
    }

    @Override
    public void m_6807_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                        @NotNull BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // A state-only change such as a facing cycle keeps the same block and is skipped here;
        // that path invalidates on its own.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            StorageNetwork.invalidateNear(level, pos);
        }
    }

    @Override
    public void m_6810_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                        @NotNull BlockState newState, boolean isMoving) {
        // Only a real block change unregisters, so rotating the interface keeps its wireless
        // registration.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            if (level instanceof ServerLevel serverLevel) {
                WirelessNetworkSavedData.get(serverLevel).unregisterDevice(serverLevel.m_46472_(), pos);
            }
            StorageNetwork.invalidateNear(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_6861_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                        @NotNull Block neighborBlock, @NotNull BlockPos neighborPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, isMoving);
        // m_121945_ gives the adjacent position in the facing direction; updates from any other
        // side are ignored because they do not change what the interface points at.
        if (!level.f_46443_ && pos.m_121945_(state.m_61143_(FACING)).equals(neighborPos)) {
            StorageNetwork.invalidateNear(level, pos);
        }
    }
}
