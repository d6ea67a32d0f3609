// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig, written from chaosmod's calls.
package net.minecraftforge.fml.config;

import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;

/** One registered config file of a mod: its type, spec, file name and (once loaded) its data. */
public class ModConfig
{
    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;
    private volatile CommentedConfig configData;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName)
    {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType()
    {
        return type;
    }

    public IConfigSpec<?> getSpec()
    {
        return spec;
    }

    public String getModId()
    {
        return modId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public CommentedConfig getConfigData()
    {
        return configData;
    }

    /** Host-internal: binds (or with null unbinds) the loaded data. */
    public void setConfigData(CommentedConfig data)
    {
        configData = data;
        spec.acceptConfig(data);
    }

    public enum Type
    {
        COMMON,
        CLIENT,
        SERVER;

        public String extension()
        {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
