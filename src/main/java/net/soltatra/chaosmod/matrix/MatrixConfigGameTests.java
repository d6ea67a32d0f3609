/*
 * Game test that runs migrateCoilDefaults on in-memory configs. For each older default set, it
 * checks that a marker-less config is upgraded to the new rates, that an unrelated capacity key is
 * untouched, and that a second call changes nothing even after a rate is set back to an old value.
 * A final config with marker 1 that mixes custom and old values checks that only the recognised
 * old value is upgraded.
 */
package net.soltatra.chaosmod.matrix;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** Migration checks for Energy Transfer Coil balance defaults. */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class MatrixConfigGameTests {
    @GameTest(m_177046_ = "control_test", m_177043_ = "matrix_config")
    public static void oldCoilDefaultsUpgradeOnceAndCustomSettingsSurvive(GameTestHelper h) {
        String[] keys = {"stellarTransfer", "darklightTransfer", "novaTransfer", "zenithTransfer", "chaosTransfer"};
        // Row 0 is the original defaults and row 1 the previous defaults, in the same tier order
        // as keys.
        long[][] presets = {
                {1_000_000L, 8_000_000L, 64_000_000L, 512_000_000L, 4_096_000_000L},
                {16_000_000L, 256_000_000L, 8_000_000_000L, 10_000_000_000_000L, 100_000_000_000_000_000L}
        };
        // Mirrors DEFAULT_COIL_RATES in MatrixConfig and must be updated whenever that array
        // changes.
        long[] expected = {
                5_000_000_000L, 250_000_000_000L, 5_000_000_000_000L, 50_000_000_000_000L, 450_000_000_000_000_000L
        };

        for (long[] preset : presets) {
            // Each preset starts from a fresh config, so the marker written in the first pass
            // cannot block the second.
            CommentedConfig old = CommentedConfig.inMemory();
            for (int i = 0; i < keys.length; i++) old.set("transfer_coils." + keys[i], preset[i]);
            old.set("capacitor_cells.stellarCellCapacity", 123_456_789L);

            h.m_246336_(MatrixConfig.migrateCoilDefaults(old), "An old config without a marker is migrated");
            for (int i = 0; i < keys.length; i++) {
                h.m_246336_(((Number) old.get("transfer_coils." + keys[i])).longValue() == expected[i],
                        "Recognised old default upgrades for " + keys[i]);
            }
            h.m_246336_(((Number) old.get("capacitor_cells.stellarCellCapacity")).longValue() == 123_456_789L,
                    "Coil rebalance never modifies custom stored-energy capacities");

            // Once the marker is written, a later return to an old rate is left alone.
            old.set("transfer_coils.stellarTransfer", preset[0]);
            // The marker is now 2, so the call must return false and leave the restored old rate
            // in place.
            h.m_246336_(!MatrixConfig.migrateCoilDefaults(old)
                            && ((Number) old.get("transfer_coils.stellarTransfer")).longValue() == preset[0],
                    "The persisted revision preserves a later intentional change back to an old rate");
        }

        CommentedConfig custom = CommentedConfig.inMemory();
        // Marker 1 is below the current revision, so migration still runs on this config.
        custom.set("transfer_coils.balanceRevision", 1);
        custom.set("transfer_coils.stellarTransfer", 999L);
        // Long.MAX_VALUE shows that a rate above every default is kept as well.
        custom.set("transfer_coils.darklightTransfer", Long.MAX_VALUE);
        // The previous nova default, 8,000,000,000, which is expected to become 5,000,000,000,000.
        custom.set("transfer_coils.novaTransfer", presets[1][2]);
        MatrixConfig.migrateCoilDefaults(custom);
        h.m_246336_(((Number) custom.get("transfer_coils.stellarTransfer")).longValue() == 999L
                        && ((Number) custom.get("transfer_coils.darklightTransfer")).longValue() == Long.MAX_VALUE,
                "Both lower and higher custom transfer rates are retained");
        h.m_246336_(((Number) custom.get("transfer_coils.novaTransfer")).longValue() == expected[2],
                "A mixed config upgrades only its recognised old defaults");
        h.m_177412_();
    }
}
