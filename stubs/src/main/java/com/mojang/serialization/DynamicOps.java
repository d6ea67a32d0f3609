// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps, written from chaosmod's calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** A data format (JSON, NBT) the codecs read and write; maps are keyed by string. */
public interface DynamicOps<T>
{
    T empty();

    T createNumeric(Number n);

    T createString(String s);

    T createBoolean(boolean b);

    T createList(Stream<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMapValues(T input);
}
