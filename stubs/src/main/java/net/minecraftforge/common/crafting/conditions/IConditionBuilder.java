// Stand-in for Forge's net.minecraftforge.common.crafting.conditions.IConditionBuilder, written from chaosmod's calls.
package net.minecraftforge.common.crafting.conditions;

/** The mod's recipe provider implements it but builds no conditions. */
public interface IConditionBuilder
{
}
