// Stand-in for Jade's snownee.jade.api.IServerDataProvider, written from chaosmod's calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

/** Writes server-side data into the tag the client providers later read (Accessor#getServerData). */
public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider
{
    void appendServerData(CompoundTag data, T accessor);
}
