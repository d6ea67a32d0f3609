// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet, written from chaosmod's calls.
package net.minecraft.world.flag;

/** A set of feature flags; the stand-in's blocks and items need none, so it carries nothing. */
public final class FeatureFlagSet
{
    FeatureFlagSet()
    {
    }
}
