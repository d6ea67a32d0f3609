/*
 * Defines the block behaviour shared by every compression part, and create picks a subclass for
 * each part. The core gets a block entity that ticks on both sides, port parts and the terminal
 * get a port block entity plus an output flag, and the rest are plain blocks. Each part keeps a
 * facing set at placement and remapped by rotation and mirroring. Placing, removing or changing a
 * part, or changing one of its neighbours, calls CompressionMachineEntity.invalidateNear so nearby
 * machines recheck themselves. Glass overrides several lighting and rendering methods, and the
 * terminal opens the machine menu for its owning core.
 */
package net.soltatra.chaosmod.compression;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/** A structure piece; together the parts form one compression machine. */
public class CompressionBlock extends Block {
    /**
     * CompressionAssets reads this value from each state to rotate the part's model.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * Only Port blocks add this to their state definition; the base definition lacks it.
     */
    public static final BooleanProperty OUTPUT = BooleanProperty.m_61465_("output");
    /**
     * Fixed for each block instance; each part-specific override below branches on it.
     */
    public final CompressionPart part;

    protected CompressionBlock(CompressionPart part) {
        super(props(part));
        this.part = part;
        // Default facing, used until placement picks the real one.
        m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH));
    }

    private static BlockBehaviour.Properties props(CompressionPart p) {
        // Glass copies a different base block and sound type than the other parts, and every part
        // shares the strength pair 8 and 40.
        var b = BlockBehaviour.Properties.m_60926_(p == CompressionPart.GLASS ? Blocks.f_50058_ : Blocks.f_50075_)
            .m_60913_(8, 40).m_60918_(p == CompressionPart.GLASS ? SoundType.f_56744_ : SoundType.f_56743_);
        // Glass takes the non-occluding setting plus three state predicates fixed to false, while
        // every other part takes the single call in the else branch.
        if (p == CompressionPart.GLASS) b.m_60955_().m_60971_((s, l, x) -> false).m_60960_((s, l, x) -> false).m_60924_((s, l, x) -> false);
        else b.m_60999_();
        return b;
    }
    /**
     * The core check comes first, so a core is never a Port. Ports and the terminal share the Port
     * subclass, and everything else is a plain CompressionBlock.
     */
    public static CompressionBlock create(CompressionPart p) { return p == CompressionPart.CORE ? new Core(p) : p.port() || p == CompressionPart.TERMINAL ? new Port(p) : new CompressionBlock(p); }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(FACING); }
    /**
     * Facing is the opposite of the placement context's looking direction, so the front faces the
     * placer.
     */
    @Override public BlockState m_5573_(BlockPlaceContext c) { return m_49966_().m_61124_(FACING, c.m_7820_().m_122424_()); }
    @Override public BlockState m_6843_(BlockState s, Rotation r) { return s.m_61124_(FACING, r.m_55954_(s.m_61143_(FACING))); }
    @Override public BlockState m_6943_(BlockState s, Mirror m) { return s.m_61124_(FACING, m.m_54848_(s.m_61143_(FACING))); }

    /**
     * Invalidation runs only when the state really changed, and only after the superclass has
     * handled placement.
     */
    @Override public void m_6807_(BlockState s, Level l, BlockPos p, BlockState old, boolean moving) { super.m_6807_(s, l, p, old, moving); if (!s.equals(old)) CompressionMachineEntity.invalidateNear(l, p); }
    /**
     * Here invalidation runs before the superclass call, while the old block is still in place.
     */
    @Override public void m_6810_(BlockState s, Level l, BlockPos p, BlockState next, boolean moving) { if (!s.equals(next)) CompressionMachineEntity.invalidateNear(l, p); super.m_6810_(s, l, p, next, moving); }
    /**
     * Uses the changed neighbour's position rather than this block's own, so machines near the
     * neighbour are rechecked.
     */
    @Override public void m_6861_(BlockState s, Level l, BlockPos p, Block b, BlockPos from, boolean moving) { CompressionMachineEntity.invalidateNear(l, from); }

    /**
     * Glass returns 0, true and 1 from these three overrides and an empty shape from the next one;
     * other parts defer to the superclass.
     */
    @Override public int m_7753_(BlockState s, BlockGetter l, BlockPos p) { return part == CompressionPart.GLASS ? 0 : super.m_7753_(s,l,p); }
    @Override public boolean m_7420_(BlockState s, BlockGetter l, BlockPos p) { return part == CompressionPart.GLASS || super.m_7420_(s,l,p); }
    @Override public float m_7749_(BlockState s, BlockGetter l, BlockPos p) { return part == CompressionPart.GLASS ? 1 : super.m_7749_(s,l,p); }
    @Override public net.minecraft.world.phys.shapes.VoxelShape m_5909_(BlockState s, BlockGetter l, BlockPos p, net.minecraft.world.phys.shapes.CollisionContext c) { return part == CompressionPart.GLASS ? net.minecraft.world.phys.shapes.Shapes.m_83040_() : super.m_5909_(s,l,p,c); }
    /**
     * Glass skips a face when the neighbouring state is this same block, so adjacent glass parts
     * hide their shared faces.
     */
    @Override public boolean m_6104_(BlockState s, BlockState other, Direction side) { return part == CompressionPart.GLASS && other.m_60713_(this) || super.m_6104_(s, other, side); }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the terminal reacts to use; every other part passes, so the interaction carries on
        // as usual.
        if (part != CompressionPart.TERMINAL) return InteractionResult.PASS;
        // All the work happens on the server; the client only gets the sided result below.
        if (!level.f_46443_ && player instanceof ServerPlayer server) {
            // owner looks up the core this terminal belongs to and yields null when there is none.
            CompressionMachineEntity core = CompressionMachineEntity.owner(level, pos);
            // Formation is requested with the terminal position and player before the screen
            // opens.
            if (core != null) core.requestFormation(pos, player);
            // The extra buffer carries the core position and then the terminal position, and the
            // client-side menu must read them in that order.
            if (core != null) NetworkHooks.openScreen(server, new SimpleMenuProvider((id,inv,p) -> new CompressionMenu(id, inv, core, pos), Component.m_237115_("block.chaosmod.gravitational_compression_terminal")), buf -> { buf.m_130064_(core.m_58899_()); buf.m_130064_(pos); });
            else { CompressionMachineEntity.logMissingCore(level, pos); player.m_5661_(Component.m_237115_("gui.chaosmod.compression.missing_core"), true); }
        }
        // The missing-core path also ends here, so the use still counts as handled on both sides.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Only the core part owns a CompressionMachineEntity.
     */
    private static final class Core extends CompressionBlock implements EntityBlock {
        Core(CompressionPart p) { super(p); }
        @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new CompressionMachineEntity(p, s); }
        /**
         * A ticker is returned only for the machine entity type. Client levels call clientTick and
         * server levels call tick.
         */
        @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level l, BlockState s, BlockEntityType<T> type) { return type == CompressionContent.MACHINE_ENTITY.get() ? (ll,p,ss,be) -> { if (ll.f_46443_) ((CompressionMachineEntity)be).clientTick(); else ((CompressionMachineEntity)be).tick(); } : null; }
    }
    private static final class Port extends CompressionBlock implements EntityBlock {
        /**
         * OUTPUT defaults to true only for the OUTPUT part, so every other port part starts as
         * non-output.
         */
        Port(CompressionPart p) { super(p); m_49959_(m_49966_().m_61124_(OUTPUT, p == CompressionPart.OUTPUT)); }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { super.m_7926_(b); b.m_61104_(OUTPUT); }
        @Override public BlockEntity m_142194_(BlockPos p, BlockState s) { return new CompressionPortEntity(p, s); }
    }
}
