/*
 * Defines the placeable blocks of a multi-block extractor and what each does when placed, shaped,
 * upgraded, broken or used. The static create method picks a subclass by part kind: Core and
 * Chamber add a tier and six conduit arms to their state, while Terminal and the plain fallback
 * keep only a facing. Arm flags are set on placement and on neighbour updates, and they feed a
 * cached outline and collision shape. Core and chamber upgrades change the tier in place and
 * notify the terminal's block entity. Changes to block or tier near the structure call
 * IndustrialExtractorEntity.invalidateNear. Only the terminal has a block entity, ticks on the
 * server and opens a screen.
 */
package net.soltatra.chaosmod.extractor;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.industrial.RefineryPart;
import net.soltatra.chaosmod.industrial.RefineryStructure;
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
import net.minecraft.world.level.LevelReader;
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
 * Components of the Industrial Extractor: a {@link Terminal} hosting the block entity, a tiered
 * {@link Core}, and tiered {@link Chamber}s. Core and chambers carry connection arms that track
 * which of the six neighbouring blocks are conduits. Only the terminal opens a screen and ticks.
 */
public class ExtractorBlock extends BaseEntityBlock {
    /**
     * Facing is horizontal and is set at placement to point back toward the placing player.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Tier and arm properties are the same objects the refinery blocks use, so code that reads
     * either set of blocks sees one property set.
     */
    public static final IntegerProperty TIER = RefineryBlock.TIER;
    /**
     * Indexed by Direction ordinal throughout this class, so the array must list its six flags in
     * Direction order.
     */
    public static final BooleanProperty[] ARMS = RefineryBlock.ARMS;

