/*
 * Generates data for every fluid cable tier: multipart block-state definitions and item models on
 * the client side, and crafting recipes. blockStates walks the tiers and gives each one a centre
 * model plus rotated arm models, chosen by each side's connection state. recipes emits one shaped
 * recipe for the first tier, then one Void Station recipe per later tier that consumes cables of
 * the tier before it. All ids come from location, so they share the chaosmod namespace.
 */
package net.soltatra.chaosmod.fluidtransport;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.Direction;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder;
import net.minecraftforge.registries.RegistryObject;

public final class FluidCableAssets {
    private FluidCableAssets() {}

    public static void blockStates(BlockStateProvider provider) {
        for (FluidCableTier tier : FluidCableTier.values()) {
            Block block = FluidCableContent.block(tier).get();
            String id = tier.id() + "_fluid_cable";
            MultiPartBlockStateBuilder builder = provider.getMultipartBuilder(block);
            // The centre part has no condition, so it is drawn for every state, including one with
            // all six sides NONE.
            builder.part().modelFile(provider.models().getExistingFile(location("block/" + id + "_center"))).addModel().end();
            for (Direction direction : Direction.values()) {
                // Finds the property by the direction's name; the unchecked cast holds because
                // FluidCableBlock names its six ConnectionType properties after the directions.
                @SuppressWarnings("unchecked")
                Property<ConnectionType> property = (Property<ConnectionType>) block.m_49965_().m_61081_(direction.m_122433_());
                // NORTH keeps x=0 and y=0, so the unrotated arm model is the north arm; SOUTH
                // becomes y=180, UP becomes x=270, and DOWN becomes x=90.
                int x = direction == Direction.UP ? 270 : direction == Direction.DOWN ? 90 : 0;
                int y = switch (direction) { case EAST -> 90; case SOUTH -> 180; case WEST -> 270; default -> 0; };
                // NONE is left out on purpose, so a side with no connection adds no arm part.
                for (ConnectionType type : new ConnectionType[] { ConnectionType.INPUT, ConnectionType.OUTPUT, ConnectionType.INPUT_OUTPUT }) {
                    String suffix = type == ConnectionType.INPUT ? "in" : type == ConnectionType.OUTPUT ? "out" : "both";
                    builder.part()
                            .modelFile(provider.models().getExistingFile(location("block/" + id + "_arm_" + suffix)))
                            .rotationX(x).rotationY(y).addModel()
                            .condition(property, type).end();
                }
            }
            // The item form uses a separate inventory model rather than the multipart state.
            provider.simpleBlockItem(block, provider.models().getExistingFile(location("block/" + id + "_inventory")));
        }
    }

    /**
     * Each later tier's recipe needs the previous tier's block, so the tiers are expected in the
     * order FluidCableTier.values() returns them.
     */
    public static void recipes(Consumer<FinishedRecipe> out) {
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, FluidCableContent.block(FluidCableTier.BASIC).get(), 8)
                .m_126130_("BRB").m_126130_("BCB").m_126130_("BRB")
                .m_126127_('B', Items.f_151052_).m_126127_('R', Items.f_42749_).m_126127_('C', Items.f_42446_)
                .m_126132_("has_bucket", InventoryChangeTrigger.TriggerInstance.m_43199_(Items.f_42446_))
                .m_126140_(out, location("basic_fluid_cable"));
        FluidCableTier[] tiers = FluidCableTier.values();
        ItemLike[] orbs = { ModItems.VOID_ORB.get(), ModItems.DARKLIGHT_ORB.get(), ModItems.NOVA_ORB.get(), ModItems.ZENITH_ORB.get(), ModItems.CHAOS_ORB.get() };
        // Starts at 1 because tier 0 is made by the shaped recipe above; orbs[i - 1] pairs each
        // upgrade with one orb, which allows at most six tiers.
        for (int i = 1; i < tiers.length; i++) {
            RegistryObject<Block> previous = FluidCableContent.block(tiers[i - 1]);
            RegistryObject<Block> next = FluidCableContent.block(tiers[i]);
            ItemLike orb = orbs[i - 1];
            ResourceLocation recipeId = location(tiers[i].id() + "_fluid_cable_void_station");
            out.accept(new FinishedRecipe() {
                @Override public void m_7917_(JsonObject json) {
                    JsonArray ingredients = new JsonArray();
                    // 9x9 grid: orb in the centre slot, previous-tier cables in the ring around it
                    for (int slot = 0; slot < 81; slot++) {
                        // Slots run row by row, nine to a row: 40 is row 4, column 4, the centre;
                        // 30–32 and 48–50 are the rows above and below it at columns 3–5; 39 and
                        // 41 sit on either side. That is eight cable slots.
                        boolean cable = slot >= 30 && slot <= 32 || slot == 39 || slot == 41 || slot >= 48 && slot <= 50;
                        // Every slot not chosen for the orb or a cable still gets an entry, so the
                        // array always holds exactly 81 ingredients.
                        ingredients.add(slot == 40 ? Ingredient.m_43929_(orb).m_43942_() : cable ? Ingredient.m_43929_(previous.get()).m_43942_() : Ingredient.f_43901_.m_43942_());
                    }
                    json.add("ingredients", ingredients);
                    JsonObject result = new JsonObject();
                    result.addProperty("item", next.getId().toString());
                    // Eight previous-tier cables plus one orb return eight cables of the next
                    // tier.
                    result.addProperty("count", 8);
                    json.add("output", result);
                }
                @Override public ResourceLocation m_6445_() { return recipeId; }
                @Override public RecipeSerializer<?> m_6637_() { return VoidStationRecipe.Serializer.INSTANCE; }
                // No advancement data or id is supplied for these generated recipes.
                @Override public JsonObject m_5860_() { return null; }
                @Override public ResourceLocation m_6448_() { return null; }
            });
        }
    }

    /**
     * Every asset and recipe id goes through here, so a model file must sit under the chaosmod
     * namespace to be found.
     */
    private static ResourceLocation location(String path) { return new ResourceLocation("chaosmod", path); }
}
