// Stand-in for Minecraft's net.minecraft.data.CachedOutput, written from chaosmod's calls.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.common.hash.HashCode;

/** Where providers write their files; the stand-in writes every file straight to disk. */
public interface CachedOutput
{
    CachedOutput f_236016_ = (path, data, hash) ->
    {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    /** writeIfNeeded */
    void m_213871_(Path path, byte[] data, HashCode hash) throws IOException;
}