    /**
     * Cached once, so the neighbour loops do not allocate a new array for each call.
     */
    private static final Direction[] DIRS = Direction.values();
    /**
     * Built before the cache below can ask for it, because static fields are set in order.
     */
    private static final Map<Direction, VoxelShape> ARM_SHAPES = createArmShapes();
    /**
     * Core body: a 13-pixel-wide base slab and top slab joined by a narrower 11-pixel column.
     */
    private static final VoxelShape CORE_BASE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(1.5, 0, 1.5, 14.5, 3, 14.5),
            Block.m_49796_(1.5, 13, 1.5, 14.5, 16, 14.5),
            Block.m_49796_(2.5, 3, 2.5, 13.5, 13, 13.5)
    );
    /**
     * Chamber body: same slabs, but the middle column runs 12 pixels front to back instead of 11.
     */
    private static final VoxelShape CHAMBER_BASE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(1.5, 0, 1.5, 14.5, 3, 14.5),
            Block.m_49796_(1.5, 13, 1.5, 14.5, 16, 14.5),
            Block.m_49796_(2.5, 3, 2, 13.5, 13, 14)
    );

    private final ExtractorPart part;
    /**
     * One shape per full block state, built lazily; a concurrent map, so lookups from several
     * threads cannot corrupt it.
     */
    private final Map<BlockState, VoxelShape> shapeCache = new ConcurrentHashMap<>();

    /**
     * Any kind other than the three named ones gets a plain ExtractorBlock, whose state holds only
     * the facing.
     */
    public static ExtractorBlock create(ExtractorPart part) {
        return switch (part.kind()) {
            case TERMINAL -> new Terminal(part);
            case CORE -> new Core(part);
            case CHAMBER -> new Chamber(part);
            default -> new ExtractorBlock(part);
        };
    }

    /**
     * The block's state definition is built inside the superclass constructor, so the Core and
     * Chamber overrides have already added tier and arms by the time the default state is made
     * here.
     */
    protected ExtractorBlock(ExtractorPart part) {
        super(propertiesFor(part));
        this.part = part;
        // Tier and arms are set only where the subclass registered them; setting an unregistered
        // property would throw.
        BlockState state = this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH);
        // Default tier is 2, the same value tierOf and stackTier fall back to.
        if (state.m_61138_(TIER)) state = state.m_61124_(TIER, 2);
        for (BooleanProperty arm : ARMS) {
            if (state.m_61138_(arm)) state = state.m_61124_(arm, false);
        }
        this.m_49959_(state);
    }

    /**
     * Registers no tier or arms, so tierOf reads it as 2 and connectionState leaves it unchanged.
     */
    public static final class Terminal extends ExtractorBlock { public Terminal(ExtractorPart part) { super(part); } }
    public static final class Core extends ExtractorBlock {
        public Core(ExtractorPart part) { super(part); }
        @Override protected void m_7926_(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(TIER);
            builder.m_61104_(ARMS);
        }
    }
    public static final class Chamber extends ExtractorBlock {
        public Chamber(ExtractorPart part) { super(part); }
        @Override protected void m_7926_(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(TIER);
            builder.m_61104_(ARMS);
        }
    }

    /**
     * All parts share strength 5 and blast resistance 9, need the correct tool to drop, and let
     * light through.
     */
    private static BlockBehaviour.Properties propertiesFor(ExtractorPart part) {
        BlockBehaviour.Properties props = BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60955_()
                .m_60913_(5.0F, 9.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_();
        // Internal parts glow by tier: light is 6 + 2 × tier, capped at 15, so tier 2 gives 10,
        // tier 4 gives 14 and tier 5 gives 16, clamped to 15. Internal parts without a tier give
        // 6.
        if (part.internal()) {
            props = props.m_60955_().m_60953_(state -> {
                if (state.m_61138_(TIER)) {
                    int level = state.m_61143_(TIER).intValue();
                    return Math.min(15, 6 + level * 2);
                }
                return 6;
            });
        }
        return props;
    }

    public ExtractorPart part() {
        return this.part;
    }

    /**
     * Blocks without a tier property, such as the terminal, count as tier 2.
     */
    public static int tierOf(BlockState state) {
        return state.m_61138_(TIER) ? state.m_61143_(TIER).intValue() : 2;
    }

    /** Reads the tier stored on an item stack, defaulting to 2. */
    public static int stackTier(ItemStack stack) {
        // A stack with no tag is a plain item at the default tier.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 2;
        // The explicit ExtractorTier int takes precedence over a block-state tag.
        if (tag.m_128441_("ExtractorTier")) {
            return ExtractorRecipes.clampTier(tag.m_128451_("ExtractorTier"));
        }
        // Block-state tags store values as strings, so the tier is parsed, and text that is not a
        // number falls back to 2.
        if (tag.m_128441_("BlockStateTag") && tag.m_128469_("BlockStateTag").m_128441_("tier")) {
            try {
                return ExtractorRecipes.clampTier(Integer.parseInt(tag.m_128469_("BlockStateTag").m_128461_("tier")));
            } catch (NumberFormatException e) {
                return 2;
            }
        }
        return 2;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Parts marked tiered must be built as Core or Chamber, or setting the tier here throws.
        BlockState state = this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        if (this.part.tiered()) {
            state = state.m_61124_(TIER, stackTier(context.m_43722_()));
        }
        // Arms are resolved at once, so a new block joins to conduits that are already placed
        // without waiting for a neighbour update.
        return connectionState(state, context.m_43725_(), context.m_8083_());
    }

    /** Sets all six connection arms from the neighbouring blocks, skipping unloaded positions. */
    public BlockState connectionState(BlockState state, BlockGetter level, BlockPos pos) {
        // Only the first arm is checked, because Core and Chamber register all six together.
        if (!state.m_61138_(ARMS[0])) return state;
        BlockState next = state;
        for (Direction dir : DIRS) {
            BlockPos adj = pos.m_121945_(dir);
            // An unloaded neighbour keeps its current flag instead of forcing a chunk load. A
            // plain BlockGetter that is not a LevelReader has every neighbour read.
            if (level instanceof LevelReader reader && !reader.m_46805_(adj)) continue;
            next = next.m_61124_(ARMS[dir.ordinal()], connectsToConduit(level.m_8055_(adj)));
        }
        return next;
    }

    /** Whether an arm should connect to the given neighbour, i.e. it is a conduit. */
    private boolean connectsToConduit(BlockState neighbor) {
        // Only blocks that RefineryStructure classifies as a conduit count; other extractor or
        // refinery parts do not raise an arm.
        return RefineryStructure.part(neighbor) == RefineryPart.CONDUIT;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the arm facing the changed neighbour is recomputed; the other five keep their
        // values.
        BooleanProperty prop = ARMS[direction.ordinal()];
        // Terminal and plain blocks have no arms and defer to the default update.
        if (!state.m_61138_(prop)) return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
        return state.m_61124_(prop, connectsToConduit(neighborState));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Shell parts are full cubes.
        if (this.part.shell()) return Shapes.m_83144_();
        // The facing is part of the cache key even though the built shape ignores it, so states
        // that differ only in facing are built separately and come out equal.
        return this.shapeCache.computeIfAbsent(state, this::buildComponentShape);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision matches the outline exactly, so players walk on the same slabs and arm stubs
        // they see highlighted.
        return m_5940_(state, level, pos, context);
    }

    private VoxelShape buildComponentShape(BlockState state) {
        // Blocks that are not shell, core or chamber get a full cube, and arms are added only when
        // present.
        VoxelShape base = switch (this.part.kind()) {
            case CORE -> CORE_BASE_SHAPE;
            case CHAMBER -> CHAMBER_BASE_SHAPE;
            default -> Shapes.m_83144_();
        };
        if (state.m_61138_(ARMS[0])) {
            for (Direction dir : DIRS) {
                if (state.m_61143_(ARMS[dir.ordinal()]).booleanValue()) {
                    // Each connected arm is joined onto the body; for example, arms down and north
                    // add a 4×4 stub through the bottom face and one through the north face.
                    base = Shapes.m_83110_(base, ARM_SHAPES.get(dir));
                }
            }
        }
        return base;
    }

    /**
     * Each arm is a 4×4-pixel square centred on its face (6 to 10) that reaches 4 pixels into the
     * block from that face.
     */
    private static Map<Direction, VoxelShape> createArmShapes() {
        Map<Direction, VoxelShape> map = new EnumMap<>(Direction.class);
        map.put(Direction.DOWN, Block.m_49796_(6, 0, 6, 10, 4, 10));
        map.put(Direction.UP, Block.m_49796_(6, 12, 6, 10, 16, 10));
        map.put(Direction.NORTH, Block.m_49796_(6, 6, 0, 10, 10, 4));
        map.put(Direction.SOUTH, Block.m_49796_(6, 6, 12, 10, 10, 16));
        map.put(Direction.WEST, Block.m_49796_(0, 6, 6, 4, 10, 10));
        map.put(Direction.EAST, Block.m_49796_(12, 6, 6, 16, 10, 10));
        return map;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only facing turns; arm flags are tied to absolute directions and are not rotated here.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation the mirror implies for the current facing.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = super.m_49635_(state, params);
        // Tier is written only above 2, so tier-2 drops stay untagged and stack with freshly
        // crafted items. stackTier reads an untagged stack back as 2.
        if (this.part.tiered()) {
            int tier = tierOf(state);
            if (tier > 2) {
                for (ItemStack stack : drops) {
                    // Only stacks of this block's own item are tagged; any other loot passes
                    // through unchanged.
                    if (stack.m_150930_(m_5456_())) {
                        stack.m_41784_().m_128405_("ExtractorTier", tier);
                    }
                }
            }
        }
        return drops;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        // Pick-block follows the same rule as drops, so the picked item places back at the same
        // tier.
        ItemStack stack = new ItemStack(this);
        if (this.part.tiered()) {
            int tier = tierOf(state);
            if (tier > 2) {
                stack.m_41784_().m_128405_("ExtractorTier", tier);
            }
        }
        return stack;
    }

    @Override
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
        switch (this.part.kind()) {
            case TERMINAL -> {
                tooltip.add(Component.m_237113_("Main controller & Extraction Profile scheduler for the Industrial Extractor.").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Supports Global Filters, Extraction Profiles, and Weighted Fair Scheduling.").m_130940_(ChatFormatting.AQUA));
            }
            case CORE -> {
                // Tier comes from the stack, so untagged items show tier 2.
                int tier = stackTier(stack);
                tooltip.add(Component.m_237113_("Tier: " + ExtractorRecipes.tierName(tier)).m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Determines which resource tiers are unlocked across all Extraction Chambers.").m_130940_(ChatFormatting.GRAY));
            }
            case CHAMBER -> {
                int tier = stackTier(stack);
                // Root locale keeps the decimal point as '.' whatever the player's language.
                tooltip.add(Component.m_237113_("Tier: " + ExtractorRecipes.tierName(tier) + String.format(java.util.Locale.ROOT, " (%.1fx Speed)", ExtractorPart.chamberSpeedMultiplier(tier))).m_130940_(ChatFormatting.GOLD));
                tooltip.add(Component.m_237113_("Modular parallel extraction unit.").m_130940_(ChatFormatting.GRAY));
                tooltip.add(Component.m_237113_("Right-Click with Extraction Chamber Upgrades to boost extraction speed.").m_130940_(ChatFormatting.AQUA));
            }
        }
    }

    /** Applies a one-step core tier upgrade from the held item; the player may be null. */
    public static InteractionResult tryApplyCoreUpgrade(Level level, BlockPos pos, BlockState state, @Nullable Player player, ItemStack held, int targetTier) {
        // Returns PASS for any state that is not a core, so callers may pass any block without
        // checking first.
        if (!(state.m_60734_() instanceof ExtractorBlock eb) || eb.part() != ExtractorPart.CORE) return InteractionResult.PASS;
        int currentTier = tierOf(state);
        // Tier 6 is the ceiling; the check runs before the step check, so a maxed core shows the
        // maximum-tier message.
        if (currentTier >= 6) {
            // Messages go only from the server, so the player does not see them twice; true puts
            // them in the action bar.
            if (!level.f_46443_ && player != null) {
                player.m_5661_(Component.m_237113_("Extraction Core is already at maximum tier (Chaos).").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // Upgrades must go exactly one step: a tier-3 core accepts only a tier-4 upgrade, and
        // tier-2 or tier-5 upgrades fail.
        if (targetTier != currentTier + 1) {
            if (!level.f_46443_ && player != null) {
                String expected = ExtractorRecipes.tierName(currentTier + 1);
                player.m_5661_(Component.m_237113_("Cannot skip or repeat tiers! Requires " + expected + " Extraction Core Upgrade.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The client stops here after the same checks, so it predicts success without changing
        // anything; the server makes the change.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Flag 3 notifies neighbours and sends the new state to clients.
        level.m_7731_(pos, state.m_61124_(TIER, targetTier), 3);
        // Creative players keep the item; with no player the item is always consumed.
        if (player == null || !player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        // Called after the state is set, so the block entity reads the new tier.
        IndustrialExtractorEntity.onCoreUpgraded(level, pos, targetTier);
        // Pitch rises with tier: 1.15 + (tier − 2) × 0.1, so tier 3 gives 1.25 and tier 6 gives
        // 1.55.
        level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.85F, 1.15F + (targetTier - 2) * 0.1F);
        if (player != null) {
            player.m_5661_(Component.m_237113_("Upgraded Extraction Core to " + ExtractorRecipes.tierName(targetTier) + " Tier!").m_130940_(ChatFormatting.GREEN), true);
        }
        return InteractionResult.CONSUME;
    }

    /** Applies a one-step chamber tier upgrade, capped at the owning core's tier; the player may be null. */
    public static InteractionResult tryApplyChamberUpgrade(Level level, BlockPos pos, BlockState state, @Nullable Player player, ItemStack held, int targetTier) {
        if (!(state.m_60734_() instanceof ExtractorBlock eb) || eb.part() != ExtractorPart.CHAMBER) return InteractionResult.PASS;
        int currentTier = tierOf(state);
        if (currentTier >= 6) {
            if (!level.f_46443_ && player != null) {
                player.m_5661_(Component.m_237113_("Extraction Chamber is already at maximum tier (Chaos).").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (targetTier != currentTier + 1) {
            if (!level.f_46443_ && player != null) {
                String expected = ExtractorRecipes.tierName(currentTier + 1);
                player.m_5661_(Component.m_237113_("Cannot skip or repeat tiers! Requires " + expected + " Extraction Chamber Upgrade.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // With no owning terminal found, the core cap is skipped and the step rules alone decide.
        IndustrialExtractorEntity owner = IndustrialExtractorEntity.owner(level, pos);
        // A chamber can reach its core's tier but not pass it: with a tier-4 core, upgrading to 4
        // works and to 5 fails.
        if (owner != null && targetTier > owner.tier()) {
            if (!level.f_46443_ && player != null) {
                player.m_5661_(Component.m_237113_("Cannot upgrade Chamber above the Extraction Core tier (" + ExtractorRecipes.tierName(owner.tier()) + ")!").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        if (level.f_46443_) return InteractionResult.SUCCESS;

        level.m_7731_(pos, state.m_61124_(TIER, targetTier), 3);
        if (player == null || !player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        // Runs after the new tier is in the world, as on the core path.
        IndustrialExtractorEntity.onChamberUpgraded(level, pos, targetTier);
        level.m_5594_(null, pos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.85F, 1.15F + (targetTier - 2) * 0.1F);
        if (player != null) {
            player.m_5661_(Component.m_237113_(String.format(java.util.Locale.ROOT, "Upgraded Extraction Chamber to %s Tier (%.1fx Speed)!", ExtractorRecipes.tierName(targetTier), ExtractorPart.chamberSpeedMultiplier(targetTier))).m_130940_(ChatFormatting.GREEN), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        if (this.part == ExtractorPart.CORE) {
            if (held.m_41720_() instanceof ExtractorUpgradeItem upgrade && upgrade.isCore()) {
                return tryApplyCoreUpgrade(level, pos, state, player, held, upgrade.tier());
            }
            // Refinery upgrade items are accepted here too, using the same core flag and tier to
            // pick the path.
            if (held.m_41720_() instanceof net.soltatra.chaosmod.industrial.RefineryUpgradeItem refUpgrade && refUpgrade.core) {
                return tryApplyCoreUpgrade(level, pos, state, player, held, refUpgrade.tier);
            }
        }
        if (this.part == ExtractorPart.CHAMBER) {
            if (held.m_41720_() instanceof ExtractorUpgradeItem upgrade && !upgrade.isCore()) {
                return tryApplyChamberUpgrade(level, pos, state, player, held, upgrade.tier());
            }
            if (held.m_41720_() instanceof net.soltatra.chaosmod.industrial.RefineryUpgradeItem refUpgrade && !refUpgrade.core) {
                return tryApplyChamberUpgrade(level, pos, state, player, held, refUpgrade.tier);
            }
            // Speed modules set a per-chamber multiplier on the owning terminal rather than
            // changing the block's tier.
            if (held.m_41720_() instanceof net.soltatra.chaosmod.item.custom.MachineModuleItem module && module.kind() == net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.SPEED) {
                // The client claims success even when no owner exists; on the server a chamber
                // with no owner falls through to PASS.
                if (level.f_46443_) return InteractionResult.SUCCESS;
                IndustrialExtractorEntity owner = IndustrialExtractorEntity.owner(level, pos);
                if (owner != null) {
                    // Boost is 1 + power / 6, with the added part capped at 7: power 12 gives
                    // 3.0x, and power 42 or more gives the maximum of 8.0x.
                    double boost = 1.0 + Math.min(7.0, module.power() / 6.0);
                    owner.setChamberSpeedMultiplier(pos, boost);
                    if (!player.m_150110_().f_35937_) {
                        held.m_41774_(1);
                    }
                    player.m_5661_(Component.m_237113_(String.format(java.util.Locale.ROOT, "Chamber speed set to %.1fx!", boost)).m_130940_(ChatFormatting.GREEN), true);
                    return InteractionResult.CONSUME;
                }
            }
        }
        if (this.part == ExtractorPart.TERMINAL) {
            if (level.f_46443_) return InteractionResult.SUCCESS;
            // The screen opens only on the server for a real server player; CONSUME is returned
            // either way, so the click is not passed on.
            if (level.m_7702_(pos) instanceof IndustrialExtractorEntity terminal && player instanceof ServerPlayer sp) {
                NetworkHooks.openScreen(sp, terminal, pos);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // Placing a state that only changes arms or facing does not trigger a rescan; a new block
        // or a new tier does.
        if (!level.f_46443_ && !sameConfiguration(state, oldState)) {
            IndustrialExtractorEntity.invalidateNear(level, pos);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (!level.f_46443_) {
            // Invalidates around the neighbour that changed, not around this block, so the
            // structure scan is centred on the new or removed piece.
            IndustrialExtractorEntity.invalidateNear(level, fromPos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Contents drop only when the block itself is replaced, not when just its state changes,
        // such as a tier upgrade.
        if (!state.m_60713_(newState.m_60734_())) {
            if (level.m_7702_(pos) instanceof IndustrialExtractorEntity be) {
                be.dropContents();
            }
        }
        // Both steps come before the superclass call, which removes the block entity, so
        // dropContents still has an entity to empty.
        if (!level.f_46443_ && !sameConfiguration(state, newState)) {
            IndustrialExtractorEntity.invalidateNear(level, pos);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    /**
     * Different blocks always differ; blocks without tier count as the same; otherwise only the
     * tier is compared, so facing and arms are ignored.
     */
    private static boolean sameConfiguration(BlockState a, BlockState b) {
        if (!a.m_60713_(b.m_60734_())) return false;
        if (!a.m_61138_(TIER)) return true;
        return a.m_61143_(TIER).equals(b.m_61143_(TIER));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the terminal has a block entity; core and chambers have none.
        return this.part == ExtractorPart.TERMINAL ? new IndustrialExtractorEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients and non-terminal parts get no ticker, so only the server-side terminal runs
        // tick.
        if (level.f_46443_ || this.part != ExtractorPart.TERMINAL) return null;
        // The helper returns a ticker only when the requested type matches the terminal entity
        // type, which makes the cast safe.
        return m_152132_(type, ExtractorContent.TERMINAL_ENTITY.get(), (lvl, p, st, be) -> ((IndustrialExtractorEntity)be).tick());
    }
}
