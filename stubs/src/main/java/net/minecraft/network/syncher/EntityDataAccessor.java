// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor, written from chaosmod's calls.
package net.minecraft.network.syncher;

/** The id and serializer of one synched value of an entity class. */
public record EntityDataAccessor<T>(int f_135010_, EntityDataSerializer<T> f_135011_)
{
}
