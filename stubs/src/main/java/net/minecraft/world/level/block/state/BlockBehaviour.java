// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour, written from chaosmod's calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block behaviour hooks. The host (BlockStateBase, Level) always calls the SRG-named hook; blocks
 * override it. Defaults follow a plain full solid block.
 */
public abstract class BlockBehaviour
{
    /** The id of the empty loot table (minecraft:empty). */
    private static final ResourceLocation EMPTY_LOOT_TABLE = new ResourceLocation("minecraft", "empty");

    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final boolean isRandomlyTicking;
    protected final SoundType soundType;
    protected final float friction;
    @Nullable protected ResourceLocation drops;

    public BlockBehaviour(Properties properties)
    {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.isRandomlyTicking = properties.isRandomlyTicking;
        this.soundType = properties.soundType;
        this.friction = properties.friction;
    }

    // --- hooks (the host calls these names) ---

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        return InteractionResult.PASS;
    }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** Default: a block entity whose block changed to another block is removed. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {}

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos)
    {
        return state;
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return Shapes.m_83144_();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return hasCollision ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return m_5939_(state, level, pos, context);
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public boolean m_7278_(BlockState state) { return false; }
    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }

    public boolean m_7899_(BlockState state) { return false; }
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
        m_213897_(state, level, pos, random);
    }

    public boolean m_6724_(BlockState state) { return isRandomlyTicking; }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** Sky light passes a block whose shape is not a full cube and that holds no fluid. */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos)
    {
        return !Shapes.m_83145_(state.getShape(level, pos)) && state.m_60819_().m_76178_();
    }

    public boolean m_222958_(BlockState state, BlockGetter level, BlockPos pos) { return true; }
    public boolean m_180643_(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    public boolean m_7923_(BlockState state) { return false; }

    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos)
    {
        if (state.isSolidRender(level, pos)) return 15;
        return m_7420_(state, level, pos) ? 0 : 1;
    }

    /**
     * Minecraft picks 0.2F when the collision shape is a full cube and 1.0F otherwise. This stub
     * picks 0.2F from the canOcclude flag instead. So a noOcclusion block with a full-cube
     * collision box gets 1.0F here but 0.2F in the game.
     */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_60815_() ? 0.2F : 1.0F; }

    public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) { return false; }

    public boolean m_6864_(BlockState state, net.minecraft.world.item.context.BlockPlaceContext context)
    {
        return properties.replaceable && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(asItemOrNull()));
    }

    @Nullable
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }

    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}

    public void m_213646_(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {}

    /**
     * Default drops: the block's loot table (blocks/<id>) rolled with the parameters. Vanilla
     * blocks have no loot table data in the stand-in, so one of them without a table drops itself.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params)
    {
        ResourceLocation table = getLootTable();
        if (table.equals(EMPTY_LOOT_TABLE)) return Collections.emptyList();
        // Tables are looked up in LootDataManager.standin(). Minecraft instead reads them from the
        // loot data of the server that owns the level in the parameters.
        net.minecraft.world.level.storage.loot.LootTable loot = net.minecraft.world.level.storage.loot.LootDataManager.standin().m_278676_(table);
        // In Minecraft a table id with no data resolves to the empty table, and the block drops
        // nothing. Only this stub falls back to one copy of the block's item, and only for
        // minecraft-namespace blocks whose item is not air.
        if (loot == net.minecraft.world.level.storage.loot.LootTable.f_79105_)
        {
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(asBlock());
            net.minecraft.world.item.Item item = asItemOrNull();
            if (id != null && "minecraft".equals(id.getNamespace()) && item != null && item != net.minecraft.world.item.Items.f_41852_)
            {
                List<ItemStack> out = new ArrayList<>();
                out.add(new ItemStack(item));
                return out;
            }
            return Collections.emptyList();
        }
        LootParams lp = params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81461_, state)
            .m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81421_);
        return new ArrayList<>(loot.m_287195_(lp));
    }

    /** blocks/<id> of the block, or the empty table when it has none (noLootTable). */
    public final ResourceLocation getLootTable()
    {
        if (drops == null)
        {
            if (properties.noLootTable) drops = EMPTY_LOOT_TABLE;
            else
            {
                ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(asBlock());
                drops = id == null ? EMPTY_LOOT_TABLE : new ResourceLocation(id.getNamespace(), "blocks/" + id.getPath());
            }
        }
        return drops;
    }
    public final ResourceLocation m_60589_() { return getLootTable(); }

    /**
     * Minecraft returns Mth.getSeed(pos), a scrambled hash of x, y and z. This stub returns the
     * position's packed long unchanged, so any choice driven by this seed comes out different from
     * the game.
     */
    public long m_7799_(BlockState state, BlockPos pos) { return pos.m_121878_(); }

    protected abstract Block asBlock();

    @Nullable
    private net.minecraft.world.item.Item asItemOrNull()
    {
        return asBlock().m_5456_();
    }

    public float m_155943_() { return properties.destroyTime; }

    public float m_7325_() { return explosionResistance; }

    public Properties m_256190_() { return properties; }

    /** Block properties built with the builder calls chaosmod makes. */
    public static class Properties
    {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean isRandomlyTicking;
        float friction = 0.6F;
        float speedFactor = 1.0F;
        float jumpFactor = 1.0F;
        boolean canOcclude = true;
        boolean isAir;
        boolean noLootTable;
        boolean replaceable;
        boolean liquid;
        boolean dynamicShape;
        PushReaction pushReaction = PushReaction.NORMAL;
        StatePredicate isRedstoneConductor = (s, l, p) -> s.m_60838_(l, p);
        StatePredicate isSuffocating = (s, l, p) -> s.m_280555_() && s.m_60838_(l, p);
        StatePredicate isViewBlocking = (s, l, p) -> s.m_280555_() && s.m_60838_(l, p);
        StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> isValidSpawn = (s, l, p, type) -> s.isFaceSturdy(l, p, Direction.UP) && s.getLightEmission() < 14;

        private Properties() {}

        public static Properties of() { return new Properties(); }
        public static Properties m_284310_() { return of(); }

        /** A copy of another block's properties. */
        public static Properties copy(BlockBehaviour block)
        {
            Properties from = block.properties;
            Properties p = new Properties();
            p.mapColor = from.mapColor;
            p.hasCollision = from.hasCollision;
            p.soundType = from.soundType;
            p.lightEmission = from.lightEmission;
            p.explosionResistance = from.explosionResistance;
            p.destroyTime = from.destroyTime;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.isRandomlyTicking = from.isRandomlyTicking;
            p.friction = from.friction;
            p.speedFactor = from.speedFactor;
            p.jumpFactor = from.jumpFactor;
            p.canOcclude = from.canOcclude;
            p.isAir = from.isAir;
            p.replaceable = from.replaceable;
            p.liquid = from.liquid;
            p.dynamicShape = from.dynamicShape;
            p.pushReaction = from.pushReaction;
            p.isRedstoneConductor = from.isRedstoneConductor;
            p.isSuffocating = from.isSuffocating;
            p.isViewBlocking = from.isViewBlocking;
            p.isValidSpawn = from.isValidSpawn;
            return p;
        }
        public static Properties m_60926_(BlockBehaviour block) { return copy(block); }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties m_284180_(MapColor color) { return mapColor(color); }

        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60910_() { return noCollission(); }

        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties m_60955_() { return noOcclusion(); }

        public Properties friction(float f) { friction = f; return this; }

        public Properties sound(SoundType type) { soundType = type; return this; }
        public Properties m_60918_(SoundType type) { return sound(type); }

        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { return lightLevel(f); }

        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60913_(float destroy, float resistance) { return strength(destroy, resistance); }

        public Properties strength(float both) { return strength(both, both); }
        public Properties m_60978_(float both) { return strength(both); }

        public Properties instabreak() { return strength(0.0F); }

        public Properties destroyTime(float t) { destroyTime = t; return this; }

        public Properties explosionResistance(float r) { explosionResistance = Math.max(0, r); return this; }

        public Properties randomTicks() { isRandomlyTicking = true; return this; }

        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties m_60999_() { return requiresCorrectToolForDrops(); }

        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties m_222994_() { return noLootTable(); }

        public Properties air() { isAir = true; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties liquid() { liquid = true; return this; }

        public Properties dynamicShape() { dynamicShape = true; return this; }

        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }

        public Properties isRedstoneConductor(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties m_60924_(StatePredicate p) { return isRedstoneConductor(p); }

        public Properties isSuffocating(StatePredicate p) { isSuffocating = p; return this; }
        public Properties m_60960_(StatePredicate p) { return isSuffocating(p); }

        public Properties isViewBlocking(StatePredicate p) { isViewBlocking = p; return this; }
        public Properties m_60971_(StatePredicate p) { return isViewBlocking(p); }
    }

    @FunctionalInterface
    public interface StateArgumentPredicate<A>
    {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg);
    }

    @FunctionalInterface
    public interface StatePredicate
    {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** The behaviour of one block state; each call goes to the block's hook. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState>
    {
        private final int lightEmission;
        private final boolean isAir;
        private final boolean canOcclude;
        private final float destroySpeed;
        private final boolean requiresCorrectToolForDrops;

        protected BlockStateBase(Block owner, StateDefinition.Layout<BlockState> layout, int index)
        {
            super(owner, layout, index);
            Properties p = ((BlockBehaviour) owner).properties;
            this.lightEmission = 0;
            this.isAir = p.isAir;
            this.canOcclude = p.canOcclude;
            this.destroySpeed = p.destroyTime;
            this.requiresCorrectToolForDrops = p.requiresCorrectToolForDrops;
        }

        protected abstract BlockState asState();

        private Properties props() { return ((BlockBehaviour) owner).properties; }

        public Block getBlock() { return owner; }
        public Block m_60734_() { return getBlock(); }

        public boolean is(Block block) { return owner == block; }
        public boolean m_60713_(Block block) { return is(block); }

        public boolean is(TagKey<Block> tag)
        {
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(owner);
            return id != null && standin.TagStore.contains(tag, id);
        }
        public boolean m_204336_(TagKey<Block> tag) { return is(tag); }

        public boolean isAir() { return isAir; }
        public boolean m_60795_() { return isAir(); }

        public boolean canOcclude() { return canOcclude; }
        public boolean m_60815_() { return canOcclude(); }

        public int getLightEmission() { return props().lightEmission.applyAsInt(asState()); }
        public int m_60791_() { return getLightEmission(); }

        /** Forge: light emitted at a position (the state's own value). */
        public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }

        public float getShadeBrightness(BlockGetter level, BlockPos pos) { return owner.m_7749_(asState(), level, pos); }
        public float m_60792_(BlockGetter level, BlockPos pos) { return getShadeBrightness(level, pos); }

        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return props().mapColor; }

        public SoundType getSoundType() { return owner.m_49962_(asState()); }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return destroySpeed; }
        public float m_60800_(BlockGetter level, BlockPos pos) { return getDestroySpeed(level, pos); }

        public boolean requiresCorrectToolForDrops() { return requiresCorrectToolForDrops; }
        public boolean m_60834_() { return requiresCorrectToolForDrops(); }

        public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
        public boolean m_155947_() { return hasBlockEntity(); }

        public RenderShape getRenderShape() { return owner.m_7514_(asState()); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return getShape(level, pos); }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(asState(), level, pos, ctx); }
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return getShape(level, pos, ctx); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(asState(), level, pos, ctx); }

        public VoxelShape m_60771_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5909_(asState(), level, pos, ctx); }

        public boolean m_60838_(BlockGetter level, BlockPos pos) { return Shapes.m_83145_(getCollisionShape(level, pos)); }

        public boolean isSolidRender(BlockGetter level, BlockPos pos) { return canOcclude && Shapes.m_83145_(getShape(level, pos)); }
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return isSolidRender(level, pos); }

        /**
         * Minecraft checks only the support shape of the given face, so, for example, a bottom
         * slab's DOWN face counts as sturdy there. This stub ignores face and is true only when
         * the whole collision shape is a full cube, so that slab face is not sturdy here.
         */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return Shapes.m_83145_(getCollisionShape(level, pos)); }
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return isFaceSturdy(level, pos, face); }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return props().isRedstoneConductor.test(asState(), level, pos); }

        public boolean isSuffocating(BlockGetter level, BlockPos pos) { return props().isSuffocating.test(asState(), level, pos); }

        public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return props().isViewBlocking.test(asState(), level, pos); }
        public boolean m_60831_(BlockGetter level, BlockPos pos) { return isViewBlocking(level, pos); }

        /** Whether a mob of the type may spawn standing on this block. */
        public boolean isValidSpawn(BlockGetter level, BlockPos pos, net.minecraft.world.entity.EntityType<?> type)
        {
            return props().isValidSpawn.test(asState(), level, pos, type);
        }
        public boolean m_60643_(BlockGetter level, BlockPos pos, net.minecraft.world.entity.EntityType<?> type) { return isValidSpawn(level, pos, type); }

        public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) { return owner.m_7420_(asState(), level, pos); }
        public boolean m_60631_(BlockGetter level, BlockPos pos) { return propagatesSkylightDown(level, pos); }

        public int getLightBlock(BlockGetter level, BlockPos pos) { return owner.m_7753_(asState(), level, pos); }
        public int m_60739_(BlockGetter level, BlockPos pos) { return getLightBlock(level, pos); }

        /** Solid in the 1.20 sense: has a collision shape that is not empty. */
        public boolean isSolid() { return hasCollisionShapeFlag() && !props().liquid; }
        /**
         * Minecraft 1.20 caches solidity per state: forced on or off by properties, otherwise true
         * when the collision box is large enough in volume or a full block tall. This stub reads
         * only the hasCollision and liquid flags, so a small block that has collision counts as
         * solid here.
         */
        public boolean m_280296_() { return isSolid(); }

        /**
         * Minecraft's blocksMotion is isSolid() with cobweb and bamboo sapling excluded. Here it
         * is the hasCollision flag with air excluded, which also changes the default isSuffocating
         * and isViewBlocking predicates built on it.
         */
        public boolean blocksMotion() { return hasCollisionShapeFlag() && !isAir; }
        public boolean m_280555_() { return blocksMotion(); }

        private boolean hasCollisionShapeFlag() { return props().hasCollision; }

        public boolean liquid() { return props().liquid; }

        public boolean canBeReplaced() { return props().replaceable; }
        public boolean m_247087_() { return canBeReplaced(); }

        public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext ctx) { return owner.m_6864_(asState(), ctx); }
        public boolean m_60629_(net.minecraft.world.item.context.BlockPlaceContext ctx) { return canBeReplaced(ctx); }

        public PushReaction getPistonPushReaction()
        {
            PushReaction r = owner.getPistonPushReaction(asState());
            return r != null ? r : props().pushReaction;
        }

        public FluidState getFluidState() { return owner.m_5888_(asState()); }
        public FluidState m_60819_() { return getFluidState(); }

        public boolean isRandomlyTicking() { return owner.m_6724_(asState()); }

        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(asState(), level, pos, random); }
        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213897_(asState(), level, pos, random); }

        public void m_60682_(Level level, BlockPos pos, Entity entity) { owner.m_7892_(asState(), level, pos, entity); }

        public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.m_7898_(asState(), level, pos); }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return canSurvive(level, pos); }

        public InteractionResult use(Level level, Player player, InteractionHand hand, BlockHitResult hit)
        {
            return owner.m_6227_(asState(), level, hit.m_82425_(), player, hand, hit);
        }
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return use(level, player, hand, hit); }

        public void m_60686_(Level level, BlockPos pos, Player player) { owner.m_6256_(asState(), level, pos, player); }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moved) { owner.m_6807_(asState(), level, pos, oldState, moved); }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean moved) { owner.m_6810_(asState(), level, pos, newState, moved); }

        public void neighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean moved)
        {
            owner.m_6861_(asState(), level, pos, neighborBlock, neighborPos, moved);
        }

        public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos)
        {
            return owner.m_7417_(asState(), direction, neighborState, level, pos, neighborPos);
        }
        public BlockState m_60728_(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos)
        {
            return updateShape(direction, neighborState, level, pos, neighborPos);
        }

        public BlockState rotate(Rotation rotation) { return owner.m_6843_(asState(), rotation); }
        public BlockState m_60717_(Rotation rotation) { return rotate(rotation); }

        public BlockState mirror(Mirror mirror) { return owner.m_6943_(asState(), mirror); }

        public boolean hasAnalogOutputSignal() { return owner.m_7278_(asState()); }

        public int getAnalogOutputSignal(Level level, BlockPos pos) { return owner.m_6782_(asState(), level, pos); }

        public boolean isSignalSource() { return owner.m_7899_(asState()); }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.m_6378_(asState(), level, pos, direction); }

        public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.m_6376_(asState(), level, pos, direction); }

        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.m_49635_(asState(), params); }
        public List<ItemStack> m_287290_(LootParams.Builder params) { return getDrops(params); }

        public void m_222967_(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) { owner.m_213646_(asState(), level, pos, tool, dropExperience); }

        @Nullable
        public MenuProvider getMenuProvider(Level level, BlockPos pos) { return owner.m_7246_(asState(), level, pos); }

        public long m_60726_(BlockPos pos) { return owner.m_7799_(asState(), pos); }

        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockEntityType<T> type)
        {
            return owner instanceof EntityBlock eb ? eb.m_142354_(level, asState(), type) : null;
        }
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_155944_(Level level, BlockEntityType<T> type) { return getTicker(level, type); }
    }
}
