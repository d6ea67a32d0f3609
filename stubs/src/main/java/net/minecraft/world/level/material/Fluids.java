// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids, written from chaosmod's calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla fluids, registered under minecraft:<name>. */
public final class Fluids
{
    private static final FluidType EMPTY_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));
    /**
     * Only description, density, viscosity and temperature are set; Forge's water type also allows
     * extinguishing, turning into a source, boating and hydration, and has bucket sounds.
     */
    private static final FluidType WATER_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water")
            .density(1000).viscosity(1000).temperature(300));
    private static final FluidType LAVA_TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava")
            .density(3000).viscosity(6000).temperature(1300).lightLevel(15));

    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Fluid()
    {
        @Override
        public FluidState m_76145_()
        {
            return EMPTY_STATE;
        }

        @Override
        public FluidType getFluidType()
        {
            return EMPTY_TYPE;
        }
    });
    private static final FluidState EMPTY_STATE = new FluidState(f_76191_, 0, false);
    /** FLOWING_WATER */
    public static final FlowingFluid f_76192_ = register("flowing_water", new Vanilla(false, WATER_TYPE, "water"));
    /** WATER */
    public static final FlowingFluid f_76193_ = register("water", new Vanilla(true, WATER_TYPE, "water"));
    /** FLOWING_LAVA */
    public static final FlowingFluid f_76194_ = register("flowing_lava", new Vanilla(false, LAVA_TYPE, "lava"));
    /** LAVA */
    public static final FlowingFluid f_76195_ = register("lava", new Vanilla(true, LAVA_TYPE, "lava"));

    private Fluids()
    {
    }

    private static <T extends Fluid> T register(String name, T fluid)
    {
        ForgeRegistries.FLUIDS.register(new ResourceLocation("minecraft", name), fluid);
        return fluid;
    }

    private static final class Vanilla extends FlowingFluid
    {
        private final boolean source;
        private final FluidType type;
        private final String name;

        Vanilla(boolean source, FluidType type, String name)
        {
            this.source = source;
            this.type = type;
            this.name = name;
        }

        @Override
        public Fluid m_5615_()
        {
            return name.equals("water") ? f_76193_ : f_76195_;
        }

        @Override
        public Fluid m_5613_()
        {
            return name.equals("water") ? f_76192_ : f_76194_;
        }

        @Override
        public Item m_6859_()
        {
            return name.equals("water") ? Items.f_42447_ : Items.f_42448_;
        }

        @Override
        protected net.minecraft.world.level.block.Block liquidBlock()
        {
            return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", name));
        }

        @Override
        public int m_6718_(net.minecraft.world.level.LevelAccessor level)
        {
            // Lava waits 30 ticks in every level here; Minecraft uses 10 in ultra-warm dimensions
            // such as the Nether.
            return name.equals("water") ? 5 : 30;
        }

        @Override
        public FluidType getFluidType()
        {
            return type;
        }

        @Override
        public String toString()
        {
            return (source ? "" : "flowing_") + name;
        }
    }
}
