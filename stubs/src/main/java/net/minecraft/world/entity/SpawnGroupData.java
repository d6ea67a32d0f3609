// Stand-in for Minecraft's net.minecraft.world.entity.SpawnGroupData, written from chaosmod's calls.
package net.minecraft.world.entity;

public interface SpawnGroupData
{
}
