/*
 * Configuration for the tier ore feature. The codec requires tier, state and size. Size is limited
 * to 1 through 64, and placeVein makes that many random position draws per vein.
 */
package net.soltatra.chaosmod.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record RealityTierOreFeatureConfiguration(int tier, BlockState state, int size) implements FeatureConfiguration {
    public static final Codec<RealityTierOreFeatureConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("tier").forGetter(RealityTierOreFeatureConfiguration::tier),
            BlockState.f_61039_.fieldOf("state").forGetter(RealityTierOreFeatureConfiguration::state),
            Codec.intRange(1, 64).fieldOf("size").forGetter(RealityTierOreFeatureConfiguration::size)
    ).apply(i, RealityTierOreFeatureConfiguration::new));
}
