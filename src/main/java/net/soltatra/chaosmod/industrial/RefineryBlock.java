/*
 * Provides the blocks for each refinery part. create picks a subclass per part, and each subclass
 * adds its own state properties: arms, tier, mode or a block entity. Placement builds the state
 * from the placement context, the item's stored tier and the neighbouring blocks. Neighbour
 * updates then keep each arm flag in step with the block on that side. Placing or removing a
 * block, or changing its tier or mode, calls invalidateNear on the refinery, matrix and extractor
 * entities. Using a terminal opens its screen, and using a matching upgrade item raises a tiered
 * part's tier by one.
 */
package net.soltatra.chaosmod.industrial;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.extractor.ExtractorStructure;
import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.soltatra.chaosmod.matrix.MatrixEntity;
import net.soltatra.chaosmod.matrix.MatrixStructure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

/**
 * Used directly for parts with no extra properties, so its state holds only FACING. Code that may
 * see a subclass checks whether a property exists before reading or setting it.
 */
public class RefineryBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * MODE 0..3 selects the role of the shared port block, as read by effectivePart and written by
     * m_5573_. TIER 2..6 matches the clamping done on placement and in the tooltip.
     */
    public static final IntegerProperty MODE = IntegerProperty.m_61631_("mode", 0, 3), TIER =
            IntegerProperty.m_61631_("tier", 2, 6);
    // Indexed by Direction.ordinal()
    public static final BooleanProperty[] ARMS = {BlockStateProperties.f_61367_, BlockStateProperties.f_61366_,
            BlockStateProperties.f_61368_, BlockStateProperties.f_61370_, BlockStateProperties.f_61371_,
            BlockStateProperties.f_61369_};
    public final RefineryPart part;
    /**
     * The one-argument constructor and create leave this null for every part except TERMINAL, CORE
     * and CHAMBER. Readers in m_6227_ and m_5871_ use REFINERY in place of null.
     */
    public final IndustrialFamily family;

    /**
     * Uses the same family rule as create(RefineryPart), so both entry points agree on which parts
     * belong to REFINERY.
     */
    public RefineryBlock(RefineryPart part) {
        this(part,
                part == RefineryPart.TERMINAL
                        || part == RefineryPart.CORE
                        || part == RefineryPart.CHAMBER
                        ? IndustrialFamily.REFINERY
                        : null);
    }

    public RefineryBlock(RefineryPart part, IndustrialFamily family) {
        super(properties(part));
        this.part = part;
        this.family = family;
        // By this point the property set comes from whichever m_7926_ override applies. The checks
        // let one constructor serve every subclass, because setting a property the state lacks
        // would fail.
        BlockState state = m_49966_().m_61124_(FACING, Direction.NORTH);
        if (state.m_61138_(TIER)) state = state.m_61124_(TIER, 2);
        for (BooleanProperty a : ARMS)
            if (state.m_61138_(a)) state = state.m_61124_(a, false);
        m_49959_(state);
    }

    /**
     * GLASS takes its base properties and sound from a different vanilla block than every other
     * part. All parts share the 5F setting.
     */
    private static BlockBehaviour.Properties properties(RefineryPart part) {
        var p = BlockBehaviour.Properties.m_60926_(part == RefineryPart.GLASS
                ? Blocks.f_50058_
                : Blocks.f_50075_)
                .m_60978_(5F)
                .m_60955_()
                .m_60918_(part == RefineryPart.GLASS ? SoundType.f_56744_ : SoundType.f_56743_);
        if (part == RefineryPart.GLASS) {
            // GLASS alone gets three predicates that return false for every state and position.
            p.m_60971_((s, l, pos) -> false)
                    .m_60960_((s, l, pos) -> false)
                    .m_60924_((s, l, pos) -> false);
        }
        return p;
    }

    public static RefineryBlock create(RefineryPart part) {
        return create(part,
                part == RefineryPart.TERMINAL
                        || part == RefineryPart.CORE
                        || part == RefineryPart.CHAMBER
                        ? IndustrialFamily.REFINERY
                        : null);
    }

    public static RefineryBlock create(RefineryPart part, IndustrialFamily family) {
        // The order of the checks decides the class. A part that is both tiered and internal
        // becomes Tiered, which still gets arms through Component. PORT becomes Port, while
        // TERMINAL and the other port() parts become Machine.
        if (part == RefineryPart.GLASS) return new Glass();
        if (part.tiered()) return new Tiered(part, family);
        if (part == RefineryPart.CONDUIT) return new Conduit();
        if (part.internal()) return new Component(part, family);
        if (part.port() || part == RefineryPart.PORT || part == RefineryPart.TERMINAL)
            return part == RefineryPart.PORT ? new Port() : new Machine(part, family);
        return new RefineryBlock(part, family);
    }

    /**
     * Inverse of the mapping in m_5573_. On the shared port block, MODE 1 means OUTPUT, 2 ENERGY
     * and 3 STABILIZER, and 0 (or any other value) means INPUT. Every other block reports its own
     * part.
     */
    public RefineryPart effectivePart(BlockState s) {
        return this.part == RefineryPart.PORT
                ? switch (s.m_61143_(MODE)) {
                    case 1 -> RefineryPart.OUTPUT;
                    case 2 -> RefineryPart.ENERGY;
                    case 3 -> RefineryPart.STABILIZER;
                    default -> RefineryPart.INPUT;
                }
                : this.part;
    }

    /**
     * Answers four shape and lighting queries with fixed values whatever its state, and returns an
     * empty shape from m_5909_.
     */
    public static class Glass extends RefineryBlock {
        public Glass() {
            super(RefineryPart.GLASS, null);
        }

        @Override
        public boolean m_7420_(BlockState s, BlockGetter l, BlockPos p) {
            return true;
        }

        @Override
        public int m_7753_(BlockState s, BlockGetter l, BlockPos p) {
            return 0;
        }

        @Override
        public float m_7749_(BlockState s, BlockGetter l, BlockPos p) {
            return 1F;
        }

        @Override
        public VoxelShape m_5909_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return Shapes.m_83040_();
        }
    }

    /**
     * Adds all six ARMS flags on top of FACING. These flags let connectionState and m_7417_ record
     * a link per side.
     */
    public static class Component extends RefineryBlock {
        public Component(RefineryPart p) {
            super(p);
        }

        public Component(RefineryPart p, IndustrialFamily f) {
            super(p, f);
        }

        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            b.m_61104_(ARMS);
        }
    }

    /**
     * Carries FACING, six arms and TIER. m_5573_, m_6227_, m_7397_ and the tooltip therefore all
     * apply to it.
     */
    public static class Tiered extends Component {
        public Tiered(RefineryPart p) {
            super(p);
        }

        public Tiered(RefineryPart p, IndustrialFamily f) {
            super(p, f);
        }

        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            b.m_61104_(TIER);
        }
    }

    /**
     * Has arms but no TIER. Its connectsTo accepts any network block, while other armed parts
     * accept only conduits.
     */
    public static class Conduit extends RefineryBlock {
        public Conduit() {
            super(RefineryPart.CONDUIT, null);
        }

        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            b.m_61104_(ARMS);
        }

        @Override
        public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // Central hub plus one arm towards every connected side
            VoxelShape shape = m_49796_(5, 5, 5, 11, 11, 11);
            // Each arm runs from one face into the hub, 4 pixels wide against the hub's 6. For
            // example, WEST adds the box 0,6,6 to 10,10,10, which overlaps the hub from x 5 to 10.
            for (Direction d : Direction.values()) {
                if (s.m_61143_(ARMS[d.ordinal()])) {
                    shape = Shapes.m_83110_(shape, m_49796_(
                            d == Direction.WEST ? 0 : 6,
                            d == Direction.DOWN ? 0 : 6,
                            d == Direction.NORTH ? 0 : 6,
                            d == Direction.EAST ? 16 : 10,
                            d == Direction.UP ? 16 : 10,
                            d == Direction.SOUTH ? 16 : 10));
                }
            }
            return shape;
        }
    }

    /**
     * The terminal gets a RefineryEntity and every other Machine gets a RefineryPortEntity.
     */
    public static class Machine extends RefineryBlock implements EntityBlock {
        public Machine(RefineryPart p) {
            super(p);
        }

        public Machine(RefineryPart p, IndustrialFamily f) {
            super(p, f);
        }

        @Override
        public BlockEntity m_142194_(BlockPos p, BlockState s) {
            return part == RefineryPart.TERMINAL ? new RefineryEntity(p, s) : new RefineryPortEntity(p, s);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> t) {
            // A ticker is returned only when f_46443_ is false and the type is
            // INDUSTRIAL_REFINERY, so port entities never tick. The type check is what makes the
            // cast to RefineryEntity hold.
            return !l.f_46443_ && t == ModBlockEntities.INDUSTRIAL_REFINERY.get()
                    ? (w, p, st, be) -> ((RefineryEntity) be).tick()
                    : null;
        }
    }

    /**
     * Port is the only class with MODE, so sameConfiguration compares MODE only for the shared
     * port block.
     */
    public static class Port extends Machine {
        public Port() {
            super(RefineryPart.PORT, null);
        }

        protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
            super.m_7926_(b);
            b.m_61104_(MODE);
        }
    }

    /**
     * The root of the property chain. Every subclass calls super first, then appends its own
     * properties.
     */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(FACING);
    }

    public BlockState m_5573_(BlockPlaceContext c) {
        // Port variants are all placed as the shared port block with the matching mode
        if (part.port()) {
            return ModBlocks.INDUSTRIAL_PORT
                    .get()
                    .m_49966_()
                    .m_61124_(FACING, c.m_8125_().m_122424_())
                    .m_61124_(MODE, switch (part) {
                        case OUTPUT -> 1;
                        case ENERGY -> 2;
                        case STABILIZER -> 3;
                        default -> 0;
                    });
        }
        // For a non-port block, the facing comes from the placement context.
        BlockState s = m_49966_().m_61124_(FACING, c.m_8125_().m_122424_());
        // The item's stored RefineryTier value is clamped to 2..6, so a stored 9 gives 6 and a
        // stored 0 gives 2.
        if (s.m_61138_(TIER) && c.m_43722_().m_41782_())
            s = s.m_61124_(
                    TIER,
                    Math.max(2, Math.min(6, c.m_43722_().m_41783_().m_128451_("RefineryTier"))));
        // Sets the arms from the neighbours right away, so a newly placed armed block starts out
        // linked.
        if (s.m_61138_(ARMS[0])) s = connectionState(s, c.m_43725_(), c.m_8083_());
        return s;
    }

    /**
     * && binds tighter than ||. The test therefore reads as (part known and network) or matrix
     * network block or extractor network block.
     */
    private static boolean connects(BlockState s) {
        RefineryPart p = RefineryStructure.part(s);
        return p != null
                && p.network()
                || MatrixStructure.isMatrixNetworkBlock(s)
                || ExtractorStructure.isExtractorNetworkBlock(s);
    }

    /**
     * A conduit links to any network block, while any other armed part links only to a conduit.
     * Two chambers side by side, for example, show no arm.
     */
    private boolean connectsTo(BlockState s) {
        return this.part == RefineryPart.CONDUIT ? connects(s) : RefineryStructure.part(s) == RefineryPart.CONDUIT;
    }

    /**
     * Returns s unchanged for blocks without arms. In a plain BlockGetter that is not a
     * LevelReader, every side is recomputed.
     */
    public BlockState connectionState(BlockState s, BlockGetter l, BlockPos p) {
        if (!s.m_61138_(ARMS[0])) return s;
        for (Direction d : Direction.values()) {
            BlockPos n = p.m_121945_(d);
            // Leave arms towards unloaded positions untouched
            if (l instanceof LevelReader r && !r.m_46805_(n)) continue;
            s = s.m_61124_(ARMS[d.ordinal()], connectsTo(l.m_8055_(n)));
        }
        return s;
    }

    /**
     * Only the arm facing the changed neighbour is updated. Blocks without that arm fall back to
     * the default handling.
     */
    public BlockState m_7417_(BlockState s, Direction d, BlockState n, LevelAccessor l, BlockPos p, BlockPos np) {
        return s.m_61138_(ARMS[d.ordinal()])
                ? s.m_61124_(ARMS[d.ordinal()], connectsTo(n))
                : super.m_7417_(s, d, n, l, p, np);
    }

    /**
     * Invalidation runs only when the block, tier or mode differs from the old state. Changes to
     * facing or arms alone trigger nothing.
     */
    public void m_6807_(BlockState s, Level l, BlockPos p, BlockState old, boolean b) {
        super.m_6807_(s, l, p, old, b);
        if (!sameConfiguration(s, old)) {
            RefineryEntity.invalidateNear(l, p);
            MatrixEntity.invalidateNear(l, p);
            IndustrialExtractorEntity.invalidateNear(l, p);
        }
    }

    /**
     * Invalidates around the position the update came from, not around this block, and does so
     * unconditionally.
     */
    public void m_6861_(BlockState s, Level l, BlockPos p, Block b, BlockPos from, boolean b2) {
        RefineryEntity.invalidateNear(l, from);
        MatrixEntity.invalidateNear(l, from);
        IndustrialExtractorEntity.invalidateNear(l, from);
    }

    public void m_6810_(BlockState s, Level l, BlockPos p, BlockState n, boolean moved) {
        // Contents are dropped only when the block itself is replaced, not on a state change
        // within the same block.
        if (!s.m_60713_(n.m_60734_()) && l.m_7702_(p) instanceof RefineryEntity be) be.dropContents();
        if (!sameConfiguration(s, n)) {
            RefineryEntity.invalidateNear(l, p);
            MatrixEntity.invalidateNear(l, p);
            IndustrialExtractorEntity.invalidateNear(l, p);
        }
        super.m_6810_(s, l, p, n, moved);
    }

    /**
     * Returns false whenever the blocks differ, and ignores FACING and ARMS. For example, a port
     * changing MODE from 0 to 1 counts as a new configuration.
     */
    private static boolean sameConfiguration(BlockState a, BlockState b) {
        if (!a.m_60713_(b.m_60734_())) return false;
        return (!a.m_61138_(TIER) || a.m_61143_(TIER).equals(b.m_61143_(TIER)))
                && (!a.m_61138_(MODE) || a.m_61143_(MODE).equals(b.m_61143_(MODE)));
    }

    public boolean m_6104_(BlockState s, BlockState n, Direction d) {
        // Glass reports true against another block of the same kind, whatever the direction. Other
        // cases go to the default.
        return this.part == RefineryPart.GLASS && n.m_60713_(this) || super.m_6104_(s, n, d);
    }

    public InteractionResult m_6227_(
            BlockState s, Level l, BlockPos p, Player player, InteractionHand h, BlockHitResult hit) {
        if (this.part == RefineryPart.TERMINAL) {
            // The screen opens only when f_46443_ is false and the player is a ServerPlayer. The
            // result is built from the same flag on both sides.
            if (!l.f_46443_
                    && player instanceof ServerPlayer sp
                    && l.m_7702_(p) instanceof RefineryEntity be) NetworkHooks.openScreen(sp, be, p);
            return InteractionResult.m_19078_(l.f_46443_);
        }
        // Only the upgrade item of the same family, kind and next tier applies
        if (this.part.tiered() && player.m_21120_(h).m_41720_() instanceof RefineryUpgradeItem u &&
                u.family == (family != null ? family : IndustrialFamily.REFINERY) &&
                u.core == (part == RefineryPart.CORE) &&
                u.tier == s.m_61143_(TIER) + 1) {
            if (!l.f_46443_ && player.m_36326_() && l.m_7966_(player, p)) {
                // The tier is written with flag 3. One item is consumed unless m_7500_ holds for
                // the player, and then the refinery entities nearby are invalidated.
                l.m_7731_(p, s.m_61124_(TIER, u.tier), 3);
                if (!player.m_7500_()) player.m_21120_(h).m_41774_(1);
                RefineryEntity.invalidateNear(l, p);
            }
            return InteractionResult.m_19078_(l.f_46443_);
        }
        return InteractionResult.PASS;
    }

    /**
     * The picked stack records the current tier, so m_5573_ restores it when the stack is placed.
     */
    public net.minecraft.world.item.ItemStack m_7397_(BlockGetter l, BlockPos p, BlockState s) {
        var stack = new net.minecraft.world.item.ItemStack(this);
        if (s.m_61138_(TIER)) stack.m_41784_().m_128405_("RefineryTier", s.m_61143_(TIER));
        return stack;
    }

    public void m_5871_(
            net.minecraft.world.item.ItemStack stack,
            BlockGetter level,
            java.util.List<net.minecraft.network.chat.Component> tooltip,
            net.minecraft.world.item.TooltipFlag flag) {
        if (!this.part.tiered()) return;
        var tag = stack.m_41783_();
        int tier = 2;
        if (tag != null) {
            try {
                // Integer.parseInt throws NumberFormatException on a missing or non-numeric tier
                // string. The catch then falls back to RefineryTier, and failing that to 2.
                tier = Integer.parseInt(tag.m_128469_("BlockStateTag").m_128461_("tier"));
            } catch (NumberFormatException ignored) {
                tier = tag.m_128441_("RefineryTier") ? tag.m_128451_("RefineryTier") : 2;
            }
        }
        // The clamp keeps the index into RefineryRecipes.TIERS within 2..6.
        tier = Math.max(2, Math.min(6, tier));
        tooltip.add(net.minecraft.network.chat.Component.m_237113_(RefineryRecipes.TIERS[tier])
                .m_130940_(net.minecraft.ChatFormatting.AQUA));
        // The upgrade hint appears only below tier 6 and names the upgrade item for tier + 1 of
        // this family and kind.
        if (tier < 6)
            tooltip.add(
                    net.minecraft.network.chat.Component.m_237110_(
                                    "gui.chaosmod.refinery.upgrade",
                                    1,
                                    new net.minecraft.world.item.ItemStack(RefineryUpgradeItem.get(
                                                    family != null ? family : IndustrialFamily.REFINERY,
                                                    part == RefineryPart.CORE,
                                                    tier + 1))
                                            .m_41786_())
                            .m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
