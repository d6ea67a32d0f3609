/*
 * Adds chaos forge status to Jade tooltips. On the server, appendServerData writes a snapshot of
 * the forge under the "ChaosForge" key, for both the machine and its ports. On the client,
 * appendTooltip reads that tag to build the lines. The Structure, State and Energy lines come
 * first, and the input, recipe, cost and needed lines follow only when the snapshot says Valid. A
 * single enum constant does both jobs under one uid, so the tooltip can only show what the server
 * side has written.
 */
package net.soltatra.chaosmod.compat;

import java.math.BigInteger;
import java.util.Locale;

import net.soltatra.chaosmod.chaosforge.ForgeBlock;
import net.soltatra.chaosmod.chaosforge.ForgeMachineEntity;
import net.soltatra.chaosmod.chaosforge.ForgePortEntity;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.config.IPluginConfig;

public final class ForgeJade {
    private ForgeJade() {}

    public static void registerCommon(IWailaCommonRegistration registration) {
        // Registering both entity classes means that looking at a port also sends forge data.
        registration.registerBlockDataProvider(Provider.INSTANCE, ForgeMachineEntity.class);
        registration.registerBlockDataProvider(Provider.INSTANCE, ForgePortEntity.class);
    }

    public static void registerClient(IWailaClientRegistration registration) {
        // On the client the component is attached by block class, while the data providers above
        // are attached by entity class.
        registration.registerBlockComponent(Provider.INSTANCE, ForgeBlock.class);
    }

    private enum Provider implements IServerDataProvider<BlockAccessor>, IBlockComponentProvider {
        INSTANCE;

        @Override
        public ResourceLocation getUid() {
            return new ResourceLocation("chaosmod", "chaos_forge");
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor access) {
            BlockEntity entity = access.getBlockEntity();
            // Ports report the state of the forge they belong to.
            if (entity instanceof ForgePortEntity port) entity = port.owner();
            // If a port's owner is not a forge machine, or is null, nothing is written, and the
            // tooltip shows no forge lines.
            if (entity instanceof ForgeMachineEntity machine) {
                data.m_128365_("ChaosForge", machine.snapshot());
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor access, IPluginConfig config) {
            CompoundTag server = access.getServerData();
            // With no snapshot there are no lines at all, not even empty ones.
            if (!server.m_128441_("ChaosForge")) return;
            CompoundTag data = server.m_128469_("ChaosForge");
            tooltip.add(text("structure", label("structure", data.m_128461_("Structure"))));
            tooltip.add(text("state", label("state", data.m_128461_("State"))));
            tooltip.add(text("energy", amount(data, "Energy"), amount(data, "MaxEnergy")));
            // An invalid structure stops after the structure, state and energy lines.
            if (!data.m_128471_("Valid")) return;
            tooltip.add(text("input", amount(data, "Input"), amount(data, "InputLimit")));
            ResourceLocation id = ResourceLocation.m_135820_(data.m_128461_("Recipe"));
            // A null id skips only the recipe line. Otherwise the recipe is looked up through the
            // level, and a line is added only when it is found and its result passes the check.
            if (id != null) {
                access.getLevel().m_7465_().m_44043_(id).ifPresent(recipe -> {
                    ItemStack result = recipe.m_8043_(access.getLevel().m_9598_());
                    if (!result.m_41619_()) tooltip.add(text("recipe", result.m_41786_()));
                });
            }
            tooltip.add(text("cost", amount(data, "Cost")));
            tooltip.add(text("needed", amount(data, "Needed")));
        }

        private static String amount(CompoundTag data, String key) {
            // Energy values are stored as strings so that they can hold BigInteger sizes. They are
            // parsed with zero as the fallback and then formatted for display.
            return BigEnergyMath.formatEnergy(BigEnergyMath.parseNonNegative(data.m_128461_(key), BigInteger.ZERO));
        }

        private static Component text(String key, Object... args) {
            // For example, text("cost", x) uses the key gui.chaosmod.chaos_forge.jade.cost with x
            // as its argument.
            return Component.m_237110_("gui.chaosmod.chaos_forge.jade." + key, args);
        }

        // Falls back to a title-cased form of the token when no translation exists.
        private static Component label(String group, String token) {
            // For example, label("state", "RUNNING_HOT") first tries
            // gui.chaosmod.chaos_forge.state.running_hot; if there is no translation it shows
            // "Running Hot".
            String id = "gui.chaosmod.chaos_forge." + group + "." + token.toLowerCase(Locale.ROOT);
            if (Language.m_128107_().m_6722_(id)) return Component.m_237115_(id);
            StringBuilder name = new StringBuilder();
            for (String word : token.toLowerCase(Locale.ROOT).split("_")) {
                // Empty pieces from leading or doubled underscores are skipped, so "__idle" still
                // becomes "Idle".
                if (word.isEmpty()) continue;
                if (!name.isEmpty()) name.append(' ');
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.m_237113_(name.toString());
        }
    }
}
