// Stand-in for Forge's net.minecraftforge.common.util.NonNullConsumer, written from chaosmod's calls.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NonNullConsumer<T>
{
    void accept(@NotNull T t);
}
