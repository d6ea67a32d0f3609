// Stand-in for Minecraft's net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration, written from chaosmod's calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration
{
}
