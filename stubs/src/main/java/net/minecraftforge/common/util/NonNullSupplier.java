// Stand-in for Forge's net.minecraftforge.common.util.NonNullSupplier, written from chaosmod's calls.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface NonNullSupplier<T>
{
    @NotNull T get();
}
