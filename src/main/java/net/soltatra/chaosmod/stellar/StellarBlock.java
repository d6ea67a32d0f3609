/*
 * Defines the blocks of the stellar multiblocks: one class takes its hardness, light level and
 * occlusion from a StellarPart, and private subclasses add a block entity, a server ticker or an
 * extra state property. create picks the subclass from the part's flags, and the constructor then
 * asks defaults() for the default state. Placement, rotation and mirroring change only FACING.
 * Right-clicking a controller opens the machine screen on the server, while every other part
 * passes the click on.
 */
package net.soltatra.chaosmod.stellar;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * One block class serves every StellarPart. Build instances through create: controllers carry a
 * StellarMachineEntity, ports a StellarPortEntity, the fluid port and the reactor energy port get
 * POWER_MODE and the field emitter gets TILT.
 */
public class StellarBlock extends Block
{
    /** A controller points outward; the structure centre lies half blocks behind it. */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * Only ModePort adds this property to its state definition, so setting it on the state of any
     * other block throws.
     */
    public static final EnumProperty<PowerMode> POWER_MODE = EnumProperty.m_61587_("power_mode", PowerMode.class);
    public static final EnumProperty<Tilt> TILT = EnumProperty.m_61587_("tilt", Tilt.class);

    /**
     * The strings returned by m_7912_ are the serialized values of the property, so renaming one
     * changes how the state is named in blockstate files and saved data.
     */
    public enum PowerMode implements StringRepresentable
    {
        INPUT("input"),
        OUTPUT("output");

        private final String name;

        PowerMode(String name)
        {
            this.name = name;
        }

        @Override
        public String m_7912_()
        {
            return name;
        }
    }

    /**
     * Carried only by Emitter states, where LEVEL is the default.
     */
    public enum Tilt implements StringRepresentable
    {
        DOWN("down"),
        LEVEL("level"),
        UP("up");

        private final String name;

        Tilt(String name)
        {
            this.name = name;
        }

        @Override
        public String m_7912_()
        {
            return name;
        }
    }

    public final StellarPart part;

    /**
     * Block's constructor builds the state definition through m_7926_ before this body runs, so
     * subclass properties already exist when defaults() sets them. defaults() still runs before
     * any subclass field is set, so overrides may use only static data.
     */
    protected StellarBlock(StellarPart part)
    {
        super(propertiesFor(part));
        this.part = part;
        m_49959_(defaults(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)));
    }

    /** Subclasses with extra properties set their default values here. */
    protected BlockState defaults(BlockState state)
    {
        return state;
    }

    private static Properties propertiesFor(StellarPart part)
    {
        // The light lambda below ignores the state, so each part has one fixed level, for example
        // 15 for both cores and 0 for any part not listed here.
        int light = switch (part)
        {
            case REACTOR_CORE, LIQUEFACTION_CORE -> 15;
            case FIELD_EMITTER, CONTAINMENT_COIL -> 10;
            case LIQUEFIER_CONTROLLER, REACTOR_CONTROLLER -> 7;
            default -> 0;
        };
        Properties props = Properties.m_60926_(Blocks.f_50075_)
                .m_60913_(8.0F, 1200.0F)
                .m_60918_(SoundType.f_56743_)
                .m_60999_()
                .m_60953_(state -> light);
        // Glass parts, the emitter and its support are marked as not occluding, so neighbouring
        // faces stay rendered behind them.
        if (part.glass() || part == StellarPart.FIELD_EMITTER || part == StellarPart.EMITTER_SUPPORT)
        {
            props.m_60955_();
        }
        return props;
    }

    /**
     * The order of the checks decides the class: a part flagged as both controller and port
     * becomes a Controller, and configurable is tested before port so those parts get ModePort
     * rather than plain Port.
     */
    public static StellarBlock create(StellarPart part)
    {
        if (part.controller())
        {
            return new Controller(part);
        }
        if (part.configurable())
        {
            return new ModePort(part);
        }
        if (part.port())
        {
            return new Port(part);
        }
        if (part == StellarPart.FIELD_EMITTER)
        {
            return new Emitter(part);
        }
        return new StellarBlock(part);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context)
    {
        // A controller placed from the outside faces the player, so it points out of the shell.
        return m_49966_().m_61124_(FACING, context.m_7820_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation)
    {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    /**
     * Mirroring is turned into a rotation of FACING, so it goes through the rotate override above
     * and leaves POWER_MODE and TILT as they are.
     */
    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror)
    {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit)
    {
        // Non-controller parts return PASS, so the click falls through to the held item.
        if (!part.controller())
        {
            return InteractionResult.PASS;
        }
        // The screen opens only on the server and only when the block entity at pos is a
        // StellarMachineEntity; pos is written into the open packet so the client menu can find
        // the same entity.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof StellarMachineEntity machine)
        {
            NetworkHooks.openScreen(serverPlayer, machine, pos);
        }
        // Reports success on the client and consume on the server even when no screen opened, so
        // the hand still counts as used.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static final class Controller extends StellarBlock implements EntityBlock
    {
        Controller(StellarPart part)
        {
            super(part);
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state)
        {
            return new StellarMachineEntity(pos, state);
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
        {
            // Returning null on the client means controllers tick only on the server, and the type
            // check keeps the cast in the lambda from meeting any other entity type.
            if (level.f_46443_)
            {
                return null;
            }
            return type == StellarContent.MACHINE_ENTITY.get()
                    ? (lvl, p, st, be) -> ((StellarMachineEntity) be).tick()
                    : null;
        }
    }

    private static class Port extends StellarBlock implements EntityBlock
    {
        Port(StellarPart part)
        {
            super(part);
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state)
        {
            return new StellarPortEntity(pos, state);
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type)
        {
            // Only reactor energy ports do work in tick(); the others return at once.
            if (level.f_46443_)
            {
                return null;
            }
            return type == StellarContent.PORT_ENTITY.get()
                    ? (lvl, p, st, be) -> ((StellarPortEntity) be).tick()
                    : null;
        }
    }

    /** Fluid ports and reactor energy ports switch between input and output (ConfiguratorItem). */
    private static final class ModePort extends Port
    {
        ModePort(StellarPart part)
        {
            super(part);
        }

        @Override
        protected BlockState defaults(BlockState state)
        {
            return state.m_61124_(POWER_MODE, PowerMode.OUTPUT);
        }

        /**
         * FACING must be listed again because this override replaces the base one instead of
         * calling super.
         */
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
        {
            builder.m_61104_(FACING, POWER_MODE);
        }
    }

    /** Field emitters tilt toward the reactor centre (set by StellarMachineEntity#orientEmitters). */
    private static final class Emitter extends StellarBlock
    {
        Emitter(StellarPart part)
        {
            super(part);
        }

        @Override
        protected BlockState defaults(BlockState state)
        {
            return state.m_61124_(TILT, Tilt.LEVEL);
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
        {
            // As in ModePort, FACING is repeated because super is not called; without it the
            // FACING default set in the constructor would fail.
            builder.m_61104_(FACING, TILT);
        }
    }
}
