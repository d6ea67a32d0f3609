package net.soltatra.chaosmod.matrix;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A part of the Stellar Energy Matrix multiblock.
 *
 * One base class is shared by all part kinds; the {@link MatrixPart} descriptor drives the
 * behaviour (shape, tier support, tooltip and attached block entity).
 * <p>
 * Tiered components (core / cell / coil) hold a TIER value and are raised via per-component
 * upgrade items, one step at a time; non-core parts are capped by the tier of the Energy Core.
 */
public class MatrixBlock extends BaseEntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /** Port IO mode. */
    public static final IntegerProperty MODE = IntegerProperty.m_61631_("mode", 0, 2);
    /** Tier of tiered components (core / cell / coil), shared with RefineryBlock. */
    public static final IntegerProperty TIER = RefineryBlock.TIER;
    /** Six per-face conduit-arm flags, shared with RefineryBlock. */
    public static final BooleanProperty[] ARMS = RefineryBlock.ARMS;

    /** All directions, indexed by ordinal. */
    private static final Direction[] DIRS = Direction.values();

    private static final Map<Direction, VoxelShape> ARM_SHAPES = createArmShapes();

    // Energy core geometry: base and top plates, central pedestal and a middle ring
    private static final VoxelShape CORE_BASE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(2, 0, 2, 14, 3, 14),     // Base plate
            Block.m_49796_(2, 13, 2, 14, 16, 14),   // Top plate
            Block.m_49796_(2, 3, 2, 14, 13, 14),    // Central pedestal
            Block.m_49796_(1, 7, 1, 15, 9, 15)      // Middle ring
    );

    // Cell geometry
    private static final VoxelShape CELL_BASE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(2, 0, 2, 14, 2, 14),     // Base plate
            Block.m_49796_(2, 14, 2, 14, 16, 14),   // Top plate
            Block.m_49796_(2, 2, 2, 14, 14, 14)     // Central storage canister
    );

    // Transfer coil geometry
    private static final VoxelShape COIL_BASE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(3, 0, 3, 13, 2, 13),     // Coil base
            Block.m_49796_(3, 14, 3, 13, 16, 13),   // Coil top
            Block.m_49796_(2, 2, 2, 14, 14, 14)     // Central wrapped casing
    );

    private final MatrixPart part;

    // Lazily-built shape cache, one shape per unique blockstate of that block.
    private final Map<BlockState, VoxelShape> shapeCache = new ConcurrentHashMap<>();

    /**
     * Only CORE, CELL and COIL get TieredComponent, which adds TIER and the arm flags; every other
     * kind keeps just FACING, and only PORT adds MODE.
     */
    public static MatrixBlock create(MatrixPart part) {
        return switch (part.kind()) {
            case TERMINAL -> new Terminal(part);
            case PORT -> new Port(part);
            case CORE, CELL, COIL -> new TieredComponent(part);
            default -> new MatrixBlock(part);
        };
    }

    /**
     * The state-definition override runs inside the super constructor, before part is assigned, so
     * the extra properties are chosen by subclass rather than by reading part there.
     */
    protected MatrixBlock(MatrixPart part) {
        super(propertiesFor(part));
        this.part = part;
        // Default state: facing north, mode 0, tier 2 and no arms, for whichever properties exist.
        BlockState s = this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH);
        // Each property is set only if this subclass declared it, because one constructor serves
        // every part kind.
        if (s.m_61138_(MODE)) {
            s = s.m_61124_(MODE, 0);
        }
        if (s.m_61138_(TIER)) {
            s = s.m_61124_(TIER, 2);
        }
        for (BooleanProperty arm : ARMS) {
            if (s.m_61138_(arm)) {
                s = s.m_61124_(arm, false);
            }
        }
        m_49959_(s);
    }

    /** The Terminal controller; its {@link MatrixEntity} hosts the matrix screen. */
    public static final class Terminal extends MatrixBlock {
        public Terminal(MatrixPart p) { super(p); }
    }

    /** An I/O Port, carrying the IO mode property. */
    public static final class Port extends MatrixBlock {
        public Port(MatrixPart p) { super(p); }
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            b.m_61104_(MODE);
        }
    }

    /** A tiered component (core / cell / coil), carrying tier and arm properties. */
    public static final class TieredComponent extends MatrixBlock {
        public TieredComponent(MatrixPart p) { super(p); }
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            b.m_61104_(TIER);
            b.m_61104_(ARMS);
        }
    }

    private static BlockBehaviour.Properties propertiesFor(MatrixPart part) {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60999_()
                .m_60913_(4.5f, 9f)
                .m_60918_(SoundType.f_56743_)
                .m_60955_();
        if (part.interior()) {
            // Interior parts glow, brighter with higher tier.
            p = p.m_60955_()
                    .m_60953_(s -> s.m_61138_(TIER) ? Math.min(15, 6 + s.m_61143_(TIER) * 2) : 6);
        }
        return p;
    }

    // ---- Tier helpers ----------------------------------------------------------------------

    public MatrixPart part() { return part; }

    /** Interior parts carry the built-in conduit arms. */
    public boolean hasConduitArms() { return part.interior(); }

    /** The working tier of a placed block: read from the blockstate, or 2 (Basic) for shells / untiered parts. */
    public static int tierOf(BlockState state) {
        // A state that carries TIER but belongs to a part that is not tiered still reads as 2, so
        // the part flag decides, not the property.
        if (state.m_60734_() instanceof MatrixBlock b && b.part.tiered() && state.m_61138_(TIER)) {
            return state.m_61143_(TIER);
        }
        return 2;
    }

    /** The tier carried in a dropped item's NBT (defaults to Basic for items without the tag). */
    public static int stackTier(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("Tier")) {
            // Tagged values are clamped, so an out-of-range tag never yields a tier outside the
            // supported range.
            return MatrixPart.clampTier(tag.m_128451_("Tier"));
        }
        return 2;
    }

    /** Create a matrix-part item of the given tier (tier is stored in NBT; Basic is the implicit default). */
    public static ItemStack stackWithTier(Block block, int tier) {
        ItemStack s = new ItemStack(block);
        int t = MatrixPart.clampTier(tier);
        // Basic or lower, after clamping, writes no tag, so a Basic item stays untagged like one
        // with no tier.
        if (t > 2) {
            s.m_41784_().m_128405_("Tier", t);
        }
        return s;
    }

    // ---- BlockState / placement ------------------------------------------------------------

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The tier comes from the placed item; an untagged item places at 2. The arms are then
        // recomputed from the real neighbours, replacing the default all-false flags.
        BlockState s = m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
        if (part.tiered()) {
            // Inherit the carried tier from the item being placed.
            s = s.m_61124_(TIER, stackTier(ctx.m_43722_()));
        }
        return updateArms(s, ctx.m_43725_(), ctx.m_8083_());
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState other, LevelAccessor level,
                                  BlockPos pos, BlockPos otherPos) {
        // ARMS must be ordered by Direction ordinal, because the update direction indexes it
        // directly.
        BooleanProperty p = ARMS[dir.ordinal()];
        // Parts without arm flags (shells, terminal, port) fall through to the default behaviour
        // unchanged.
        if (!state.m_61138_(p)) return super.m_7417_(state, dir, other, level, pos, otherPos);
        // The arm toward dir is redrawn on every neighbour change, so breaking a conduit removes
        // the arm.
        return state.m_61124_(p, connectsToArm(other));
    }

    /** Recompute all six arm flags against the live world (called on placement). */
    private BlockState updateArms(BlockState state, LevelAccessor level, BlockPos pos) {
        // ARMS[0] stands for all six flags, since TieredComponent always adds them together.
        if (!state.m_61138_(ARMS[0])) return state;
        BlockState s = state;
        for (Direction d : DIRS) {
            BlockState n = level.m_8055_(pos.m_121945_(d));
            s = s.m_61124_(ARMS[d.ordinal()], connectsToArm(n));
        }
        return s;
    }

    /** Whether this part draws a built-in arm toward a neighbour: only matrix conduit parts count. */
    private boolean connectsToArm(BlockState other) {
        MatrixPart neighbour = MatrixStructure.part(other);
        // A non-matrix neighbour gives a null part and never draws an arm.
        return neighbour != null && neighbour.kind() == MatrixPart.Kind.CONDUIT;
    }

    // ---- Shape / render --------------------------------------------------------------------

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Shells are full cubes.
        if (part.shell()) {
            return Shapes.m_83144_();
        }

        // Shapes are cached per full state, so states that differ only in tier are cached
        // separately even though their geometry is the same.
        return shapeCache.computeIfAbsent(state, this::buildComponentShape);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Collision matches the outline shape.
        return m_5940_(state, level, pos, ctx);
    }

    private VoxelShape buildComponentShape(BlockState state) {
        VoxelShape base = switch (part.kind()) {
            case CORE -> CORE_BASE_SHAPE;
            case CELL -> CELL_BASE_SHAPE;
            case COIL -> COIL_BASE_SHAPE;
            // Kinds without their own geometry fall back to a full cube, with any arms unioned
            // onto it.
            default -> Shapes.m_83144_();
        };

        // Arms are unioned only for states that have the flags. Each arm adds a 4x4 stub reaching
        // from the face to the edge of the core body.
        if (state.m_61138_(ARMS[0])) {
            for (Direction dir : DIRS) {
                if (state.m_61143_(ARMS[dir.ordinal()])) {
                    base = Shapes.m_83110_(base, ARM_SHAPES.get(dir));
                }
            }
        }
        return base;
    }

    private static Map<Direction, VoxelShape> createArmShapes() {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        // Each stub is centred on pixels 6 to 10 and runs 4 pixels inward from its face, e.g. UP
        // covers y 12 to 16.
        shapes.put(Direction.DOWN, Block.m_49796_(6, 0, 6, 10, 4, 10));
        shapes.put(Direction.UP, Block.m_49796_(6, 12, 6, 10, 16, 10));
        shapes.put(Direction.NORTH, Block.m_49796_(6, 6, 0, 10, 10, 4));
        shapes.put(Direction.SOUTH, Block.m_49796_(6, 6, 12, 10, 10, 16));
        shapes.put(Direction.WEST, Block.m_49796_(0, 6, 6, 4, 10, 10));
        shapes.put(Direction.EAST, Block.m_49796_(12, 6, 6, 16, 10, 10));
        return shapes;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    // ---- Drops & item ----------------------------------------------------------------------

    /** Preserve the tier: pick-block and the loot drop both carry it via NBT. */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Only stacks of this block's own item are tagged. Tier 2 or below drops untagged,
        // matching stackWithTier.
        List<ItemStack> drops = super.m_49635_(state, params);
        if (part.tiered()) {
            int tier = tierOf(state);
            if (tier > 2) {
                for (ItemStack s : drops) {
                    if (s.m_150930_(m_5456_())) {
                        s.m_41784_().m_128405_("Tier", tier);
                    }
                }
            }
        }
        return drops;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block uses the same tagging as the drops, so a picked Chaos core carries tier 6.
        return part.tiered() ? stackWithTier(this, tierOf(state)) : super.m_7397_(level, pos, state);
    }

    /* ---------------------------------------------------------------------------------------
       Tooltip — static role description plus the carried tier's stats.
       ------------------------------------------------------------------------------------- */

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        // Untagged stacks show tier 2 stats, the same default used when such a stack is placed.
        int t = stackTier(stack);
        switch (part.kind()) {
            case CORE -> {
                tooltip.add(Component.m_237113_("Tier: " + MatrixPart.tierTitle(t)).m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Central logic core. Determines max allowed tier for Cells & Coils.").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Input/output limits scale with connected Transfer Coils").m_130940_(ChatFormatting.AQUA));
            }
            case CELL -> {
                tooltip.add(Component.m_237113_("Tier: " + MatrixPart.tierTitle(t)).m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Storage Capacity: +" + MatrixPart.formatEnergy(MatrixPart.cellCapacity(t))).m_130940_(ChatFormatting.GREEN));
            }
            case COIL -> {
                tooltip.add(Component.m_237113_("Tier: " + MatrixPart.tierTitle(t)).m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Input / Output: +" + MatrixPart.formatRate(MatrixPart.coilTransfer(t))).m_130940_(ChatFormatting.AQUA));
            }
            case TERMINAL -> tooltip.add(Component.m_237113_("Main controller & telemetry interface of the Stellar Energy Matrix.").m_130940_(ChatFormatting.GRAY));
            case PORT -> {
                tooltip.add(Component.m_237113_("Universal I/O energy interface for the Stellar Energy Matrix.").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Scales throughput with the installed Energy Core tier.").m_130940_(ChatFormatting.AQUA));
            }
            default -> {
            }
        }
    }

    /* ---------------------------------------------------------------------------------------
       Upgrades — per-component tier advancement.
       Right-click an upgradeable component with its matching {@link MatrixUpgradeItem}. Enforces:
         • the upgrade must match the component type;
         • a tier can never be skipped or repeated (target must be exactly current + 1);
         • a non-core part can not exceed the tier allowed by its Energy Core.
       ------------------------------------------------------------------------------------- */

    /**
     * Applies {@code held} as a tier upgrade if it's a {@link MatrixUpgradeItem} for an upgradeable part.
     * Enforces type matching, single-step progression (current + 1, max tier 6, Chaos), and the
     * Energy-Core-tier ceiling for non-core parts.
     */
    public static InteractionResult tryApplyUpgrade(Level level, BlockPos pos, BlockState state, @Nullable Player player,
                                             InteractionHand hand, ItemStack held) {
        // Returns PASS for anything that is not an upgrade item or not an upgradeable matrix part,
        // so normal interaction continues.
        if (!(held.m_41720_() instanceof MatrixUpgradeItem upg)) return InteractionResult.PASS;

        if (!(state.m_60734_() instanceof MatrixBlock mb) || !mb.part().upgradeable()) return InteractionResult.PASS;

        // 1. Type mismatch
        if (!upg.matches(mb.part())) {
            // Rejections return FAIL on both sides, but only the server sends the message, so the
            // player sees it once.
            if (!level.f_46443_ && player != null) {
                player.m_5661_(Component.m_237113_("Invalid upgrade type! Use a " + mb.m_49954_().getString() + " Upgrade on this component.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        int cur = tierOf(state);
        int next = upg.tier();

        // 2. Max tier reached
        if (cur >= 6) {
            if (!level.f_46443_ && player != null) {
                player.m_5661_(Component.m_237113_("Component is already at maximum tier (Chaos).").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // 3. Must upgrade exactly one step
        if (next != cur + 1) {
            if (!level.f_46443_ && player != null) {
                String reqTier = MatrixPart.tierTitle(cur + 1);
                player.m_5661_(Component.m_237113_("Cannot skip or repeat tiers! Requires " + reqTier + " Energy Upgrade.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }

        // 4. Core Energy match limit for non-core parts
        if (mb.part().kind() != MatrixPart.Kind.CORE) {
            int core = MatrixEntity.findMaxAllowedComponentTier(level, pos);
            if (next > core) {
                if (!level.f_46443_ && player != null) {
                    player.m_5661_(Component.m_237113_("Energy Core is at " + MatrixPart.tierTitle(core) + " tier! Upgrade the Energy Core to " + MatrixPart.tierTitle(next) + " first.").m_130940_(ChatFormatting.RED), true);
                }
                return InteractionResult.FAIL;
            }
        }

        // 5. Success! Progress single tier
        if (level.f_46443_) return InteractionResult.SUCCESS;

        BlockState upgraded = state.m_61124_(TIER, next);
        level.m_7731_(pos, upgraded, 3);
        // The item is consumed when there is no player, so upgrades applied without a player still
        // use up the item.
        if (player == null || !player.m_150110_().f_35937_) held.m_41774_(1);
        // Called after the new state is in the world, with both the old and the new tier.
        MatrixEntity.onComponentUpgraded(level, pos, mb.part(), cur, next);

        // Upgrade sound and feedback
        level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.85f, 1.15f + (next - 2) * 0.1f);
        if (player != null) {
            player.m_5661_(Component.m_237113_("Upgraded " + mb.m_49954_().getString() + " to " + MatrixPart.tierTitle(next) + " Tier!").m_130940_(ChatFormatting.GREEN), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);

        // ── Tier upgrade items (per-component, one tier at a time) ─────────
        if (part.upgradeable() && held.m_41720_() instanceof MatrixUpgradeItem) {
            return tryApplyUpgrade(level, pos, state, player, hand, held);
        }

        // ── The Terminal opens the matrix screen ───────────────────────────
        if (part.kind() == MatrixPart.Kind.TERMINAL) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (level.m_7702_(pos) instanceof MatrixEntity terminal) {
                // Syncs before opening, so the screen starts from current data.
                terminal.syncNow();
                // The cast is sound only because the client side has already returned above.
                NetworkHooks.openScreen((ServerPlayer) player, terminal, pos);
            }
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    // ---- Structure invalidation & comparator -----------------------------------------------

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Only a block change, not a mere state change (port mode, tier, arms), re-scans nearby terminals.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            MatrixEntity.invalidateNear(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only replacing the block itself invalidates; state changes (port mode, tier, arms) keep the same Block.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_) {
            MatrixEntity.invalidateNear(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return part.kind() == MatrixPart.Kind.TERMINAL || part.kind() == MatrixPart.Kind.PORT;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof MatrixEntity terminal) return terminal.comparatorOutput();
        if (be instanceof MatrixPortEntity port) {
            MatrixEntity owner = port.owner();
            // A port with no owning terminal outputs 0 rather than failing.
            return owner != null ? owner.comparatorOutput() : 0;
        }
        return 0;
    }

    // ---- Block entity + ticker -------------------------------------------------------------

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the terminal and ports have block entities; the shape cache and arm logic need no
        // per-block data.
        return switch (part.kind()) {
            case TERMINAL -> new MatrixEntity(pos, state);
            case PORT -> new MatrixPortEntity(pos, state);
            default -> null; // no block entity
        };
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Ticking is server-only; the client gets no ticker at all.
        if (level.f_46443_) return null;

        if (part.kind() == MatrixPart.Kind.TERMINAL) {
            return m_152132_(type, MatrixContent.TERMINAL_ENTITY.get(), MatrixEntity::tick);
        }
        if (part.kind() == MatrixPart.Kind.PORT) {
            return m_152132_(type, MatrixContent.PORT_ENTITY.get(), MatrixPortEntity::tick);
        }

        return null;
    }
}
