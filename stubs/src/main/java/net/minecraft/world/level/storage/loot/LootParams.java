// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams
{
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck)
    {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    /** getLevel */
    public ServerLevel m_287258_()
    {
        return level;
    }

    /** getParamOrNull */
    @SuppressWarnings("unchecked")
    public <T> T m_287264_(LootContextParam<T> param)
    {
        return (T) params.get(param);
    }

    /** getLuck */
    public float m_287254_()
    {
        return luck;
    }

    public static class Builder
    {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level)
        {
            this.level = level;
        }

        /** getLevel */
        public ServerLevel m_287258_()
        {
            return level;
        }

        /** withParameter */
        public <T> Builder m_287286_(LootContextParam<T> param, T value)
        {
            params.put(param, value);
            return this;
        }

        /** withOptionalParameter */
        public <T> Builder m_287289_(LootContextParam<T> param, T value)
        {
            if (value == null)
            {
                params.remove(param);
            }
            else
            {
                params.put(param, value);
            }
            return this;
        }

        /** getParameter */
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param)
        {
            Object value = params.get(param);
            if (value == null)
            {
                throw new NoSuchElementException(param.toString());
            }
            return (T) value;
        }

        /** withLuck */
        public Builder m_287239_(float luck)
        {
            this.luck = luck;
            return this;
        }

        /** create: checks the required parameters of the set. */
        public LootParams m_287235_(LootContextParamSet set)
        {
            // Only missing required parameters are rejected; Minecraft also throws when a given
            // parameter is not allowed by the set.
            for (LootContextParam<?> required : set.m_81394_())
            {
                if (!params.containsKey(required))
                {
                    throw new IllegalArgumentException("Missing required parameters: " + required);
                }
            }
            return new LootParams(level, new HashMap<>(params), luck);
        }
    }
}
