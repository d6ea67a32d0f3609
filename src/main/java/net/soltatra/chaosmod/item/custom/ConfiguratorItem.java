/*
 * Turns a click on one of the mod's blocks into a configuration change. onItemUseFirst routes
 * clicks on the listed configurable kinds to m_6225_, which tries each kind in a fixed order.
 * Depending on the kind, it toggles a port mode, cycles a cable side, opens a machine panel or
 * sends the saved side channels. Changes run only when editable passes and f_46443_ is false, and
 * cable sides come from cableTarget, which maps the hit point to a side.
 */
package net.soltatra.chaosmod.item.custom;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.compression.CompressionBlock;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.compression.CompressionPortEntity;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.horizon.HorizonBlock;
import net.soltatra.chaosmod.horizon.HorizonMachineEntity;
import net.soltatra.chaosmod.horizon.HorizonPart;
import net.soltatra.chaosmod.industrial.RefineryPortEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachinePanelPacket;
import net.soltatra.chaosmod.matrix.MatrixPortEntity;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.SideConfigStatePacket;
import net.soltatra.chaosmod.stellar.StellarBlock;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.soltatra.chaosmod.stellar.StellarPortEntity;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class ConfiguratorItem extends Item {

    public ConfiguratorItem(Properties pProperties) {
        super(pProperties);
    }

    @Override

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // onItemUseFirst is the Forge hook that runs before the clicked block's own use, so
        // routing here lets the configurator act on blocks that would otherwise react to the click
        // themselves.
        BlockEntity original = context.m_43725_().m_7702_(context.m_8083_());
        BlockState originalState = context.m_43725_().m_8055_(context.m_8083_());
        // Only the item port, input and output parts of a compression block count here; other
        // compression parts are not routed by this test.
        boolean isCompressionSpecialPort = original instanceof CompressionPortEntity
                && originalState.m_60734_() instanceof CompressionBlock compressionBlock
                && (compressionBlock.part == CompressionPart.ITEM_PORT
                || compressionBlock.part == CompressionPart.INPUT
                || compressionBlock.part == CompressionPart.OUTPUT);
        // A match on any one of these kinds, or m_7078_ returning true, sends the click to
        // m_6225_; super is used only when none applies.
        if (!MachineControl.supports(original)
                && !context.m_7078_()
                && !(original instanceof IEnergyCable)
                && !(original instanceof ITransporterCable)
                && !(original instanceof FluidCableEntity)
                && !(original instanceof MatrixPortEntity)
                && !(original instanceof RefineryPortEntity)
                && !(original instanceof StellarPortEntity)
                && !isCompressionSpecialPort
                && !originalState.m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())
                && !(originalState.m_60734_() instanceof HorizonBlock horizonBlock
                     && horizonBlock.part == HorizonPart.ITEM_PORT)) {
            return super.onItemUseFirst(stack, context);
        } else {
            return this.m_6225_(context);
        }
    }

    /**
     * A change needs a non-null player for whom m_5833_ is false and m_36326_ is true, and m_7966_
     * must allow that player at pos; when this fails, branches still return their usual result but
     * change nothing.
     */
    private static boolean editable(Level level, BlockPos pos, @org.jetbrains.annotations.Nullable Player player) {
        return player != null && !player.m_5833_() && player.m_36326_() && level.m_7966_(player, pos);
    }

    private static Component connectionFeedback(
            String kind, Direction direction,
            ConnectionType connection) {
        // With no default case, adding a ConnectionType constant stops this switch expression from
        // compiling until it gets a colour.
        ChatFormatting color = switch (connection) {
            case NONE -> ChatFormatting.GRAY;
            case INPUT -> ChatFormatting.AQUA;
            case OUTPUT -> ChatFormatting.GOLD;
            case INPUT_OUTPUT -> ChatFormatting.GREEN;
        };
        // The key is message.chaosmod.configurator. plus kind, for example energy_side, with two
        // arguments: the direction key in white and the connection key in the state's colour, the
        // whole line aqua.
        return Component.m_237110_(
                "message.chaosmod.configurator." + kind,
                Component.m_237115_("direction.chaosmod." + direction.m_122433_())
                        .m_130940_(ChatFormatting.WHITE),
                Component.m_237115_("connection.chaosmod." + connection.m_7912_())
                        .m_130940_(color)
        ).m_130940_(ChatFormatting.AQUA);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        BlockEntity be = level.m_7702_(pos);
        // Branches go from the most specific port kinds to the general cases, and each handled one
        // returns, so a block MachineControl.supports would also accept gets its port mode changed
        // here instead of a machine panel.
        if (be instanceof CompressionPortEntity compressionPort
                && level.m_8055_(pos).m_60734_() instanceof CompressionBlock compressionBlock
                && (compressionBlock.part == CompressionPart.ITEM_PORT
                || compressionBlock.part == CompressionPart.INPUT
                || compressionBlock.part == CompressionPart.OUTPUT)) {
            if (editable(level, pos, player) && !level.f_46443_) {
                // toggleIO returns the new state, true meaning output, which picks both the
                // message key suffix and its gold or aqua colour.
                boolean output = compressionPort.toggleIO();
                player.m_5661_(Component.m_237115_(
                        "message.chaosmod.compression.item_mode." + (output ? "output" : "input")
                ).m_130940_(output ? ChatFormatting.GOLD : ChatFormatting.AQUA), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (be instanceof NovaReactorPortEntity novaPort && level.m_8055_(pos).m_60713_(ModBlocks.NOVA_REACTOR_ITEM_PORT.get())) {
            if (editable(level, pos, player) && !level.f_46443_) {
                novaPort.toggleIO();
                player.m_5661_(Component.m_237115_(
                        "message.chaosmod.nova.item_mode." + (novaPort.isInput() ? "input" : "output")
                ).m_130940_(novaPort.isInput() ? ChatFormatting.AQUA : ChatFormatting.GOLD), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (level.m_8055_(pos).m_60734_() instanceof HorizonBlock horizonBlock
                && horizonBlock.part == HorizonPart.ITEM_PORT) {
            if (editable(level, pos, player) && !level.f_46443_) {
                // Horizon item ports keep their mode in the block state rather than an entity:
                // OUTPUT is cycled, the state is set with flag 3, and invalidateNear is then
                // called for the position.
                BlockState next = level.m_8055_(pos).m_61122_(HorizonBlock.OUTPUT);
                level.m_7731_(pos, next, 3);
                HorizonMachineEntity.invalidateNear(level, pos);
                player.m_5661_(Component.m_237115_(
                        "message.chaosmod.horizon.item_mode." + (next.m_61143_(HorizonBlock.OUTPUT) ? "output" : "input")
                ), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (be instanceof FluidCableEntity fluidCable) {
            if (editable(level, pos, player) && !level.f_46443_) {
                // The side comes from the hit point, not only the clicked face, and the reported
                // connection is read back after cycling.
                Direction side = getTargetDirection(context, pos);
                fluidCable.cycleConnection(side);
                player.m_5661_(connectionFeedback("fluid_side", side, fluidCable.getConnection(side)), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (be instanceof MatrixPortEntity matrixPort) {
            if (editable(level, pos, player) && !level.f_46443_) {
                matrixPort.cycleMode();
                player.m_5661_(Component.m_237110_(
                        "message.chaosmod.configurator.matrix_mode",
                        Component.m_237115_(
                                "message.chaosmod.configurator.mode." + (matrixPort.mode() == 0 ? "input" : matrixPort.mode() == 1 ? "output" : "disabled")
                        )
                ).m_130940_(ChatFormatting.AQUA), true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (be instanceof RefineryPortEntity refineryPort) {
            if (editable(level, pos, player) && !level.f_46443_) {
                refineryPort.cycleMode();
                // The raw mode() number is appended to the key, so mode 2 gives
                // gui.chaosmod.refinery.port_mode.2.
                player.m_5661_(
                        Component.m_237115_(
                                "gui.chaosmod.refinery.port_mode." + refineryPort.mode()),
                        true);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (be instanceof StellarPortEntity) {
            BlockState bs = level.m_8055_(pos);
            // Only StellarBlock parts whose configurable() is true and whose state passes m_61138_
            // for POWER_MODE are toggled; any other stellar port falls through to the cable,
            // machine panel and m_6144_ checks below.
            if (bs.m_60734_() instanceof StellarBlock sb
                    && sb.part.configurable()
                    && bs.m_61138_(StellarBlock.POWER_MODE)) {
                if (editable(level, pos, player) && !level.f_46443_) {
                    StellarBlock.PowerMode cur = bs.m_61143_(StellarBlock.POWER_MODE);
                    // Only INPUT maps to OUTPUT; every other value maps to INPUT.
                    StellarBlock.PowerMode next = (cur == StellarBlock.PowerMode.INPUT)
                            ? StellarBlock.PowerMode.OUTPUT : StellarBlock.PowerMode.INPUT;
                    level.m_7731_(pos, bs.m_61124_(StellarBlock.POWER_MODE, next), 3);
                    // FLUID_PORT parts get a fluid_mode. key and others a power_mode. key,
                    // followed by m_7912_ of the new mode.
                    player.m_5661_(
                            Component.m_237115_("message.chaosmod.stellar."
                                    + (sb.part == StellarPart.FLUID_PORT ? "fluid_mode." : "power_mode.")
                                    + next.m_7912_()), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        // Both cable branches return m_19078_ even when editable fails, so the click never reaches
        // the later checks or super.
        if (be instanceof IEnergyCable cable) {
            if (editable(level, pos, player)) {
                if (!level.f_46443_) {
                    Direction targetDir = getTargetDirection(context, pos);
                    cable.cycleConnection(targetDir);
                    // After the side changes, m_6596_ on the entity and m_7260_ with the unchanged
                    // state and flag 3 run before feedback is sent.
                    be.m_6596_();
                    level.m_7260_(pos, be.m_58900_(), be.m_58900_(), 3);
                    player.m_5661_(connectionFeedback("energy_side", targetDir, cable.getConnectionType(targetDir)), true);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (be instanceof ITransporterCable cable) {
            if (editable(level, pos, player)) {
                if (!level.f_46443_) {
                    Direction targetDir = getTargetDirection(context, pos);
                    cable.cycleConnection(targetDir);
                    be.m_6596_();
                    level.m_7260_(pos, be.m_58900_(), be.m_58900_(), 3);
                    player.m_5661_(connectionFeedback("item_side", targetDir, cable.getConnection(targetDir)), true);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        } else if (MachineControl.supports(be) && player != null && !player.m_6144_()) {
            if (player instanceof ServerPlayer serverPlayer) {
                MachinePanelPacket.open(serverPlayer, be);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        } else if (be != null && player != null && player.m_6144_()) {
            ResourceLocation key = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(be.m_58903_());
            if (key != null && key.m_135827_().equals("chaosmod")) {
                if (player instanceof ServerPlayer serverPlayer
                        && player.m_36326_() && level.m_7966_(player, pos)) {
                    ModMessages.sendToPlayer(
                            new SideConfigStatePacket(
                                    pos,
                                    be.getPersistentData().m_128469_("SideChannels").m_6426_(),
                                    true
                            ),
                            serverPlayer
                    );
                }
                return InteractionResult.m_19078_(level.m_5776_());
            }
        }
        // Blocks no branch claimed get the default behaviour.
        return super.m_6225_(context);
    }

    private Direction getTargetDirection(UseOnContext context, BlockPos pos) {
        return cableTarget(context.m_43720_(), pos, context.m_43719_());
    }

    /** A click on the cable core cube targets the face clicked by the ray;
     *  a click outside the core targets the side along the dominant axis
     *  of the hit point relative to the block centre. */
    public static Direction cableTarget(Vec3 hit, BlockPos pos, Direction clickedFace) {
        // local is the hit point measured from pos.m_252807_, so the signs of its components give
        // the side of the centre.
        Vec3 local = hit.m_82546_(pos.m_252807_());
        double x = Math.abs(local.f_82479_);
        double y = Math.abs(local.f_82480_);
        double z = Math.abs(local.f_82481_);
        double extent = Math.max(x, Math.max(y, z));
        // The core cube is 0.25 wide, so half of it is 0.125 plus a tiny margin; local (0.05, 0.1,
        // -0.02) has extent 0.1 and keeps clickedFace.
        if (extent <= 0.1250001) return clickedFace;
        // Ties go to x, then y: local (0.3, 0.3, 0.1) gives EAST, (-0.1, 0.4, 0.4) gives UP, and
        // (0.2, -0.1, -0.35) gives NORTH.
        if (x >= y && x >= z) return local.f_82479_ > 0 ? Direction.EAST : Direction.WEST;
        if (y >= z) return local.f_82480_ > 0 ? Direction.UP : Direction.DOWN;
        return local.f_82481_ > 0 ? Direction.SOUTH : Direction.NORTH;
    }

}
