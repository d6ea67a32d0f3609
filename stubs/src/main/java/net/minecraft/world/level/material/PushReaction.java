// Stand-in for Minecraft's net.minecraft.world.level.material.PushReaction, written from chaosmod's calls.
package net.minecraft.world.level.material;

public enum PushReaction
{
    NORMAL,
    DESTROY,
    BLOCK,
    IGNORE,
    PUSH_ONLY
}
