/*
 * Defines the stellar liquid's fluid type, a dense, slow, hot, glowing fluid that cannot create
 * new sources and uses lava bucket sounds. On the client it draws with fixed still and flowing
 * textures under a constant tint.
 */
package net.soltatra.chaosmod.stellar;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.fluids.FluidType;

public final class StellarLiquidType extends FluidType {
    public StellarLiquidType() {
        // Density 1500 and viscosity 2000 are above the 1000 defaults, so the fluid acts heavier
        // and spreads more slowly. canConvertToSource(false) keeps adjacent sources from forming a
        // new one.
        super(Properties.create()
            .descriptionId("fluid_type.chaosmod.stellar_liquid")
            .density(1500)
            .viscosity(2000)
            .temperature(1600)
            .lightLevel(9)
            .canConvertToSource(false)
            .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL_LAVA)
            .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY_LAVA));
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return new ResourceLocation("chaosmod", "block/stellar_liquid_still");
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return new ResourceLocation("chaosmod", "block/stellar_liquid_flow");
            }

            @Override
            public int getTintColor() {
                // This is a packed ARGB value, and the top byte FF keeps the tint fully opaque.
                return 0xFFFFDA55;
            }
        });
    }
}
