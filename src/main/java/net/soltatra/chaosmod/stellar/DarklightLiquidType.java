/*
 * Defines Darklight Liquid's fluid type. It is dense and viscous, gives off light level 7 and
 * cannot turn into a source block, and it uses its own bucket sounds. The client side gets still
 * and flowing textures with no colour tint.
 */
package net.soltatra.chaosmod.stellar;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.fluids.FluidType;

public final class DarklightLiquidType extends FluidType {
    public DarklightLiquidType() {
        super(FluidType.Properties.create()
            .descriptionId("fluid_type.chaosmod.darklight_liquid")
            .density(1900).viscosity(2600).temperature(1800).lightLevel(7)
            .canConvertToSource(false)
            .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11783_)
            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11780_));
    }

    @Override public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() {
                return new ResourceLocation("chaosmod", "block/darklight_liquid_still");
            }
            @Override public ResourceLocation getFlowingTexture() {
                return new ResourceLocation("chaosmod", "block/darklight_liquid_flow");
            }
            // 0xFFFFFFFF is opaque white in ARGB, so the textures render with their own colours
            // and no tint.
            @Override public int getTintColor() { return 0xFFFFFFFF; }
        });
    }
}
