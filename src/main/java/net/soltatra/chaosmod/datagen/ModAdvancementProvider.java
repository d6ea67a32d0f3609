/*
 * Generates the mod's advancement JSON files during data generation as one tree rooted at
 * chaosmod:root. The provider hands a single generator to ForgeAdvancementProvider, whose generate
 * method builds the root and then calls the itemAdvancement helper once per node, passing each
 * node the Advancement object returned for its parent. Each Advancement variable exists only so
 * later calls can hang children under it, so a parent's call must come before its children's
 * calls. Every non-root node is earned by getting one item or block into the inventory, and some
 * nodes also grant experience.
 */
package net.soltatra.chaosmod.datagen;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.FrameType;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.common.data.ForgeAdvancementProvider;

/**
 * Provider registered for data generation; the list given to the superclass holds exactly one
 * generator, so all advancements come from ChaosAdvancementGenerator.
 */
public class ModAdvancementProvider extends ForgeAdvancementProvider {
    /**
     * The registries future and file helper are passed straight through; the generator ignores the
     * registry lookup it later receives.
     */
    public ModAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, ExistingFileHelper existingFileHelper) {
        super(output, registries, existingFileHelper, List.of(new ChaosAdvancementGenerator()));
    }

    /**
     * Stateless generator: every Advancement built here lives only in local variables, and the
     * saver consumer collects each one as it is saved.
     */
    private static class ChaosAdvancementGenerator implements AdvancementGenerator {
        @Override
        public void generate(HolderLookup.Provider registries, Consumer<Advancement> saver, ExistingFileHelper existingFileHelper) {
            // The root is built by hand instead of through itemAdvancement because it has no
            // parent, supplies the stone background texture for the tab (children pass null
            // there), uses false for all three trailing flags, and its one criterion, named
            // welcome, comes from PlayerTrigger rather than an item check.
            Advancement root = Advancement.Builder.m_138353_()
                    .m_138371_(
                            ModItems.CHAOS_ORB.get(),
                            Component.m_237115_("advancements.chaosmod.root.title"),
                            Component.m_237115_("advancements.chaosmod.root.description"),
                            new ResourceLocation("minecraft", "textures/gui/advancements/backgrounds/stone.png"),
                            FrameType.TASK,
                            false, false, false
                    )
                    .m_138386_("welcome", PlayerTrigger.TriggerInstance.m_272050_())
                    .save(saver, new ResourceLocation("chaosmod", "root"), existingFileHelper);

            // Silicon and circuit chain: dust, then wafer, then doped wafer. The doped wafer node
            // branches to both the basic circuit and the basic capacitor, so these two are
            // siblings rather than one a prerequisite of the other.
            Advancement siliconDust = itemAdvancement(saver, existingFileHelper, root, ModItems.SILICON_DUST.get(), "silicon_dust", FrameType.TASK, 0);
            Advancement siliconAge  = itemAdvancement(saver, existingFileHelper, siliconDust, ModItems.SILICON_WAFER.get(), "silicon_wafer", FrameType.TASK, 0);
            Advancement dopedWafer      = itemAdvancement(saver, existingFileHelper, siliconAge, ModItems.DOPED_WAFER.get(), "doped_wafer", FrameType.TASK, 0);
            Advancement basicCircuit    = itemAdvancement(saver, existingFileHelper, dopedWafer, ModItems.BASIC_CIRCUIT.get(), "basic_circuit", FrameType.TASK, 0);
            Advancement basicCapacitor  = itemAdvancement(saver, existingFileHelper, dopedWafer, ModItems.BASIC_CAPACITOR.get(), "basic_capacitor", FrameType.TASK, 0);
            // The battery line starts under the capacitor; its higher tiers continue further down
            // from basicBattery.
            Advancement basicBattery    = itemAdvancement(saver, existingFileHelper, basicCapacitor, ModItems.BASIC_BATTERY.get(), "basic_battery", FrameType.TASK, 0);
            // Generator chain hangs off the basic circuit. Only the last two steps are GOAL frames
            // with rewards; for example, stellar_generator passes 150, so the helper attaches a
            // 150-experience reward.
            Advancement basicCoalGenerator  = itemAdvancement(saver, existingFileHelper, basicCircuit, ModBlocks.BASIC_COAL_GENERATOR.get(), "basic_coal_generator", FrameType.TASK, 0);
            Advancement voidCoalGenerator  = itemAdvancement(saver, existingFileHelper, basicCoalGenerator, ModBlocks.VOID_COAL_GENERATOR.get(), "void_coal_generator", FrameType.TASK, 0);
            Advancement stellarGenerator  = itemAdvancement(saver, existingFileHelper, voidCoalGenerator, ModBlocks.STELLAR_GENERATOR.get(), "stellar_generator", FrameType.GOAL, 150);
            // Last node of this chain; its return value is dropped because nothing is built under
            // it.
            itemAdvancement(saver, existingFileHelper, stellarGenerator, ModBlocks.DARKLIGHT_GENERATOR.get(), "darklight_generator", FrameType.GOAL, 250);

            // Void branch starts directly under root, in parallel with the silicon branch.
            // void_station is the first GOAL in it (100 experience) and becomes the hub that many
            // later nodes use as their parent.
            Advancement voidDust        = itemAdvancement(saver, existingFileHelper, root, ModItems.VOID_DUST.get(), "void_dust", FrameType.TASK, 0);
            Advancement voidTier        = itemAdvancement(saver, existingFileHelper, voidDust, ModItems.VOID_BAR.get(), "void_bar", FrameType.TASK, 0);
            Advancement voidStation     = itemAdvancement(saver, existingFileHelper, voidTier, ModBlocks.VOID_STATION.get(), "void_station", FrameType.GOAL, 100);
            itemAdvancement(saver, existingFileHelper, voidStation, ModItems.VOID_CIRCUIT.get(), "void_circuit", FrameType.TASK, 0);
            // The machine casing node sits under the void bar, not the station, so it stays a
            // sibling of void_station in the tree.
            itemAdvancement(saver, existingFileHelper, voidTier, ModBlocks.MACHINE_CASING.get(), "machine_casing", FrameType.TASK, 0);

            // Main material tier ladder: duality, darklight, nova, zenith shard, zenith bar,
            // condensate, core, catalyst, chaos bar. Each step is the parent of the next, and the
            // darklightTier, novaTier, zenithTier and chaosTier variables are reused below as
            // anchors for tools, armor and machines of that tier.
            Advancement dualityTier     = itemAdvancement(saver, existingFileHelper, voidStation, ModItems.DUALITY_BAR.get(), "duality_bar", FrameType.TASK, 0);
            Advancement darklightTier   = itemAdvancement(saver, existingFileHelper, dualityTier, ModItems.DARKLIGHT_BAR.get(), "darklight_bar", FrameType.GOAL, 200);
            Advancement novaTier        = itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.NOVA_BAR.get(), "nova_bar", FrameType.GOAL, 350);
            // Rewards in this ladder are set per node, not scaled from position: the shard gives
            // 700, the bar after it 750, then condensate drops to 500, and chaos_bar gives 1000.
            Advancement zenithShard     = itemAdvancement(saver, existingFileHelper, novaTier, ModItems.ZENITH_SHARD.get(), "zenith_shard", FrameType.CHALLENGE, 700);
            Advancement zenithTier      = itemAdvancement(saver, existingFileHelper, zenithShard, ModItems.ZENITH_BAR.get(), "zenith_bar", FrameType.CHALLENGE, 750);
            Advancement condensate      = itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.REALITY_CONDENSATE.get(), "reality_condensate", FrameType.CHALLENGE, 500);
            Advancement realityMold     = itemAdvancement(saver, existingFileHelper, condensate, ModItems.REALITY_CORE.get(), "reality_core", FrameType.GOAL, 250);
            Advancement chaoticCatalyst = itemAdvancement(saver, existingFileHelper, realityMold, ModItems.CHAOTIC_CATALYST.get(), "chaotic_catalyst", FrameType.CHALLENGE, 500);
            Advancement chaosTier       = itemAdvancement(saver, existingFileHelper, chaoticCatalyst, ModItems.CHAOS_BAR.get(), "chaos_bar", FrameType.CHALLENGE, 1000);
            // Refiner line: the basic refiner follows the basic circuit, and each later refiner is
            // parented to its tier's material node (voidStation, darklightTier, novaTier,
            // zenithTier). The stellar refiner is the exception and follows the void refiner.
            Advancement basicRefiner    = itemAdvancement(saver, existingFileHelper, basicCircuit, ModItems.BASIC_REFINER.get(), "basic_refiner", FrameType.TASK, 0);
            Advancement voidRefiner     = itemAdvancement(saver, existingFileHelper, voidStation, ModItems.VOID_REFINER.get(), "void_refiner", FrameType.GOAL, 100);
                                          itemAdvancement(saver, existingFileHelper, voidRefiner, ModItems.STELLAR_REFINER.get(), "stellar_refiner", FrameType.GOAL, 150);
                                          itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_REFINER.get(), "darklight_refiner", FrameType.GOAL, 250);
                                          itemAdvancement(saver, existingFileHelper, novaTier, ModItems.NOVA_REFINER.get(), "nova_refiner", FrameType.GOAL, 400);
                                          itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.ZENITH_REFINER.get(), "zenith_refiner", FrameType.CHALLENGE, 800);
                                          // The stellar flower is a second direct child of root,
                                          // so it can be earned with no other progress.
                                          itemAdvancement(saver, existingFileHelper, root, ModBlocks.STELLAR_FLOWER.get(), "stellar_flower", FrameType.TASK, 0);
            // Stellar essence requires the basic refiner node. The stellar bar is placed under
            // void_station, not under the flower or essence.
            itemAdvancement(saver, existingFileHelper, basicRefiner, ModItems.STELLAR_ESSENCE.get(), "stellar_essence", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, voidStation, ModItems.STELLAR_BAR.get(), "stellar_bar", FrameType.TASK, 0);
                                          // Extractor line mirrors the refiners, with each
                                          // extractor parented to its tier node. Both the zenith
                                          // and reality extractors sit under zenithTier with 1000
                                          // experience each, making them siblings.
                                          itemAdvancement(saver, existingFileHelper, basicCircuit, ModItems.BASIC_EXTRACTOR.get(), "basic_extractor", FrameType.TASK, 0);
                                          itemAdvancement(saver, existingFileHelper, voidStation, ModItems.VOID_EXTRACTOR.get(), "void_extractor", FrameType.GOAL, 150);
                                          itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_EXTRACTOR.get(), "darklight_extractor", FrameType.GOAL, 300);
                                          itemAdvancement(saver, existingFileHelper, novaTier, ModItems.NOVA_EXTRACTOR.get(), "nova_extractor", FrameType.CHALLENGE, 500);
                                          itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.ZENITH_EXTRACTOR.get(), "zenith_extractor", FrameType.CHALLENGE, 1000);
                                          itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.REALITY_EXTRACTOR.get(), "reality_extractor", FrameType.CHALLENGE, 1000);

            // Battery tiers continue from basicBattery as a strict chain, so each battery node
            // needs the previous one before it appears.
            Advancement voidBattery     = itemAdvancement(saver, existingFileHelper, basicBattery, ModItems.VOID_BATTERY.get(), "void_battery", FrameType.TASK, 0);
            Advancement stellarBattery  = itemAdvancement(saver, existingFileHelper, voidBattery, ModItems.STELLAR_BATTERY.get(), "stellar_battery", FrameType.GOAL, 150);
            Advancement darklightBattery = itemAdvancement(saver, existingFileHelper, stellarBattery, ModItems.DARKLIGHT_BATTERY.get(), "darklight_battery", FrameType.GOAL, 250);
            Advancement novaBattery     = itemAdvancement(saver, existingFileHelper, darklightBattery, ModItems.NOVA_BATTERY.get(), "nova_battery", FrameType.CHALLENGE, 400);
                                          itemAdvancement(saver, existingFileHelper, novaBattery, ModItems.ZENITH_BATTERY.get(), "zenith_battery", FrameType.CHALLENGE, 800);

            // Energy cable chain starting at the basic circuit; only the nova, zenith and chaos
            // steps carry rewards (200, 500, 1000).
            Advancement basicCable      = itemAdvancement(saver, existingFileHelper, basicCircuit, ModBlocks.BASIC_CABLE.get(), "basic_cable", FrameType.TASK, 0);
            Advancement voidCable       = itemAdvancement(saver, existingFileHelper, basicCable, ModBlocks.VOID_CABLE.get(), "void_cable", FrameType.TASK, 0);
            Advancement darklightCable  = itemAdvancement(saver, existingFileHelper, voidCable, ModBlocks.DARKLIGHT_CABLE.get(), "darklight_cable", FrameType.TASK, 0);
            Advancement novaCable       = itemAdvancement(saver, existingFileHelper, darklightCable, ModBlocks.NOVA_CABLE.get(), "nova_cable", FrameType.GOAL, 200);
            Advancement zenithCable     = itemAdvancement(saver, existingFileHelper, novaCable, ModBlocks.ZENITH_CABLE.get(), "zenith_cable", FrameType.CHALLENGE, 500);
            itemAdvancement(saver, existingFileHelper, zenithCable, ModBlocks.CHAOS_CABLE.get(), "chaos_cable", FrameType.CHALLENGE, 1000);
            // Transporter cable chain runs parallel to the energy cables, also rooted at the basic
            // circuit, with the same frames and rewards at each step.
            Advancement basicTransporterCable = itemAdvancement(saver, existingFileHelper, basicCircuit, ModBlocks.BASIC_TRANSPORTER_CABLE.get(), "basic_transporter_cable", FrameType.TASK, 0);
            Advancement voidTransporterCable  = itemAdvancement(saver, existingFileHelper, basicTransporterCable, ModBlocks.VOID_TRANSPORTER_CABLE.get(), "void_transporter_cable", FrameType.TASK, 0);
            Advancement darklightTransporterCable = itemAdvancement(saver, existingFileHelper, voidTransporterCable, ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get(), "darklight_transporter_cable", FrameType.TASK, 0);
            Advancement novaTransporterCable  = itemAdvancement(saver, existingFileHelper, darklightTransporterCable, ModBlocks.NOVA_TRANSPORTER_CABLE.get(), "nova_transporter_cable", FrameType.GOAL, 200);
            Advancement zenithTransporterCable = itemAdvancement(saver, existingFileHelper, novaTransporterCable, ModBlocks.ZENITH_TRANSPORTER_CABLE.get(), "zenith_transporter_cable", FrameType.CHALLENGE, 500);
            itemAdvancement(saver, existingFileHelper, zenithTransporterCable, ModBlocks.CHAOS_TRANSPORTER_CABLE.get(), "chaos_transporter_cable", FrameType.CHALLENGE, 1000);

            // The unstable and stable particles are both direct children of root; they anchor the
            // lowest sword, pickaxe and axe tiers below.
            Advancement unstableParticle    = itemAdvancement(saver, existingFileHelper, root, ModItems.UNSTABLE_PARTICLE.get(), "unstable_particle", FrameType.TASK, 0);
            Advancement stableParticle      = itemAdvancement(saver, existingFileHelper, root, ModItems.STABLE_PARTICLE.get(), "stable_particle", FrameType.TASK, 0);
            // Darklight fragment requires the darklight bar node and is shared by antimatter and
            // blackhole. Those two both give 350 experience but use different frames (GOAL and
            // CHALLENGE).
            Advancement darklightFragment   = itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_FRAGMENT.get(), "darklight_fragment", FrameType.GOAL, 200);
            itemAdvancement(saver, existingFileHelper, darklightFragment, ModItems.ANTIMATTER.get(), "antimatter", FrameType.GOAL, 350);
            itemAdvancement(saver, existingFileHelper, darklightFragment, ModItems.BLACKHOLE.get(), "blackhole", FrameType.CHALLENGE, 350);


            // Tool and armor nodes are leaves, so none of their return values are kept. Each is
            // parented to its material's tier node and never to the previous tool of the same
            // kind, so, for example, nova_sword needs novaTier but not darklight_sword.
            itemAdvancement(saver, existingFileHelper, unstableParticle, ModItems.UNSTABLE_SWORD.get(), "unstable_sword", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, stableParticle, ModItems.STABLE_SWORD.get(), "stable_sword", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, dualityTier, ModItems.DUALITY_SWORD.get(), "duality_sword", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_SWORD.get(), "darklight_sword", FrameType.GOAL, 200);
            itemAdvancement(saver, existingFileHelper, novaTier, ModItems.NOVA_SWORD.get(), "nova_sword", FrameType.GOAL, 350);
            itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.ZENITH_SWORD.get(), "zenith_sword", FrameType.CHALLENGE, 750);
            // Chaos gear hangs under chaosTier, the last node of the material ladder. Rewards
            // differ by item kind: the sword gives 1200, while the pickaxe and axe give 600 each.
            itemAdvancement(saver, existingFileHelper, chaosTier, ModItems.CHAOS_SWORD.get(), "chaos_sword", FrameType.CHALLENGE, 1200);
            itemAdvancement(saver, existingFileHelper, unstableParticle, ModItems.UNSTABLE_PICKAXE.get(), "unstable_pickaxe", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, stableParticle, ModItems.STABLE_PICKAXE.get(), "stable_pickaxe", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, dualityTier, ModItems.DUALITY_PICKAXE.get(), "duality_pickaxe", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_PICKAXE.get(), "darklight_pickaxe", FrameType.GOAL, 150);
            itemAdvancement(saver, existingFileHelper, novaTier, ModItems.NOVA_PICKAXE.get(), "nova_pickaxe", FrameType.GOAL, 300);
            itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.ZENITH_PICKAXE.get(), "zenith_pickaxe", FrameType.CHALLENGE, 600);
            itemAdvancement(saver, existingFileHelper, chaosTier, ModItems.CHAOS_PICKAXE.get(), "chaos_pickaxe", FrameType.CHALLENGE, 600);
            itemAdvancement(saver, existingFileHelper, unstableParticle, ModItems.UNSTABLE_AXE.get(), "unstable_axe", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, stableParticle, ModItems.STABLE_AXE.get(), "stable_axe", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, dualityTier, ModItems.DUALITY_AXE.get(), "duality_axe", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_AXE.get(), "darklight_axe", FrameType.GOAL, 150);
            itemAdvancement(saver, existingFileHelper, novaTier, ModItems.NOVA_AXE.get(), "nova_axe", FrameType.GOAL, 300);
            itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.ZENITH_AXE.get(), "zenith_axe", FrameType.CHALLENGE, 600);
            itemAdvancement(saver, existingFileHelper, chaosTier, ModItems.CHAOS_AXE.get(), "chaos_axe", FrameType.CHALLENGE, 600);
            // The advancement ids say armor, but the item that must be held is only the chestplate
            // of each tier; other armor pieces do not count.
            itemAdvancement(saver, existingFileHelper, dualityTier, ModItems.DUALITY_CHESTPLATE.get(), "duality_armor", FrameType.TASK, 0);
            itemAdvancement(saver, existingFileHelper, darklightTier, ModItems.DARKLIGHT_CHESTPLATE.get(), "darklight_armor", FrameType.GOAL, 200);
            itemAdvancement(saver, existingFileHelper, novaTier, ModItems.NOVA_CHESTPLATE.get(), "nova_armor", FrameType.GOAL, 350);
            itemAdvancement(saver, existingFileHelper, zenithTier, ModItems.ZENITH_CHESTPLATE.get(), "zenith_armor", FrameType.CHALLENGE, 800);
            itemAdvancement(saver, existingFileHelper, chaosTier, ModItems.CHAOS_CHESTPLATE.get(), "chaos_armor", FrameType.CHALLENGE, 1000);

            // The id chaos_anvil is set independently of the icon; here the icon and required item
            // come from ForgeContent.block(ForgePart.TERMINAL) instead of ModBlocks or ModItems.
            itemAdvancement(saver, existingFileHelper, chaosTier, ForgeContent.block(ForgePart.TERMINAL), "chaos_anvil", FrameType.CHALLENGE, 1000);
            itemAdvancement(saver, existingFileHelper, chaosTier, ModBlocks.CHAOS_CUBE.get(),  "chaos_cube",  FrameType.CHALLENGE, 1000);

            // The orbital deflector is another leaf under the void_station hub.
            itemAdvancement(saver, existingFileHelper, voidStation, ModBlocks.ORBITAL_DEFLECTOR.get(), "orbital_deflector", FrameType.GOAL, 250);

            // Reactor parts form a chain: the controller comes first, then the core, which is the
            // parent of both the energy port and the item port. Every node in this group uses the
            // CHALLENGE frame with 700 experience.
            Advancement novaReactorController = itemAdvancement(saver, existingFileHelper, novaTier, ModBlocks.NOVA_REACTOR_CONTROLLER.get(), "nova_reactor_controller", FrameType.CHALLENGE, 700);
            Advancement novaReactorCore = itemAdvancement(saver, existingFileHelper, novaReactorController, ModBlocks.NOVA_REACTOR_CORE.get(), "nova_reactor_core", FrameType.CHALLENGE, 700);
                                          itemAdvancement(saver, existingFileHelper, novaReactorCore, ModBlocks.NOVA_REACTOR_ENERGY_PORT.get(), "nova_reactor_energy_port", FrameType.CHALLENGE, 700);
                                          itemAdvancement(saver, existingFileHelper, novaReactorCore, ModBlocks.NOVA_REACTOR_ITEM_PORT.get(), "nova_reactor_item_port", FrameType.CHALLENGE, 700);

            // Accelerator parts chain under zenithTier in the order accelerator, input, center
            // rod, each giving 900 experience.
            Advancement zenithAccelerator = itemAdvancement(saver, existingFileHelper, zenithTier, ModBlocks.ZENITH_ACCELERATOR.get(), "zenith_accelerator", FrameType.CHALLENGE, 900);
            Advancement zenithAcceleratorInput = itemAdvancement(saver, existingFileHelper, zenithAccelerator, ModBlocks.ZENITH_ACCELERATOR_INPUT.get(), "zenith_accelerator_input", FrameType.CHALLENGE, 900);
                                          itemAdvancement(saver, existingFileHelper, zenithAcceleratorInput, ModBlocks.CENTER_ACCELERATOR_ROD.get(), "center_accelerator_rod", FrameType.CHALLENGE, 900);
        }

        /**
         * Builds, saves and returns one item-based advancement. The name is used in four places:
         * the title key, the description key, the criterion name and the resource path. For
         * example, name void_bar produces advancements.chaosmod.void_bar.title,
         * advancements.chaosmod.void_bar.description, criterion has_void_bar and id
         * chaosmod:void_bar. Because it becomes the id, every name must be unique within the
         * chaosmod namespace.
         */
        private static Advancement itemAdvancement(Consumer<Advancement> saver, ExistingFileHelper existingFileHelper, Advancement parent, ItemLike icon, String name, FrameType frameType, int experience) {
            Advancement.Builder builder = Advancement.Builder.m_138353_();
            // With a null parent the node would have no parent link.
            if (parent != null) builder.m_138398_(parent);
            // The icon passed here is also the item the criterion checks for, so changing the icon
            // changes what the player must obtain. The background argument is null, and the
            // trailing flags are true, true, false for every node built here, unlike the root.
            builder.m_138371_(icon, Component.m_237115_("advancements.chaosmod." + name + ".title"), Component.m_237115_("advancements.chaosmod." + name + ".description"), null, frameType, true, true, false);
            // The reward is attached only for positive values. With 0, as every TASK node above
            // passes, no rewards builder is set at all; with 150, a reward of 150 experience is
            // attached.
            if (experience > 0) builder.m_138354_(AdvancementRewards.Builder.m_10005_(experience));
            // The single criterion uses InventoryChangeTrigger with the icon, so the advancement
            // is granted once that item is in the player's inventory. The saved Advancement is
            // returned so callers can use it as a parent.
            return builder.m_138386_("has_" + name, InventoryChangeTrigger.TriggerInstance.m_43199_(icon))
                    .save(saver, new ResourceLocation("chaosmod", name), existingFileHelper);
        }
    }
}
