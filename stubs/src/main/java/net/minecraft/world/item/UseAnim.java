// Stand-in for Minecraft's net.minecraft.world.item.UseAnim, written from chaosmod's calls.
package net.minecraft.world.item;

public enum UseAnim
{
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH
}
