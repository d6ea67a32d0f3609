// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags, written from chaosmod's calls.
package net.minecraft.world.flag;

public class FeatureFlags
{
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();
}
