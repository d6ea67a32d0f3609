/*
 * Presents a DimensionalChestEntity's VirtualStorage to AE2 as an MEStorage. Only item keys are
 * handled: each one is turned into a one-item stack and then an ItemKey before reaching the
 * storage, and a chest without storage yields zero. Non-simulated calls that move at least one
 * item call chest.m_6596_(); simulated or zero results do not.
 */
package net.soltatra.chaosmod.storage.compatibility.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.Map;

import net.soltatra.chaosmod.storage.DimensionalChestEntity;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.VirtualStorage;
import net.minecraft.network.chat.Component;

/**
 * Exposes the DimensionalChestEntity's VirtualStorage as an AE2 MEStorage capability.
 */
public class ChaosChestMEStorage implements MEStorage {

    private final DimensionalChestEntity chest;

    public ChaosChestMEStorage(DimensionalChestEntity chest) {
        this.chest = chest;
    }

    /**
     * Any non-item key, non-positive amount or empty ItemKey returns 0 without touching storage.
     */
    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0 || !(what instanceof AEItemKey itemKey)) return 0;
        VirtualStorage storage = chest.getStorage();
        if (storage == null) return 0;
        ItemKey ik = ItemKey.of(itemKey.toStack(1));
        if (ik.isEmpty()) return 0;
        long inserted = storage.insert(ik, amount, mode.isSimulate());
        if (!mode.isSimulate() && inserted > 0) {
            chest.m_6596_();
        }
        return inserted;
    }

    /**
     * Follows the same checks and m_6596_ rule as insert.
     */
    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0 || !(what instanceof AEItemKey itemKey)) return 0;
        VirtualStorage storage = chest.getStorage();
        if (storage == null) return 0;
        ItemKey ik = ItemKey.of(itemKey.toStack(1));
        if (ik.isEmpty()) return 0;
        long extracted = storage.extract(ik, amount, mode.isSimulate());
        if (!mode.isSimulate() && extracted > 0) {
            chest.m_6596_();
        }
        return extracted;
    }

    /**
     * Adds to out rather than replacing it, skipping non-positive counts and entries that give no
     * AE2 key.
     */
    public void getAvailableStacks(KeyCounter out) {
        VirtualStorage storage = chest.getStorage();
        if (storage == null) return;
        for (Map.Entry<ItemKey, Long> entry : storage.snapshotCounts().entrySet()) {
            long count = entry.getValue();
            if (count <= 0) continue;
            AEItemKey aeKey = AEItemKey.of(entry.getKey().toStack(1));
            if (aeKey != null) {
                out.add(aeKey, count);
            }
        }
    }

    /**
     * The translation key is built from the chest's tier id.
     */
    public Component getDescription() {
        return Component.m_237115_("block.chaosmod." + chest.getTier().id);
    }
}
