/*
 * Recipe type for the Event Horizon Forge: an item ingredient with a count, a required fluid, an
 * output stack, and base duration, energy per tick and mass, in mode 0 or 1. The constructor
 * checks every bound and throws on out-of-range data, so JSON and network loading reject bad
 * recipes alike. Intensity 0, 1 or 2 scales the values: duration divides by 1, 2 or 4 rounding up,
 * energy per tick multiplies by 1, 2.8 or 8, and mass by 1, 1.25 or 2 in thousandths.
 */
package net.soltatra.chaosmod.horizon;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.fluids.FluidStack;

public final class HorizonProcessRecipe implements Recipe<SimpleContainer> {
	public final ResourceLocation id; public final int mode; public final Ingredient input; public final int inputCount; public final FluidStack fluid;
	public final ItemStack output; public final int ticks; public final long energyPerTick; public final long mass;
	public HorizonProcessRecipe(ResourceLocation id, int mode, Ingredient input, int inputCount, FluidStack fluid, ItemStack output, int ticks, long energyPerTick, long mass) {
		// Mode 1 needs mass of at least 1, mode 0 allows 0; input count is 1-576, the fluid
		// non-empty and at most 1,000,000,000, ticks at most 7,200,000, and the output must fit in
		// one stack.
		if (mode < 0 || mode > 1 || inputCount < 1 || inputCount > 576 || fluid.isEmpty() || fluid.getAmount() > 1_000_000_000 || output.m_41619_() || output.m_41613_() > output.m_41741_() || ticks < 1 || ticks > 7_200_000 || energyPerTick < 1L || energyPerTick > 1_000_000_000_000L || mass < (mode == 1 ? 1 : 0) || mass > 1_000_000_000_000L) throw new IllegalArgumentException("Invalid Event Horizon Forge recipe: " + id);
		this.id = id; this.mode = mode; this.input = input; this.inputCount = inputCount; this.fluid = fluid.copy(); this.output = output.m_41777_(); this.ticks = ticks; this.energyPerTick = energyPerTick; this.mass = mass;
	}
	/**
	 * Example: mass 40 at intensity 1 gives 40 * 1250 = 50000 thousandths; multiplyExact throws on
	 * overflow instead of wrapping.
	 */
	public long massMilli(int intensity) { long multiplier = intensity == 2 ? 2000L : intensity == 1 ? 1250L : 1000L; return Math.multiplyExact(mass, multiplier); }
	/**
	 * Ceiling division by 2^intensity, at least 1: 100 ticks at intensity 2 gives (100 + 3) / 4 =
	 * 25, and 101 gives 26.
	 */
	public int duration(int intensity) { return Math.max(1, (ticks + (1 << intensity) - 1) / (1 << intensity)); }
	/**
	 * Intensity 1 rounds 2.8 times up: 10 gives (280 + 9) / 10 = 28, and 3 gives (84 + 9) / 10 =
	 * 9.
	 */
	public long energy(int intensity) { return intensity == 2 ? Math.multiplyExact(energyPerTick, 8) : intensity == 1 ? Math.addExact(Math.multiplyExact(energyPerTick, 28), 9L) / 10L : energyPerTick; }
	@Override public boolean m_5818_(SimpleContainer inventory, Level level) {
		// Counts matching items over all slots, so the input may be split across several stacks.
		int count = 0;
		for (int i = 0; i < inventory.m_6643_(); i++) if (input.test(inventory.m_8020_(i))) count += inventory.m_8020_(i).m_41613_();
		return count >= inputCount;
	}
	@Override public ItemStack m_5874_(SimpleContainer inventory, RegistryAccess access) { return output.m_41777_(); }
	@Override public ItemStack m_8043_(RegistryAccess access) { return output.m_41777_(); }
	@Override public boolean m_8004_(int width, int height) { return false; }
	@Override public ResourceLocation m_6423_() { return id; }
	@Override public RecipeSerializer<?> m_7707_() { return (RecipeSerializer<?>) HorizonContent.PROCESS_SERIALIZER.get(); }
	@Override public RecipeType<?> m_6671_() { return (RecipeType<?>) HorizonContent.PROCESS_TYPE.get(); }
	@Override public NonNullList<Ingredient> m_7527_() { return NonNullList.m_122783_(Ingredient.f_43901_, input); }
	@Override public boolean m_5598_() { return true; }

	public static final class Serializer implements RecipeSerializer<HorizonProcessRecipe> {
		@Override public HorizonProcessRecipe m_6729_(ResourceLocation id, JsonObject json) {
			// input_count defaults to 1 and mass to 0; mode, ticks and energy_per_tick must be
			// present.
			return new HorizonProcessRecipe(id, GsonHelper.m_13927_(json, "mode"), Ingredient.m_43917_(json.get("input")), GsonHelper.m_13824_(json, "input_count", 1), FluidStack.loadFluidStackFromNBT(fluidTag(json)), ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "output")), GsonHelper.m_13927_(json, "ticks"), GsonHelper.m_13921_(json, "energy_per_tick"), GsonHelper.m_13828_(json, "mass", 0L));
		}
		private static CompoundTag fluidTag(JsonObject json) {
			JsonObject fluid = GsonHelper.m_13930_(json, "fluid"); var tag = new CompoundTag();
			tag.m_128359_("FluidName", GsonHelper.m_13906_(fluid, "fluid")); tag.m_128405_("Amount", GsonHelper.m_13927_(fluid, "amount")); return tag;
		}
		/**
		 * Reads fields in exactly the order the writer below writes them; changing one side alone
		 * breaks client recipe sync.
		 */
		@Override public HorizonProcessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) { return new HorizonProcessRecipe(id, buffer.m_130242_(), Ingredient.m_43940_(buffer), buffer.m_130242_(), buffer.readFluidStack(), buffer.m_130267_(), buffer.m_130242_(), buffer.readLong(), buffer.readLong()); }
		@Override public void m_6178_(FriendlyByteBuf buffer, HorizonProcessRecipe recipe) { buffer.m_130130_(recipe.mode); recipe.input.m_43923_(buffer); buffer.m_130130_(recipe.inputCount); buffer.writeFluidStack(recipe.fluid); buffer.m_130055_(recipe.output); buffer.m_130130_(recipe.ticks); buffer.writeLong(recipe.energyPerTick); buffer.writeLong(recipe.mass); }
	}
}
