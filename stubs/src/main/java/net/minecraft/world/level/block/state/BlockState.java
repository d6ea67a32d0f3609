// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, written from chaosmod's calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.common.collect.ImmutableMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase
{
    /** {Name: block id, Properties: {name: value}} - the shape block states have in JSON and NBT. */
    public static final Codec<BlockState> CODEC = new Codec<>()
    {
        @Override
        public <T> DataResult<BlockState> parse(DynamicOps<T> ops, T input)
        {
            return ops.getMapValues(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) return DataResult.error(() -> "Block state without Name: " + input);
                return ops.getStringValue(name).flatMap(id -> {
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    Block block = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
                    if (block == null || (block == Blocks.AIR && !rl.getPath().equals("air"))) return DataResult.error(() -> "Unknown block " + id);
                    BlockState state = block.defaultBlockState();
                    T props = map.get("Properties");
                    if (props != null)
                    {
                        DataResult<Map<String, T>> values = ops.getMapValues(props);
                        if (values.result().isEmpty()) return DataResult.error(() -> "Bad Properties of " + id);
                        for (Map.Entry<String, T> e : values.result().get().entrySet())
                        {
                            Property<?> p = block.getStateDefinition().getProperty(e.getKey());
                            Optional<String> v = ops.getStringValue(e.getValue()).result();
                            // In this stub, an unknown property name or a value the property does
                            // not allow makes the whole parse fail. The game's codec instead
                            // ignores property names the block lacks, and for a bad value it keeps
                            // the default state's value for that property.
                            if (p == null || v.isEmpty()) return DataResult.error(() -> "Unknown property " + e.getKey() + " of " + id);
                            state = withValue(state, p, v.get());
                            if (state == null) return DataResult.error(() -> "Bad value " + v.get() + " of " + e.getKey() + " for " + id);
                        }
                    }
                    return DataResult.success(state);
                });
            });
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockState value)
        {
            Map<String, T> map = new LinkedHashMap<>();
            map.put("Name", ops.createString(String.valueOf(ForgeRegistries.BLOCKS.getKey(value.getBlock()))));
            if (!value.getValues().isEmpty())
            {
                Map<String, T> props = new LinkedHashMap<>();
                for (Map.Entry<Property<?>, Comparable<?>> e : value.getValues().entrySet())
                {
                    props.put(e.getKey().getName(), ops.createString(((Property) e.getKey()).getName((Comparable) e.getValue())));
                }
                map.put("Properties", ops.createMap(props));
            }
            return DataResult.success(ops.createMap(map));
        }
    };
    public static final Codec<BlockState> f_61039_ = CODEC;

    @javax.annotation.Nullable
    private static <V extends Comparable<V>> BlockState withValue(BlockState state, Property<V> property, String name)
    {
        Optional<V> v = property.getValue(name);
        return v.isPresent() ? state.setValue(property, v.get()) : null;
    }

    public BlockState(Block owner, StateDefinition.Layout<BlockState> layout, int index)
    {
        super(owner, layout, index);
    }

    @Override
    protected BlockState asState()
    {
        return this;
    }
}
