// Stand-in for Forge's net.minecraftforge.common.loot.IGlobalLootModifier, written from chaosmod's calls.
package net.minecraftforge.common.loot;

/** A global loot modifier; the mod only registers codecs of this type. */
public interface IGlobalLootModifier
{
}
