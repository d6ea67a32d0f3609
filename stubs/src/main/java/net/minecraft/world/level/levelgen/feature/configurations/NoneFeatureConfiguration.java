// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NoneFeatureConfiguration implements FeatureConfiguration
{
    public static final NoneFeatureConfiguration f_67816_ = new NoneFeatureConfiguration();
    /** CODEC: any input decodes to INSTANCE, which encodes to an empty map. */
    public static final Codec<NoneFeatureConfiguration> f_67815_ = new Codec<>()
    {
        @Override
        public <T> DataResult<NoneFeatureConfiguration> parse(DynamicOps<T> ops, T input)
        {
            return DataResult.success(f_67816_);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, NoneFeatureConfiguration value)
        {
            return DataResult.success(ops.createMap(Map.of()));
        }
    };
}
