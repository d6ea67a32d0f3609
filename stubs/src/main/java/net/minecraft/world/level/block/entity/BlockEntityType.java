// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityType, written from chaosmod's calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** The kind of a block entity: how to make one and for which blocks it is valid. */
public class BlockEntityType<T extends BlockEntity>
{
    /**
     * Only these four types exist here, and the shulker box type accepts only the plain shulker
     * box, while Minecraft's also accepts all sixteen dyed ones.
     */
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", Builder.of(ChestBlockEntity::new, Blocks.CHEST));
    public static final BlockEntityType<BarrelBlockEntity> BARREL = register("barrel", Builder.of(BarrelBlockEntity::new, Blocks.BARREL));
    public static final BlockEntityType<HopperBlockEntity> HOPPER = register("hopper", Builder.of(HopperBlockEntity::new, Blocks.HOPPER));
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX = register("shulker_box", Builder.of(ShulkerBoxBlockEntity::new, Blocks.SHULKER_BOX));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * dataType is discarded; Minecraft stores it as the type's data-fixer type.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Object dataType)
    {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, Builder<T> builder)
    {
        BlockEntityType<T> type = builder.build(null);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }
    @Nullable
    public T m_155264_(BlockPos pos, BlockState state) { return create(pos, state); }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    /** The block entity at a position when it is of this type, else null. */
    @Nullable
    public T getBlockEntity(net.minecraft.world.level.BlockGetter level, BlockPos pos)
    {
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.getType() == this ? cast(be) : null;
    }

    @SuppressWarnings("unchecked")
    public T cast(BlockEntity be) { return (T) be; }

    /** Host: the blocks this type is valid for. */
    public Set<Block> standinValidBlocks() { return validBlocks; }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity>
    {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity>
    {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks)
        {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks)
        {
            return new Builder<>(factory, ImmutableSet.copyOf(blocks));
        }
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return of(factory, blocks); }

        /** The data-fixer type argument is unused (chaosmod passes null). */
        public BlockEntityType<T> build(@Nullable Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
        public BlockEntityType<T> m_58966_(@Nullable Object dataType) { return build(dataType); }
    }
}
