package net.soltatra.chaosmod.recipe;

import java.util.Locale;
import java.util.function.BiFunction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Recipe types and serializers of the mod's machines, each under chaosmod:<Type.ID> of its recipe
 * class (the ids the recipe JSON "type" fields and ModMachineRecipeData use), plus the serializers
 * of the three special crafting recipes.
 */
public class ModRecipes
{
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "chaosmod");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "chaosmod");

    static
    {
        // Each recipe class owns its type and serializer singletons; the registry only names them.
        machine(BasicRefinerRecipe.Type.ID, BasicRefinerRecipe.Type.INSTANCE, BasicRefinerRecipe.Serializer.INSTANCE);
        machine(VoidRefinerRecipe.Type.ID, VoidRefinerRecipe.Type.INSTANCE, VoidRefinerRecipe.Serializer.INSTANCE);
        machine(StellarRefinerRecipe.Type.ID, StellarRefinerRecipe.Type.INSTANCE, StellarRefinerRecipe.Serializer.INSTANCE);
        machine(DarklightRefinerRecipe.Type.ID, DarklightRefinerRecipe.Type.INSTANCE, DarklightRefinerRecipe.Serializer.INSTANCE);
        machine(NovaRefinerRecipe.Type.ID, NovaRefinerRecipe.Type.INSTANCE, NovaRefinerRecipe.Serializer.INSTANCE);
        machine(ChaoticRefinerRecipe.Type.ID, ChaoticRefinerRecipe.Type.INSTANCE, ChaoticRefinerRecipe.Serializer.INSTANCE);
        machine(ZenithRefinerRecipe.Type.ID, ZenithRefinerRecipe.Type.INSTANCE, ZenithRefinerRecipe.Serializer.INSTANCE);
        machine(ChaosAnvilRecipe.Type.ID, ChaosAnvilRecipe.Type.INSTANCE, ChaosAnvilRecipe.Serializer.INSTANCE);
        machine(CrusherRecipe.Type.ID, CrusherRecipe.Type.INSTANCE, CrusherRecipe.Serializer.INSTANCE);
        machine(WiremillRecipe.Type.ID, WiremillRecipe.Type.INSTANCE, WiremillRecipe.Serializer.INSTANCE);
        machine(LatheRecipe.Type.ID, LatheRecipe.Type.INSTANCE, LatheRecipe.Serializer.INSTANCE);
        machine(CompressorRecipe.Type.ID, CompressorRecipe.Type.INSTANCE, CompressorRecipe.Serializer.INSTANCE);
        // StationCraftingRecipe only adapts vanilla crafting recipes and has no type of its own.
        machine(VoidStationRecipe.Type.ID, VoidStationRecipe.Type.INSTANCE, VoidStationRecipe.Serializer.INSTANCE);
    }

    public static final RegistryObject<RecipeSerializer<FileGearRecipe>> FILE_GEAR_SERIALIZER =
            SERIALIZERS.register("file_gear", () -> new SpecialSerializer<>(FileGearRecipe::new));
    public static final RegistryObject<RecipeSerializer<FileRodRecipe>> FILE_ROD_SERIALIZER =
            SERIALIZERS.register("file_rod", () -> new SpecialSerializer<>(FileRodRecipe::new));
    public static final RegistryObject<RecipeSerializer<SwordCuttingRecipe>> SWORD_CUTTING_SERIALIZER =
            SERIALIZERS.register("sword_cutting", SwordCuttingSerializer::new);

    private static void machine(String id, RecipeType<?> type, RecipeSerializer<?> serializer)
    {
        TYPES.register(id, () -> type);
        SERIALIZERS.register(id, () -> serializer);
    }

    public static void register(IEventBus eventBus)
    {
        TYPES.register(eventBus);
        SERIALIZERS.register(eventBus);
    }

    /** "category" of a crafting recipe JSON, "misc" when absent or unknown. */
    private static CraftingBookCategory category(JsonObject json)
    {
        String name = json.has("category") ? GsonHelper.m_13906_(json, "category") : "misc";
        for (CraftingBookCategory category : CraftingBookCategory.values())
        {
            if (category.name().toLowerCase(Locale.ROOT).equals(name)) return category;
        }
        return CraftingBookCategory.MISC;
    }

    /**
     * Special crafting recipes whose whole logic lives in the recipe class: the JSON only names the
     * serializer (and optionally the book category). Nothing beyond the id is sent to clients; the
     * book category there is MISC.
     */
    private static final class SpecialSerializer<T extends Recipe<?>> implements RecipeSerializer<T>
    {
        private final BiFunction<ResourceLocation, CraftingBookCategory, T> factory;

        private SpecialSerializer(BiFunction<ResourceLocation, CraftingBookCategory, T> factory)
        {
            this.factory = factory;
        }

        @Override
        public T m_6729_(ResourceLocation id, JsonObject json)
        {
            return factory.apply(id, category(json));
        }

        @Override
        public T m_8005_(ResourceLocation id, FriendlyByteBuf buf)
        {
            return factory.apply(id, CraftingBookCategory.MISC);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, T recipe)
        {
        }
    }

    /**
     * A shapeless crafting recipe ("ingredients", "result", optional "group" and "category") whose
     * sword comes back damaged (SwordCuttingRecipe). Clients get the ingredients and the result;
     * the recipe-book group and category are not sent.
     */
    private static final class SwordCuttingSerializer implements RecipeSerializer<SwordCuttingRecipe>
    {
        @Override
        public SwordCuttingRecipe m_6729_(ResourceLocation id, JsonObject json)
        {
            String group = json.has("group") ? GsonHelper.m_13906_(json, "group") : "";
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(array.size(), Ingredient.f_43901_);
            for (int i = 0; i < array.size(); i++)
            {
                ingredients.set(i, Ingredient.m_43917_(array.get(i)));
            }
            ItemStack result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
            return new SwordCuttingRecipe(id, group, category(json), result, ingredients);
        }

        @Override
        public SwordCuttingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf)
        {
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(buf.m_130242_(), Ingredient.f_43901_);
            for (int i = 0; i < ingredients.size(); i++)
            {
                ingredients.set(i, Ingredient.m_43940_(buf));
            }
            ItemStack result = buf.m_130267_();
            return new SwordCuttingRecipe(id, "", CraftingBookCategory.MISC, result, ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, SwordCuttingRecipe recipe)
        {
            buf.m_130130_(recipe.m_7527_().size());
            for (Ingredient ingredient : recipe.m_7527_())
            {
                ingredient.m_43923_(buf);
            }
            // The result does not depend on the registry access, as in the mod's other serializers.
            buf.writeItemStack(recipe.m_8043_(null), false);
        }
    }
}
