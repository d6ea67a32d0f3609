// Stand-in for Minecraft's net.minecraft.world.level.block.Block, written from chaosmod's calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.phys.shapes.Shapes;

public class Block extends BlockBehaviour implements ItemLike
{
    /** Flag bits of Level#setBlock. */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Every block state of every block, by id (Block.getId / stateById). */
    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    /** Same object as stateDefinition (SRG name). */
    protected final StateDefinition<Block, BlockState> f_49792_;
    @Nullable private Item item;
    @Nullable private String descriptionId;

    public Block(BlockBehaviour.Properties properties)
    {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.stateDefinition = builder.create(Block::m_49966_, BlockState::new);
        this.f_49792_ = stateDefinition;
        this.defaultBlockState = stateDefinition.any();
        // Each block constructed gets state ids here in construction order, whether or not it is
        // ever registered; the game numbers states only for registered blocks.
        synchronized (STATE_BY_ID)
        {
            for (BlockState s : stateDefinition.getPossibleStates())
            {
                ID_BY_STATE.put(s, STATE_BY_ID.size());
                STATE_BY_ID.add(s);
            }
        }
    }

    /** Blocks add their properties here (the host calls this name once, from the constructor). */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public StateDefinition<Block, BlockState> m_49965_() { return getStateDefinition(); }

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    protected final void m_49959_(BlockState state) { registerDefaultState(state); }

    public final BlockState defaultBlockState() { return defaultBlockState; }
    public final BlockState m_49966_() { return defaultBlockState(); }

    @Override
    protected Block asBlock() { return this; }

    @Override
    public Item asItem()
    {
        if (item != null) return item;
        Item found = Item.m_41439_(this);
        // Asked before its BlockItem exists (during registration): not cached until there is one.
        if (found != net.minecraft.world.item.Items.f_41852_) item = found;
        return found;
    }
    @Override
    public Item m_5456_() { return asItem(); }

    public String getDescriptionId()
    {
        if (descriptionId == null)
        {
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
            descriptionId = key == null ? "block.unregistered" : "block." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public String m_7705_() { return getDescriptionId(); }

    public net.minecraft.network.chat.MutableComponent getName() { return Component.m_237115_(getDescriptionId()); }
    public net.minecraft.network.chat.MutableComponent m_49954_() { return getName(); }

    public static int getId(@Nullable BlockState state)
    {
        if (state == null) return 0;
        Integer id = ID_BY_STATE.get(state);
        // A state with no id gives -1 here, where the game's getId gives 0.
        return id == null ? -1 : id;
    }
    public static int m_49956_(@Nullable BlockState state) { return getId(state); }

    public static BlockState stateById(int id)
    {
        return id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : Blocks.AIR.defaultBlockState();
    }
    public static BlockState m_49803_(int id) { return stateById(id); }

    /** This block's default state with every property the given state shares copied over. */
    public BlockState withPropertiesOf(BlockState from)
    {
        BlockState out = defaultBlockState();
        for (net.minecraft.world.level.block.state.properties.Property<?> p : from.getBlock().getStateDefinition().getProperties())
        {
            if (out.hasProperty(p)) out = copyProperty(from, out, p);
        }
        return out;
    }
    public BlockState m_152465_(BlockState from) { return withPropertiesOf(from); }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState from, BlockState to, net.minecraft.world.level.block.state.properties.Property<T> p)
    {
        return to.setValue(p, from.getValue(p));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return box(x1, y1, z1, x2, y2, z2); }

    /** Drops computed through the block's getDrops hook with the loot parameters the game gives. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be)
    {
        LootParams.Builder b = new LootParams.Builder(level)
            .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
            .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_)
            .m_287289_(LootContextParams.f_81462_, be);
        return state.m_287290_(b);
    }
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be) { return getDrops(state, level, pos, be); }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity entity, ItemStack tool)
    {
        LootParams.Builder b = new LootParams.Builder(level)
            .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
            .m_287286_(LootContextParams.f_81463_, tool)
            .m_287289_(LootContextParams.f_81455_, entity)
            .m_287289_(LootContextParams.f_81462_, be);
        return state.m_287290_(b);
    }
    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity entity, ItemStack tool)
    {
        return getDrops(state, level, pos, be, entity, tool);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity entity, ItemStack tool)
    {
        if (level instanceof ServerLevel server)
        {
            for (ItemStack s : getDrops(state, server, pos, be, entity, tool)) popResource(level, pos, s);
            state.m_222967_(server, pos, tool, true);
        }
    }
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity entity, ItemStack tool)
    {
        dropResources(state, level, pos, be, entity, tool);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos)
    {
        if (level instanceof ServerLevel server)
        {
            for (ItemStack s : getDrops(state, server, pos, null)) popResource(level, pos, s);
            state.m_222967_(server, pos, ItemStack.f_41583_, true);
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity be)
    {
        if (level instanceof ServerLevel server)
        {
            for (ItemStack s : getDrops(state, server, pos, be)) popResource(server, pos, s);
            state.m_222967_(server, pos, ItemStack.f_41583_, true);
        }
    }
    public static void m_49892_(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity be) { dropResources(state, level, pos, be); }

    /** Spawns an item entity with the stack near the block centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack)
    {
        // Unlike the game, there is no doTileDrops game-rule check here, so drops appear even when
        // that rule is off.
        if (level.m_5776_() || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + (level.f_46441_.m_188501_() - 0.5) * 0.5;
        double y = pos.m_123342_() + 0.5 + (level.f_46441_.m_188501_() - 0.5) * 0.5 - 0.125;
        double z = pos.m_123343_() + 0.5 + (level.f_46441_.m_188501_() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32010_(10);
        level.m_7967_(item);
    }
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) { popResource(level, pos, stack); }

    /**
     * Empty in this stub; the game spawns the break particles here.
     */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /**
     * Only drops here; the game also awards the mined-block stat and adds food exhaustion before
     * dropping.
     */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool)
    {
        dropResources(state, level, pos, be, player, tool);
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) { return defaultBlockState(); }

    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {}

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    public SoundType m_49962_(BlockState state) { return soundType; }

    /** Forge: the sound type at a position (the state's own by default). */
    public SoundType getSoundType(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos, @Nullable Entity entity) { return m_49962_(state); }

    public float m_49958_() { return friction; }

    /** Forge hook: null means "use the properties' push reaction". */
    @Nullable
    public PushReaction getPistonPushReaction(BlockState state) { return null; }

    /** Forge hook consulted by explosions. */
    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) { return true; }

    /** Forge hook: explosion resistance at a position. */
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) { return m_7325_(); }

    /** Forge hook: an explosion removes the block (drops are handled by the explosion). */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion)
    {
        // Forge also calls wasExploded after setting air; this stub only sets air.
        level.m_7731_(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean m_49863_(BlockGetter level, BlockPos pos, Direction side) { return true; }

    @Override
    public String toString()
    {
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (key == null ? getClass().getSimpleName() : key.toString()) + "}";
    }
}
