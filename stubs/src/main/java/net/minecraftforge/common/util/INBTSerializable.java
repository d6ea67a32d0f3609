// Stand-in for Forge's net.minecraftforge.common.util.INBTSerializable, written from chaosmod's calls.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag>
{
    T serializeNBT();

    void deserializeNBT(T nbt);
}
