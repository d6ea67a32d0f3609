// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter, written from chaosmod's calls.
package net.minecraft.world.level;

/** A block getter that also has light (levels); client colour providers read it. */
public interface BlockAndTintGetter extends BlockGetter
{
}
