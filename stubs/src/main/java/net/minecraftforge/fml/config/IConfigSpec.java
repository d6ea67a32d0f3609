// Stand-in for Forge's net.minecraftforge.fml.config.IConfigSpec, written from chaosmod's calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

/** A config specification the host binds to a loaded config file. */
public interface IConfigSpec<T extends IConfigSpec<T>> extends UnmodifiableConfig
{
    void acceptConfig(CommentedConfig data);

    boolean isCorrecting();

    boolean isCorrect(CommentedConfig data);

    int correct(CommentedConfig data);

    void afterReload();
}
