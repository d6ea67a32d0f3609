// Stand-in for Forge's net.minecraftforge.fluids.FluidType, written from chaosmod's calls.
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundAction;

/** What a fluid's source and flowing forms share (the host reads its description id; the other properties are kept as given). */
public class FluidType
{
    private final String descriptionId;

    public FluidType(Properties properties)
    {
        // Only the description id is kept; the other Properties values are dropped, while Forge's
        // FluidType keeps them and serves them from getters such as getDensity.
        this.descriptionId = properties.descriptionId;
    }

    public String getDescriptionId()
    {
        return descriptionId;
    }

    public Component getDescription()
    {
        return Component.m_237115_(descriptionId);
    }

    /** Client hook: the host's client side asks each fluid type once for its textures and tint. */
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer)
    {
    }

    public static final class Properties
    {
        /**
         * Left unset, the id stays this fixed string; Forge instead derives a default id from the
         * fluid type's registry name.
         */
        private String descriptionId = "fluid_type.unknown";
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;
        private int lightLevel = 0;
        private boolean canConvertToSource = false;
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        private Properties()
        {
        }

        public static Properties create()
        {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId)
        {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties density(int density)
        {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity)
        {
            this.viscosity = viscosity;
            return this;
        }

        public Properties temperature(int temperature)
        {
            this.temperature = temperature;
            return this;
        }

        public Properties lightLevel(int lightLevel)
        {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource)
        {
            this.canConvertToSource = canConvertToSource;
            return this;
        }

        public Properties sound(SoundAction action, SoundEvent sound)
        {
            sounds.put(action, sound);
            return this;
        }
    }
}
