/*
 * Implements a gateway portal block that is thin, has no collision, and carries an axis and a
 * chaos flag. Its teleportPlayer method first looks for a terminal below the portal cell. If that
 * terminal has a recorded return portal, the player is sent back to that terminal. Otherwise the
 * player goes forward into the rift dimension at the reality the terminal has selected. For a
 * forward trip the code reuses a matching gateway already at the target, or finds ground and
 * builds a new 5x5 frame whose terminal points back to the origin. The chosen target is cached in
 * the origin terminal's persistent data, and removing a portal block tears down the nearby
 * gateway.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.soltatra.chaosmod.event.GatewayPlayerEvents;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealityGatewayBounds;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealityWorldType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GatewayPortalBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;
    /**
     * Set from the tier of the chosen reality when a destination portal is built; nothing in this
     * block reads it back.
     */
    public static final BooleanProperty CHAOS = BooleanProperty.m_61465_("chaos");

    // Formas finas de seleção para cada eixo do portal (sem colisão)
    protected static final VoxelShape X_AXIS_SHAPE = Block.m_49796_(0.0, 0.0, 6.0, 16.0, 16.0, 10.0);
    /**
     * Each shape is 4 pixels thick and centred in the block, so an X-axis portal spans the full X
     * width and a Z-axis portal spans the full Z depth.
     */
    protected static final VoxelShape Z_AXIS_SHAPE = Block.m_49796_(6.0, 0.0, 0.0, 10.0, 16.0, 16.0);

    public GatewayPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is an X-axis, non-chaos portal; createGatewayPortal overrides both
        // properties when it places portal blocks.
        this.m_49959_(((this.f_49792_.m_61090_()).m_61124_(AXIS, Direction.Axis.X)).m_61124_(CHAOS, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the default state above and the property
        // setters in createGatewayPortal would fail.
        builder.m_61104_(AXIS, CHAOS);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
        // Any axis other than Z, including Y, falls back to the X-axis outline.
        return state.m_61143_(AXIS) == Direction.Axis.Z ? Z_AXIS_SHAPE : X_AXIS_SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
        // As the shape comment above says, portal cells have no collision, so a player can stand
        // inside the frame.
        return Shapes.m_83040_();
    }

    /**
     * Does nothing if the level has no server. Every rejected destination goes through
     * rejectDestination, which still locks the player just as a successful trip does.
     */
    public void teleportPlayer(Level level, BlockPos portalPos, ServerPlayer player) {
        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        GatewayTerminalEntity currentTerminal = findNearbyTerminal(level, portalPos);
        // A terminal with a return portal is a destination-side gateway, so its portal always
        // leads back and never on to a new reality.
        if (currentTerminal != null && currentTerminal.hasReturnPortal()) {
            ResourceKey<Level> returnLevelKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(currentTerminal.getReturnDimension()));
            ServerLevel returnLevel = server.m_129880_(returnLevelKey);
            if (returnLevel == null) return;

            BlockPos originalTerminalPos = currentTerminal.getReturnPortalPos();
            // The origin terminal must lie inside the return level's border with a margin of 4.
            // The 5-block-tall frame built on it must also fit between the level's lower and upper
            // height limits.
            if (!RealityGatewayBounds.contains(returnLevel.m_6857_(), originalTerminalPos, 4)
                    || originalTerminalPos.m_123342_() < returnLevel.m_141937_()
                    || originalTerminalPos.m_123342_() + 4 >= returnLevel.m_151558_()) {
                rejectDestination(player);
                return;
            }

            BlockPos returnFeet = originalTerminalPos.m_7494_();
            // The origin terminal block must still exist, and the two cells above it (feet and
            // head) must have empty shapes and hold no fluid.
            if (!returnLevel.m_8055_(originalTerminalPos).m_60713_(ModBlocks.GATEWAY_TERMINAL.get())
                    || !returnLevel.m_8055_(returnFeet).m_60812_(returnLevel, returnFeet).m_83281_()
                    || !returnLevel.m_8055_(returnFeet.m_7494_()).m_60812_(returnLevel, returnFeet.m_7494_()).m_83281_()
                    || !returnLevel.m_6425_(returnFeet).m_76178_()
                    || !returnLevel.m_6425_(returnFeet.m_7494_()).m_76178_()) {
                rejectDestination(player);
                return;
            }

            GatewayPlayerEvents.lockAfterTravel(player);
            // The player lands on the block above the terminal, at its X/Z centre (+0.5), keeping
            // the current rotation.
            BlockPos insidePortalPos = originalTerminalPos.m_6630_(1); // Leva para o portal central (1 bloco acima do console)
            player.m_8999_(returnLevel, insidePortalPos.m_123341_() + 0.5, insidePortalPos.m_123342_(), insidePortalPos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
            return;
        }

        ServerLevel targetLevel = server.m_129880_(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        if (targetLevel == null) return;

        // Falls back to the portal cell itself when no terminal is found. In practice the forward
        // path below only runs when a terminal exists, so the real terminal position is recorded
        // as the return point.
        BlockPos originTerminalPos = findOriginTerminalPos(level, portalPos);
        boolean chaosPortal = false;

        if (currentTerminal != null && currentTerminal.getSelectedReality() != null) {
            RealityData selectedReality = currentTerminal.prepareSelectedReality(targetLevel);
            if (selectedReality == null) {
                rejectDestination(player);
                return;
            }

            BlockPos desiredTargetPortalPos = selectedReality.targetPos;
            // Only tier 8 realities produce chaos-flagged destination portals.
            chaosPortal = selectedReality.tier == 8;

            // Uses a border margin of 64, wider than the 4 used for the final portal position, so
            // the search that can shift up to 128 blocks starts well inside the border.
            if (!RealityGatewayBounds.contains(targetLevel.m_6857_(), desiredTargetPortalPos, 64)) {
                rejectDestination(player);
                return;
            }

            Direction.Axis axis = level.m_8055_(portalPos).m_61143_(AXIS);
            // The new gateway's terminal faces across the portal plane: an X-axis portal gives a
            // NORTH-facing terminal, and any other axis gives EAST.
            Direction facing = (axis == Direction.Axis.X) ? Direction.NORTH : Direction.EAST;

            // The key is built from the desired position packed into a long, so each desired
            // target gets its own cache slot in the origin terminal. The stored value is the
            // packed position where the gateway actually stands.
            String cacheKey = "GatewayDestination_" + desiredTargetPortalPos.m_121878_();
            GatewayTerminalEntity existingDestinationTerminal = null;

            if (currentTerminal.getPersistentData().m_128441_(cacheKey)) {
                BlockPos cached = BlockPos.m_122022_(currentTerminal.getPersistentData().m_128454_(cacheKey));
                // A cached position is only trusted if it passes the same checks as a fresh scan.
                // It must be a safe destination and an intact terminal, and it must point back to
                // this exact origin terminal and dimension.
                if (isSafeDestination(targetLevel, cached, desiredTargetPortalPos)
                        && targetLevel.m_7702_(cached) instanceof GatewayTerminalEntity terminal
                        && terminal.hasReturnPortal()
                        && terminal.getReturnPortalPos().equals(originTerminalPos)
                        && terminal.getReturnDimension().equals(level.m_46472_().m_135782_().toString())
                        && isValidExistingGateway(targetLevel, cached)) {
                    existingDestinationTerminal = terminal;
                }
            }

            if (existingDestinationTerminal == null) {
                existingDestinationTerminal = findExistingDestinationTerminal(targetLevel, desiredTargetPortalPos, level, originTerminalPos);
            }

            BlockPos targetPortalPos;
            if (existingDestinationTerminal != null) {
                targetPortalPos = existingDestinationTerminal.m_58899_();
            } else {
                // Returns null when no column qualifies; the isSafeDestination check below then
                // rejects the trip, because it fails on a null portal.
                targetPortalPos = findGroundedPortalBase(targetLevel, desiredTargetPortalPos, facing);

                // Scans again after the base search. The base search reads blocks across the same
                // offset columns, which can make chunks available that the first scan skipped at
                // its chunk check.
                existingDestinationTerminal = findExistingDestinationTerminal(targetLevel, desiredTargetPortalPos, level, originTerminalPos);
                if (existingDestinationTerminal != null) {
                    targetPortalPos = existingDestinationTerminal.m_58899_();
                }

                if (!isSafeDestination(targetLevel, targetPortalPos, desiredTargetPortalPos)) {
                    rejectDestination(player);
                    return;
                }

                // A gateway is built only when neither scan found one, so repeated trips reuse the
                // same structure instead of stacking new frames.
                if (existingDestinationTerminal == null) {
                    createGatewayPortal(targetLevel, targetPortalPos, facing, level, originTerminalPos, chaosPortal);
                }
            }

            // Repeated here because a terminal reused from the cache or a scan skips the checks in
            // the else branch above.
            if (!isSafeDestination(targetLevel, targetPortalPos, desiredTargetPortalPos)) {
                rejectDestination(player);
                return;
            }

            // Cached only after the destination passed every check. Marking the block entity
            // changed lets the new value persist with the terminal.
            currentTerminal.getPersistentData().m_128356_(cacheKey, targetPortalPos.m_121878_());
            currentTerminal.m_6596_();

            GatewayPlayerEvents.lockAfterTravel(player);
            BlockPos insidePortalPos = targetPortalPos.m_6630_(1);
            player.m_8999_(targetLevel, insidePortalPos.m_123341_() + 0.5, insidePortalPos.m_123342_(), insidePortalPos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        } else {
            rejectDestination(player);
        }
    }

    private static void rejectDestination(ServerPlayer player) {
        GatewayPlayerEvents.lockAfterTravel(player);
        player.m_5661_(Component.m_237113_("Não há um destino seguro para este portal dentro da borda do mundo."), true);
    }

    /**
     * A portal is safe when it is inside the border with a margin of 4, lies strictly above the
     * lower height limit, and has y+6 below the upper limit. It must also fall in the same
     * 50,000-block cell as the desired position on both X and Z. For example, x=49,990 is cell 0
     * and x=50,010 is cell 1, so that pair is rejected; x=-1 is cell -1 because floorDiv rounds
     * down.
     */
    private static boolean isSafeDestination(ServerLevel level, BlockPos portal, BlockPos desired) {
        return portal != null
                && RealityGatewayBounds.contains(level.m_6857_(), portal, 4)
                && portal.m_123342_() > level.m_141937_()
                && portal.m_123342_() + 6 < level.m_151558_()
                && Math.floorDiv(portal.m_123341_(), 50_000) == Math.floorDiv(desired.m_123341_(), 50_000)
                && Math.floorDiv(portal.m_123343_(), 50_000) == Math.floorDiv(desired.m_123343_(), 50_000);
    }

    /**
     * Returns the first terminal found, checking offset columns in list order and each column from
     * bottom to top. The terminal must be intact and must point back to the given origin terminal
     * and dimension.
     */
    private GatewayTerminalEntity findExistingDestinationTerminal(ServerLevel level, BlockPos desiredTargetPortalPos, Level originLevel, BlockPos originTerminalPos) {
        String originDimension = originLevel.m_46472_().m_135782_().toString();
        // These 29 offsets match the ones in findGroundedPortalBase, so a gateway built at any
        // candidate column of a desired position can be found again here.
        int[][] offsets = new int[][]{
                {0, 0}, {8, 0}, {-8, 0}, {0, 8}, {0, -8},
                {16, 0}, {-16, 0}, {0, 16}, {0, -16},
                {16, 16}, {-16, 16}, {16, -16}, {-16, -16},
                {32, 0}, {-32, 0}, {0, 32}, {0, -32},
                {64, 0}, {-64, 0}, {0, 64}, {0, -64},
                {64, 64}, {-64, 64}, {64, -64}, {-64, -64},
                {128, 0}, {-128, 0}, {0, 128}, {0, -128}
        };

        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 1;

        for (int[] offset : offsets) {
            int x = desiredTargetPortalPos.m_123341_() + offset[0];
            int z = desiredTargetPortalPos.m_123343_() + offset[1];

            // Columns whose chunk the chunk source returns null for are skipped, so this scan
            // never loads new chunks itself.
            if (level.m_7726_().m_7131_(x >> 4, z >> 4) == null) continue;

            // The whole column between one above the lower limit and one below the upper limit is
            // checked, because the gateway's height depends on where ground was found.
            for (int y = minY; y <= maxY; y++) {
                BlockPos candidate = new BlockPos(x, y, z);
                if (level.m_7702_(candidate) instanceof GatewayTerminalEntity terminal
                        && terminal.hasReturnPortal()
                        && terminal.getReturnPortalPos().equals(originTerminalPos)
                        && terminal.getReturnDimension().equals(originDimension)
                        && isValidExistingGateway(level, candidate)) {
                    return terminal;
                }
            }
        }

        return null;
    }
    /**
     * Checks the full 5x5 layout built by createGatewayPortal in the terminal's right-hand plane.
     * The bottom centre must be the terminal, the bottom row, top row and both sides must be
     * frame, and the inner 3x3 must be portal blocks.
     */
    private boolean isValidExistingGateway(ServerLevel level, BlockPos terminalPos) {
        BlockState terminalState = level.m_8055_(terminalPos);
        if (!terminalState.m_60713_(ModBlocks.GATEWAY_TERMINAL.get())) return false;

        Direction facing = terminalState.m_61143_(GatewayTerminalBlock.FACING);
        Direction right = facing.m_122427_();

        for (int horizontal = -2; horizontal <= 2; horizontal++) {
            for (int vertical = 0; vertical <= 4; vertical++) {
                BlockPos current = terminalPos.m_5484_(right, horizontal).m_6630_(vertical);
                BlockState state = level.m_8055_(current);

                boolean isBottom = (vertical == 0);
                boolean isTop = (vertical == 4);
                boolean isLeftSide = (horizontal == -2);
                boolean isRightSide = (horizontal == 2);
                boolean shouldBeFrame = isBottom || isTop || isLeftSide || isRightSide;
                // The bottom centre is also a frame position, so the terminal test must come first
                // in the chain below.
                boolean shouldBeTerminal = isBottom && horizontal == 0;
                boolean shouldBePortal = !shouldBeFrame;

                if (shouldBeTerminal) {
                    if (!state.m_60713_(ModBlocks.GATEWAY_TERMINAL.get())) return false;
                } else if (shouldBeFrame) {
                    if (!state.m_60713_(ModBlocks.GATEWAY_FRAME.get())) return false;
                } else if (shouldBePortal && !state.m_60713_(ModBlocks.GATEWAY_PORTAL.get())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Scans a 7x9x7 box around the portal cell and returns the first terminal in iteration order
     * whose frame interior contains the cell.
     */
    private GatewayTerminalEntity findNearbyTerminal(Level level, BlockPos portalPos) {
        for (BlockPos current : BlockPos.m_121940_(portalPos.m_7918_(-3, -4, -3), portalPos.m_7918_(3, 4, 3))) {
            if (level.m_7702_(current) instanceof GatewayTerminalEntity terminal) {
                Direction facing = terminal.m_58900_().m_61143_(GatewayTerminalBlock.FACING);
                Direction right = facing.m_122427_();

                int dx = portalPos.m_123341_() - current.m_123341_();
                int dz = portalPos.m_123343_() - current.m_123343_();
                int dy = portalPos.m_123342_() - current.m_123342_();

                // Projects the offset from terminal to portal onto the terminal's right and facing
                // directions. along is the sideways position in the frame, and depth is the
                // distance out of the frame plane.
                int along = dx * right.m_122429_() + dz * right.m_122431_();
                int depth = dx * facing.m_122429_() + dz * facing.m_122431_();

                // Matches the 3x3 interior: 1 to 3 blocks above the terminal, at most one column
                // sideways, and in the same plane. For example, with the terminal at (10,64,10)
                // and a portal at (11,66,10), dy=2; if right points to +X, along=1 and depth=0, so
                // it matches.
                if (dy >= 1 && dy <= 3 && Math.abs(along) <= 1 && depth == 0) {
                    return terminal;
                }
            }
        }
        return null;
    }

    private BlockPos findOriginTerminalPos(Level level, BlockPos portalPos) {
        GatewayTerminalEntity terminal = findNearbyTerminal(level, portalPos);
        if (terminal != null) return terminal.m_58899_();
        return portalPos;
    }

    /**
     * A base qualifies when the 5 floor cells under the bottom row each have a sturdy top face,
     * are free of fluid and have a non-empty shape. The whole 7x7 area, from one below the bottom
     * row to five above it, must also be fluid-free, and every cell from the bottom row up must
     * have an empty shape.
     */
    private boolean isValidPortalBase(ServerLevel level, BlockPos bottomCenter, Direction facing, Direction right) {
        for (int horizontal = -2; horizontal <= 2; horizontal++) {
            BlockPos floorPos = bottomCenter.m_5484_(right, horizontal).m_7495_();
            BlockState floorState = level.m_8055_(floorPos);

            if (!floorState.m_60783_(level, floorPos, Direction.UP)) return false;
            if (isWaterOrFluid(level, floorPos)) return false;
            if (floorState.m_60812_(level, floorPos).m_83281_()) return false;
        }

        for (int horizontal = -3; horizontal <= 3; horizontal++) {
            for (int depth = -3; depth <= 3; depth++) {
                for (int vertical = -1; vertical <= 5; vertical++) {
                    BlockPos pos = bottomCenter.m_5484_(right, horizontal).m_5484_(facing, depth).m_6630_(vertical);
                    if (isWaterOrFluid(level, pos)) return false;
                    // The layer at vertical -1 is the floor, so it is only checked for fluid, not
                    // for being empty.
                    if (vertical >= 0 && !level.m_8055_(pos).m_60812_(level, pos).m_83281_()) return false;
                }
            }
        }

        return true;
    }

    private boolean isWaterOrFluid(ServerLevel level, BlockPos pos) {
        // True for any non-empty fluid state; the two tag checks only repeat that test for tagged
        // fluids.
        return !level.m_6425_(pos).m_76178_()
                || level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(pos).m_205070_(FluidTags.f_13132_);
    }

    /**
     * Tries each of the 29 offset columns in order and scans from 8 below the upper limit
     * downward, so the highest valid base in the first workable column wins.
     */
    private BlockPos findGroundedPortalBase(ServerLevel level, BlockPos desiredBottomCenter, Direction facing) {
        Direction right = facing.m_122427_();
        int startY = level.m_151558_() - 8;
        boolean abyss = RealityRegionResolver.resolve(desiredBottomCenter).worldType == RealityWorldType.ABYSS;

        // In ABYSS regions only the top quarter of the height range is searched. With limits -64
        // and 320, the height is 384, a quarter is 96, so lowestY is 224; elsewhere lowestY would
        // be -61.
        int lowestY = abyss
                ? level.m_151558_() - (level.m_151558_() - level.m_141937_()) / 4
                : level.m_141937_() + 3;

        int[][] offsets = new int[][] {
                {0, 0}, {8, 0}, {-8, 0}, {0, 8}, {0, -8},
                {16, 0}, {-16, 0}, {0, 16}, {0, -16},
                {16, 16}, {-16, 16}, {16, -16}, {-16, -16},
                {32, 0}, {-32, 0}, {0, 32}, {0, -32},
                {64, 0}, {-64, 0}, {0, 64}, {0, -64},
                {64, 64}, {-64, 64}, {64, -64}, {-64, -64},
                {128, 0}, {-128, 0}, {0, 128}, {0, -128}
        };

        for (int[] offset : offsets) {
            BlockPos testCenter = desiredBottomCenter.m_7918_(offset[0], 0, offset[1]);
            for (int y = startY; y >= lowestY; y--) {
                BlockPos candidate = new BlockPos(testCenter.m_123341_(), y, testCenter.m_123343_());
                if (isSafeDestination(level, candidate, desiredBottomCenter)
                        && isValidPortalBase(level, candidate, facing, right)) {
                    return candidate;
                }
            }
        }

        // This second pass is looser and runs only when no strict base was found. It needs solid
        // support and no fluid below the bottom row. The 7x7x6 space may contain solid blocks,
        // since creation clears them, but it must not contain fluid, unbreakable blocks (negative
        // destroy speed) or block entities.
        for (int[] offset : offsets) {
            for (int y = startY; y >= lowestY; y--) {
                BlockPos candidate = new BlockPos(desiredBottomCenter.m_123341_() + offset[0], y, desiredBottomCenter.m_123343_() + offset[1]);
                if (!isSafeDestination(level, candidate, desiredBottomCenter)) continue;
                if (hasSolidSupportForPortal(level, candidate, right)) {
                    boolean safe = true;
                    // This box is taken along world X and Z rather than facing and right. Because
                    // it is square and centred on the candidate, it covers the same cells either
                    // way.
                    for (BlockPos p : BlockPos.m_121940_(candidate.m_7918_(-3, 0, -3), candidate.m_7918_(3, 5, 3))) {
                        BlockState state = level.m_8055_(p);
                        if (!level.m_6425_(p).m_76178_() || state.m_60800_(level, p) < 0.0F || state.m_155947_()) {
                            safe = false;
                            break;
                        }
                    }
                    if (safe) return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Checks only the 5 floor cells under the bottom row: each needs a sturdy top face and no
     * fluid.
     */
    public static boolean hasSolidSupportForPortal(ServerLevel level, BlockPos bottomCenter, Direction right) {
        for (int horizontal = -2; horizontal <= 2; horizontal++) {
            BlockPos floorPos = bottomCenter.m_5484_(right, horizontal).m_7495_();
            BlockState floorState = level.m_8055_(floorPos);
            if (!floorState.m_60783_(level, floorPos, Direction.UP) || !level.m_6425_(floorPos).m_76178_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds in a fixed order: platform first, then the area is cleared, then the 5x5 frame is
     * placed. That way fluids are removed, the 7x7 space is opened, and the structure is laid on
     * solid ground.
     */
    private void createGatewayPortal(ServerLevel level, BlockPos bottomCenter, Direction facing, Level originLevel, BlockPos originTerminalPos, boolean chaosPortal) {
        Direction right = facing.m_122427_();
        // Portal blocks get the axis of right, the direction the frame spans, so their thin shape
        // lies in the frame plane.
        Direction.Axis portalAxis = right.m_122434_();

        ensureGatewayPlatform(level, bottomCenter, facing, right);
        clearArea(level, bottomCenter, right);

        for (int horizontal = -2; horizontal <= 2; horizontal++) {
            for (int vertical = 0; vertical <= 4; vertical++) {
                BlockPos current = bottomCenter.m_5484_(right, horizontal).m_6630_(vertical);
                boolean isBottom = (vertical == 0);
                boolean isTop = (vertical == 4);
                boolean isLeftSide = (horizontal == -2);
                boolean isRightSide = (horizontal == 2);
                boolean isFrame = isBottom || isTop || isLeftSide || isRightSide;
                boolean isTerminal = isBottom && (horizontal == 0);

                if (isTerminal) {
                    // Flag 3 updates neighbours and sends the change to clients. The terminal gets
                    // the facing chosen in teleportPlayer, and isValidExistingGateway later
                    // derives the frame plane from it.
                    level.m_7731_(current, ModBlocks.GATEWAY_TERMINAL.get().m_49966_().m_61124_(GatewayTerminalBlock.FACING, facing), 3);
                    if (level.m_7702_(current) instanceof GatewayTerminalEntity terminal) {
                        // Recording the origin is what makes this terminal a return gateway and
                        // lets later scans match it to the same origin.
                        terminal.setReturnPortal(originLevel, originTerminalPos);
                    }
                } else if (isFrame) {
                    level.m_7731_(current, ModBlocks.GATEWAY_FRAME.get().m_49966_(), 3);
                } else {
                    level.m_7731_(current, ModBlocks.GATEWAY_PORTAL.get().m_49966_().m_61124_(AXIS, portalAxis).m_61124_(CHAOS, chaosPortal), 3);
                }
            }
        }
    }

    /**
     * Any floor cell in the 7x7 footprint that is air, holds fluid or has an empty shape is
     * replaced with Blocks.f_50080_. Fluid cells in the 7x7x6 space above are then replaced with
     * Blocks.f_50016_.
     */
    private void ensureGatewayPlatform(ServerLevel level, BlockPos bottomCenter, Direction facing, Direction right) {
        for (int horizontal = -3; horizontal <= 3; horizontal++) {
            for (int depth = -3; depth <= 3; depth++) {
                BlockPos floorPos = bottomCenter.m_5484_(right, horizontal).m_5484_(facing, depth).m_7495_();
                BlockState floorState = level.m_8055_(floorPos);

                if (floorState.m_60795_() || !level.m_6425_(floorPos).m_76178_() || floorState.m_60812_(level, floorPos).m_83281_()) {
                    level.m_7731_(floorPos, Blocks.f_50080_.m_49966_(), 3);
                }
            }
        }

        for (int horizontal = -3; horizontal <= 3; horizontal++) {
            for (int depth = -3; depth <= 3; depth++) {
                for (int vertical = 0; vertical <= 5; vertical++) {
                    BlockPos pos = bottomCenter.m_5484_(right, horizontal).m_5484_(facing, depth).m_6630_(vertical);
                    if (!level.m_6425_(pos).m_76178_()) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    /**
     * Replaces every cell in the 7x7x6 space with Blocks.f_50016_, except gateway frame, terminal
     * and portal blocks, so parts of an existing gateway survive.
     */
    private void clearArea(ServerLevel level, BlockPos bottomCenter, Direction right) {
        for (int horizontal = -3; horizontal <= 3; horizontal++) {
            for (int depth = -3; depth <= 3; depth++) {
                for (int vertical = 0; vertical <= 5; vertical++) {
                    BlockPos current = bottomCenter.m_5484_(right, horizontal).m_5484_(right.m_122427_(), depth).m_6630_(vertical);
                    if (!level.m_8055_(current).m_60713_(ModBlocks.GATEWAY_FRAME.get()) && !level.m_8055_(current).m_60713_(ModBlocks.GATEWAY_TERMINAL.get()) && !level.m_8055_(current).m_60713_(ModBlocks.GATEWAY_PORTAL.get())) {
                        level.m_7731_(current, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only on the server, and only when the block actually changes, not on a state change
        // like the chaos flag. This keeps the teardown from firing when the same block is
        // re-placed.
        if (oldState.m_60734_() != newState.m_60734_() && !level.m_5776_()) {
            removeNearbyGatewayPortal(level, pos);
        }
        super.m_6810_(oldState, level, pos, newState, isMoving);
    }

    /**
     * Hands teardown to the first terminal found in a 7x9x7 box and stops there. Only when no
     * terminal is in range does it remove loose portal blocks one by one.
     */
    private void removeNearbyGatewayPortal(Level level, BlockPos brokenPortalPos) {
        for (BlockPos current : BlockPos.m_121940_(brokenPortalPos.m_7918_(-3, -4, -3), brokenPortalPos.m_7918_(3, 4, 3))) {
            if (level.m_7702_(current) instanceof GatewayTerminalEntity terminal) {
                terminal.forceRemovePortal();
                return;
            }
        }

        for (BlockPos current : BlockPos.m_121940_(brokenPortalPos.m_7918_(-3, -4, -3), brokenPortalPos.m_7918_(3, 4, 3))) {
            if (level.m_8055_(current).m_60713_(ModBlocks.GATEWAY_PORTAL.get())) {
                // Removing each portal block triggers this same removal hook on that block.
                // Already-cleared cells no longer match the portal check, so the chain ends once
                // all loose portal blocks in range are gone.
                level.m_7471_(current, false);
            }
        }
    }
}
