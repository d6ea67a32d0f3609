/*
 * Defines a six-armed routing block that hands its state to a RoutingEntity. When placed, and when
 * that entity asks, connections sets one boolean arm per direction from what the neighbouring
 * block entities expose. The arms choose one of 64 precomputed outline shapes. Events are passed
 * to the entity only when l.f_46443_ is false: neighbour changes invalidate routes, placement
 * aligns cables, use opens the entity's screen, and removal calls drops.
 */
package net.soltatra.chaosmod.logistics;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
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
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

public class RoutingBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Indexed by Direction.ordinal() in connections and by bit position in the shape mask, so this
     * order must match EXTENSIONS.
     */
    public static final BooleanProperty[] ARMS = {
            BlockStateProperties.f_61367_, BlockStateProperties.f_61366_, BlockStateProperties.f_61368_,
            BlockStateProperties.f_61370_, BlockStateProperties.f_61371_, BlockStateProperties.f_61369_
    };

    private static final VoxelShape CORE = Block.m_49796_(4, 4, 4, 12, 12, 12);
    private static final VoxelShape[] EXTENSIONS = {
            Block.m_49796_(6, 0, 6, 10, 4, 10),
            Block.m_49796_(6, 12, 6, 10, 16, 10),
            Block.m_49796_(6, 6, 0, 10, 10, 4),
            Block.m_49796_(6, 6, 12, 10, 10, 16),
            Block.m_49796_(0, 6, 6, 4, 10, 10),
            Block.m_49796_(12, 6, 6, 16, 10, 10),
    };
    /**
     * Holds one shape per arm bitmask, so indices run from 0 to 63.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[64];

    static {
        for (int i = 0; i < 64; i++) {
            VoxelShape shape = CORE;
            for (int j = 0; j < 6; j++) {
                // Bit j adds EXTENSIONS[j]; for example i = 5 (bits 0 and 2) gives CORE joined
                // with EXTENSIONS[0] and EXTENSIONS[2].
                if ((i & (1 << j)) != 0) shape = Shapes.m_83110_(shape, EXTENSIONS[j]);
            }
            SHAPES[i] = shape;
        }
    }

    public RoutingBlock(BlockBehaviour.Properties p) {
        super(p);
        // Every arm starts false, so a fresh state maps to shape index 0, the bare CORE.
        BlockState s = this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH);
        for (BooleanProperty a : ARMS) s = s.m_61124_(a, false);
        this.m_49959_(s);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING);
        // Registering all six arms is what allows the m_61124_ calls on ARMS elsewhere in this
        // class.
        b.m_61104_(ARMS);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext c) {
        return connections(this.m_49966_().m_61124_(FACING, c.m_8125_().m_122424_()), c.m_43725_(), c.m_8083_());
    }

    /**
     * Returns s with every arm recomputed, so callers must store the result. A direction stays
     * false if the l.m_46805_ check on the neighbour fails, if the RoutingEntity's faces entry for
     * it is 0, or if the neighbour has no block entity.
     */
    public BlockState connections(BlockState s, Level l, BlockPos p) {
        BlockEntity e = l.m_7702_(p);
        for (Direction d : Direction.values()) {
            boolean c = false;
            BlockPos n = p.m_121945_(d);
            if (l.m_46805_(n)) {
                // A faces value of 0 blocks that side. When there is no RoutingEntity at p, every
                // side may connect.
                if (!(e instanceof RoutingEntity r) || r.faces[d.ordinal()] != 0) {
                    BlockEntity be = l.m_7702_(n);
                    if (be instanceof ITransporterCable tc) {
                        // A cable needs a connection other than NONE on the side facing back, and
                        // that side must not be forced disconnected.
                        c = tc.getConnection(d.m_122424_()) != ConnectionType.NONE && !tc.isForcedDisconnected(d.m_122424_());
                    } else if (be != null) {
                        // Any other block entity counts if it offers the item handler capability
                        // on that side or is a Container.
                        c = be.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).isPresent() || be instanceof Container;
                    }
                }
            }
            s = s.m_61124_(ARMS[d.ordinal()], c);
        }
        return s;
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        int i = 0;
        // Builds the mask in ARMS order, so an arm at index j sets bit j, matching the SHAPES
        // table.
        for (int j = 0; j < 6; j++) if (s.m_61143_(ARMS[j])) i |= 1 << j;
        return SHAPES[i];
    }

    @Override
    public void m_6861_(BlockState s, Level l, BlockPos p, Block b, BlockPos f, boolean m) {
        super.m_6861_(s, l, p, b, f, m);
        // Neighbour changes force the entity to rebuild its routes before its shape is refreshed.
        if (!l.f_46443_ && l.m_7702_(p) instanceof RoutingEntity r) { 
            r.invalidateRoutes(); 
            r.refreshShape(); // Trigger model update on neighbor change
        }
    }

    @Override
    public void m_6402_(Level l, BlockPos p, BlockState s, LivingEntity e, ItemStack i) {
        super.m_6402_(l, p, s, e, i);
        if (!l.f_46443_ && l.m_7702_(p) instanceof RoutingEntity r) {
            r.alignCables();
            r.refreshShape();
        }
    }

    @Override
    public RenderShape m_7514_(BlockState s) { return RenderShape.MODEL; }
    @Override
    public BlockEntity m_142194_(BlockPos p, BlockState s) { return new RoutingEntity(p, s); }
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) {
        // Returns a ticker only for the ITEM_ROUTER type and only when l.f_46443_ is false.
        return l.f_46443_ ? null : m_152132_(t, (BlockEntityType) ModBlockEntities.ITEM_ROUTER.get(), (level, pos, state, blockEntity) -> ((RoutingEntity) blockEntity).tick());
    }
    @Override
    public InteractionResult m_6227_(BlockState s, Level l, BlockPos p, Player pl, InteractionHand h, BlockHitResult hit) {
        if (!l.f_46443_ && pl instanceof ServerPlayer sp && l.m_7702_(p) instanceof RoutingEntity be) {
            // Passes p as extra data when the screen is opened.
            NetworkHooks.openScreen(sp, be, p);
        }
        return InteractionResult.m_19078_(l.f_46443_);
    }
    @Override
    public void m_6810_(BlockState s, Level l, BlockPos p, BlockState ns, boolean m) {
        // drops runs only when the block is replaced by a different block, not on a state-only
        // change. It runs before super so the entity can still be read.
        if (!s.m_60713_(ns.m_60734_()) && l.m_7702_(p) instanceof RoutingEntity be) be.drops();
        super.m_6810_(s, l, p, ns, m);
    }
}
