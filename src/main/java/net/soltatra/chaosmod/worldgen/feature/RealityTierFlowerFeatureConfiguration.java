/*
 * Configuration for the tier flower feature. The codec requires all three fields and accepts any
 * int as the tier. Tries must lie between 1 and 128, so decoding fails for values outside that
 * range, and the feature makes that many attempts.
 */
package net.soltatra.chaosmod.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record RealityTierFlowerFeatureConfiguration(int tier, BlockState state, int tries) implements FeatureConfiguration {
    public static final Codec<RealityTierFlowerFeatureConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tier").forGetter(RealityTierFlowerFeatureConfiguration::tier),
            BlockState.f_61039_.fieldOf("state").forGetter(RealityTierFlowerFeatureConfiguration::state),
            Codec.intRange(1, 128).fieldOf("tries").forGetter(RealityTierFlowerFeatureConfiguration::tries)
    ).apply(i, RealityTierFlowerFeatureConfiguration::new));
}
