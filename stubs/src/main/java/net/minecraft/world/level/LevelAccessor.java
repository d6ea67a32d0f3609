// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor, written from chaosmod's calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

/**
 * A readable and writable level. Level implements everything; world generation regions
 * implement the abstract members over their own storage.
 */
public interface LevelAccessor extends LevelReader
{
    /** Sets a state; flags are Block.UPDATE_* bits. Returns whether anything changed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags, 512); }
    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }
    default boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return m_7731_(pos, state, flags, recursionLeft); }

    RandomSource m_213780_();

    /**
     * Always NORMAL in this stub; Minecraft's LevelAccessor reads the difficulty from the level
     * data.
     */
    default net.minecraft.world.Difficulty getDifficulty() { return net.minecraft.world.Difficulty.NORMAL; }
    default net.minecraft.world.Difficulty m_46791_() { return getDifficulty(); }
    default RandomSource getRandom() { return m_213780_(); }

    /**
     * Null unless an implementation overrides it in this stub; in Minecraft this method is
     * abstract.
     */
    @Nullable
    default MinecraftServer m_7654_() { return null; }
    @Nullable
    default MinecraftServer getServer() { return m_7654_(); }

    default boolean removeBlock(BlockPos pos, boolean movedByPiston)
    {
        return m_7731_(pos, m_6425_(pos).m_76188_(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }
    default boolean m_7471_(BlockPos pos, boolean movedByPiston) { return removeBlock(pos, movedByPiston); }

    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null, 512); }
    default boolean m_46961_(BlockPos pos, boolean drop) { return destroyBlock(pos, drop); }

    default boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }
    default boolean m_46953_(BlockPos pos, boolean drop, @Nullable Entity breaker) { return destroyBlock(pos, drop, breaker); }

    /**
     * Ignores breaker and plays no break effect in this stub; Minecraft's Level passes the breaker
     * on to the drops and fires the block-break level event.
     */
    default boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft)
    {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49892_(state, this, pos, m_7702_(pos));
        return m_7731_(pos, m_6425_(pos).m_76188_(), Block.UPDATE_ALL, recursionLeft);
    }
    default boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) { return destroyBlock(pos, drop, breaker, recursionLeft); }

    default boolean addFreshEntity(Entity entity) { return false; }
    default boolean m_7967_(Entity entity) { return addFreshEntity(entity); }

    /**
     * Queues nothing in this stub, unlike Minecraft's default, which adds the tick to the level's
     * block ticks.
     */
    default void scheduleTick(BlockPos pos, Block block, int delay) {}
    default void m_186460_(BlockPos pos, Block block, int delay) { scheduleTick(pos, block, delay); }

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) { scheduleTick(pos, fluid, delay); }

    default void blockUpdated(BlockPos pos, Block block) {}
    default void m_6289_(BlockPos pos, Block block) { blockUpdated(pos, block); }

    default void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    default void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { playSound(player, pos, sound, source, volume, pitch); }

    default void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {}
    default void m_5898_(@Nullable Player player, int type, BlockPos pos, int data) { levelEvent(player, type, pos, data); }

    default void levelEvent(int type, BlockPos pos, int data) { levelEvent(null, type, pos, data); }
    default void m_46796_(int type, BlockPos pos, int data) { levelEvent(type, pos, data); }

    /**
     * Always empty in this stub; Minecraft returns the matching entities inside the box.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) { return List.of(); }
    default <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) { return getEntitiesOfClass(clazz, box, filter); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }
    default <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box); }

    default List<? extends Player> players() { return List.of(); }
    default List<? extends Player> m_6907_() { return players(); }

    default void updateNeighborsAt(BlockPos pos, Block block) {}
    default boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> test) { return test.test(m_8055_(pos)); }
    default boolean m_7433_(BlockPos pos, Predicate<BlockState> test) { return isStateAtPosition(pos, test); }
}
