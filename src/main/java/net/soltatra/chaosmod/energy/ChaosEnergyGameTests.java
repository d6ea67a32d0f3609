/*
 * Game tests that fix the behaviour of the big-integer energy layer. They cover suffix and locale
 * formatting in BigEnergyMath, MatrixPart and EnergyDisplay, exact storage beyond long range in
 * BigEnergyStorage, NBT round trips, and fallback reads of older long-only tags. Each test builds
 * its inputs from the unit constants or from decimal strings, passes every expectation and its
 * message to the helper h, and calls h.m_177412_ once at the end. The tests share no state: each
 * one makes its own storages and tags, so their order doesn't matter.
 */
package net.soltatra.chaosmod.energy;

import java.math.BigInteger;
import java.util.Locale;

import net.soltatra.chaosmod.matrix.MatrixPart;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ChaosEnergyGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void testChaosEnergyConversionAndFormatting(GameTestHelper h) {
        // The expected strings fix two rungs of the unit ladder: QFE is 10^30 FE and CFE is 10^33
        // FE, and whole multiples print without decimals.
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.QFE).equals("1 QFE"), "10^30 FE must format as 1 QFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.CFE).equals("1 CFE"), "10^33 FE must format as 1 CFE");
        
        // 500 × 10^30 = 5 × 10^32 is still below one CFE, so the expected output stays in QFE
        // rather than showing 0.5 CFE.
        BigInteger fiveHundredQFE = BigInteger.valueOf(500L).multiply(BigEnergyMath.QFE); // 5 * 10^32
        h.m_246336_(BigEnergyMath.formatEnergy(fiveHundredQFE).equals("500 QFE"), "5 * 10^32 FE must format as 500 QFE");
        
        BigInteger twoPointFiveCFE = new BigInteger("2500000000000000000000000000000000"); // 2.5 * 10^33
        h.m_246336_(BigEnergyMath.formatEnergy(twoPointFiveCFE).equals("2.5 CFE"), "25 * 10^32 FE must format as 2.5 CFE");
        
        BigInteger oneThousandCFE = BigInteger.valueOf(1000L).multiply(BigEnergyMath.CFE); // 10^36
        // Values past 999 CFE are expected to stay in CFE with a grouping separator instead of
        // moving to another suffix, and 1,250 CFE likewise keeps no decimals.
        h.m_246336_(BigEnergyMath.formatEnergy(oneThousandCFE).equals("1,000 CFE"), "10^36 FE must format as 1,000 CFE");
        
        BigInteger twelveFiftyCFE = BigInteger.valueOf(1250L).multiply(BigEnergyMath.CFE); // 1.25 * 10^36
        h.m_246336_(BigEnergyMath.formatEnergy(twelveFiftyCFE).equals("1,250 CFE"), "1.25 * 10^36 FE must format as 1,250 CFE");
        
        // Below 1,000 the plain FE unit is used, while 15,000 FE scales to 15 kFE.
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.ZERO).equals("0 FE"), "Zero formats as 0 FE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(42L)).equals("42 FE"), "42 FE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(15000L)).equals("15 kFE"), "15 kFE");
        // One check per named unit constant: each constant alone must print as exactly one of its
        // own unit.
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.MFE).equals("1 MFE"), "1 MFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.GFE).equals("1 GFE"), "1 GFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.TFE).equals("1 TFE"), "1 TFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.PFE).equals("1 PFE"), "1 PFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.EFE).equals("1 EFE"), "1 EFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.ZFE).equals("1 ZFE"), "1 ZFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.YFE).equals("1 YFE"), "1 YFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigEnergyMath.RFE).equals("1 RFE"), "1 RFE");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void testChaosEnergyStorageAndNBT(GameTestHelper h) {
        BigEnergyStorage storage1 = new BigEnergyStorage(BigEnergyMath.CFE, Long.MAX_VALUE, Long.MAX_VALUE);
        storage1.setEnergy(BigEnergyMath.CFE);
        h.m_246336_(storage1.getBigEnergyStored().equals(BigEnergyMath.CFE), "Stores exactly 1 CFE");
        // 10^33 is far above Long.MAX_VALUE (about 9.22 × 10^18), so the long view must saturate
        // while the BigInteger view stays exact.
        h.m_246336_(storage1.getLongEnergyStored() == Long.MAX_VALUE, "Saturated long returns Long.MAX_VALUE");
        
        BigInteger tenCFE = BigEnergyMath.cfe(10L);
        BigEnergyStorage storage10 = new BigEnergyStorage(tenCFE, Long.MAX_VALUE, Long.MAX_VALUE);
        storage10.setEnergy(tenCFE);
        h.m_246336_(storage10.getBigEnergyStored().equals(tenCFE), "Stores exactly 10 CFE");
        
        BigInteger fiveThousandCFE = BigEnergyMath.cfe(5000L);
        BigEnergyStorage storage5000 = new BigEnergyStorage(fiveThousandCFE, Long.MAX_VALUE, Long.MAX_VALUE);
        storage5000.setEnergy(fiveThousandCFE);
        h.m_246336_(storage5000.getBigEnergyStored().equals(fiveThousandCFE), "Stores 5,000 CFE");
        h.m_246336_(BigEnergyMath.formatEnergy(storage5000.getBigEnergyStored()).equals("5,000 CFE"), "Formats 5,000 CFE with thousands separator");
        
        // Set to 10 CFE minus 1,000 FE so that a 2,000 FE offer has only 1,000 FE of headroom; the
        // receive must return the accepted part, not the offered part.
        BigInteger nearFull = tenCFE.subtract(BigInteger.valueOf(1000L));
        storage10.setEnergy(nearFull);
        BigInteger received = storage10.receiveEnergyBig(BigInteger.valueOf(2000L), false);
        h.m_246336_(received.equals(BigInteger.valueOf(1000L)), "Receives exactly up to capacity");
        h.m_246336_(storage10.getBigEnergyStored().equals(tenCFE), "Clamped at capacity");
        
        // Asking for 10 CFE + 1 when exactly 10 CFE is stored must fail as a whole and leave the
        // stored amount untouched, rather than draining it to zero.
        boolean consumed = storage10.consumeInternal(tenCFE.add(BigInteger.ONE));
        h.m_246336_(!consumed && storage10.getBigEnergyStored().equals(tenCFE), "Over-extraction rejected without mutating storage");
        
        // Stored goes from 10 CFE to 9 CFE, which is the value later written to NBT and read back.
        boolean validConsume = storage10.consumeInternal(BigEnergyMath.CFE);
        h.m_246336_(validConsume && storage10.getBigEnergyStored().equals(BigEnergyMath.cfe(9L)), "Valid extraction deducts exactly 1 CFE");
        
        // The exact amount is expected under "energy_big" as a decimal string, since 9 × 10^33
        // cannot fit in a long tag.
        net.minecraft.nbt.CompoundTag tag = storage10.serializeNBT();
        h.m_246336_(
            tag.m_128441_("energy_big") && 
            tag.m_128461_("energy_big").equals(BigEnergyMath.cfe(9L).toString()), 
            "NBT serializes exact BigInteger string"
        );
        
        // A fresh storage with the same capacity must reach the same 9 CFE from the tag alone.
        BigEnergyStorage reloaded = new BigEnergyStorage(tenCFE, Long.MAX_VALUE, Long.MAX_VALUE);
        reloaded.deserializeNBT(tag);
        h.m_246336_(reloaded.getBigEnergyStored().equals(BigEnergyMath.cfe(9L)), "NBT deserialization restores exact BigInteger value");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void testChaosEnergyIntegrationAndTransfers(GameTestHelper h) {
        BigInteger cap = BigEnergyMath.cfe(5L);
        // 2.75 × 10^33 FE, written as a decimal string because it is beyond long range.
        BigInteger stored = new BigInteger("2750000000000000000000000000000000");
        h.m_246336_(MatrixPart.formatEnergy(cap).equals("5 CFE"), "Matrix capacity formats as 5 CFE");
        h.m_246336_(MatrixPart.formatEnergy(stored).equals("2.75 CFE"), "Matrix stored formats as 2.75 CFE");
        
        // Rates use the same suffix ladder with "/t" appended: 125 × 10^30 FE per tick is 125
        // QFE/t.
        BigInteger rateIn = BigInteger.valueOf(125L).multiply(BigEnergyMath.QFE);
        h.m_246336_(MatrixPart.formatRate(rateIn).equals("125 QFE/t"), "Matrix rate formats as 125 QFE/t");
        
        h.m_246336_(EnergyDisplay.format(stored).equals("2.75 CFE"), "EnergyDisplay formats as 2.75 CFE");
        
        BigEnergyStorage source = new BigEnergyStorage(BigEnergyMath.cfe(10L), Long.MAX_VALUE, Long.MAX_VALUE);
        source.setEnergy(BigEnergyMath.cfe(10L));
        BigEnergyStorage destination = new BigEnergyStorage(BigEnergyMath.cfe(10L), Long.MAX_VALUE, Long.MAX_VALUE);
        
        BigInteger transferAmount = BigEnergyMath.cfe(3L);
        // The extracted amount is fed straight into the destination, so a 3 CFE move must leave 7
        // CFE and 3 CFE, with nothing lost or created.
        BigInteger extracted = source.extractEnergyBig(transferAmount, false);
        BigInteger injected = destination.receiveEnergyBig(extracted, false);
        
        h.m_246336_(extracted.equals(transferAmount), "Extracted exactly 3 CFE");
        h.m_246336_(injected.equals(transferAmount), "Injected exactly 3 CFE");
        h.m_246336_(source.getBigEnergyStored().equals(BigEnergyMath.cfe(7L)), "Source remaining is 7 CFE");
        h.m_246336_(destination.getBigEnergyStored().equals(BigEnergyMath.cfe(3L)), "Destination stored is 3 CFE");
        
        BigInteger huge = BigEnergyMath.cfe(1000000L);
        h.m_246336_(BigEnergyMath.formatEnergy(huge).equals("1,000,000 CFE"), "1,000,000 CFE formats accurately");
        
        // (Long.MAX_VALUE − 10) + 20 would wrap negative in plain long arithmetic; the expected
        // result is clamped at Long.MAX_VALUE.
        long sat = BigEnergyMath.saturatedAdd(Long.MAX_VALUE - 10L, 20L);
        h.m_246336_(sat == Long.MAX_VALUE, "saturatedAdd clamps safely");
        
        // Builds an older-style tag holding only a long "energy" entry and no "energy_big" string;
        // a storage built from long arguments must load 500,000 FE from it.
        net.minecraft.nbt.CompoundTag legacyTag = new net.minecraft.nbt.CompoundTag();
        legacyTag.m_128356_("energy", 500000L);
        BigEnergyStorage legacyStorage = new BigEnergyStorage(1000000L, 100000L, 100000L);
        legacyStorage.deserializeNBT(legacyTag);
        h.m_246336_(legacyStorage.getBigEnergyStored().equals(BigInteger.valueOf(500000L)), "Legacy numeric tags load safely without corruption");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void testGlobalEnergyFormattingStandardization(GameTestHelper h) {
        java.util.Locale us = java.util.Locale.US;
        // pt-BR swaps the separators, using a comma for decimals and a period for grouping, which
        // the paired US and pt checks compare.
        java.util.Locale pt = java.util.Locale.forLanguageTag("pt-BR");
        
        // Suffix formatting checks
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.ZERO, us).equals("0 FE"), "0 FE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(999L), us).equals("999 FE"), "999 FE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(1000L), us).equals("1 kFE"), "1000 FE -> 1 kFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(1500L), us).equals("1.5 kFE"), "1500 -> 1.5 kFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(1500L), pt).equals("1,5 kFE"), "1500 -> 1,5 kFE (pt)");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(1550L), us).equals("1.55 kFE"), "1550 -> 1.55 kFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(1550L), pt).equals("1,55 kFE"), "1550 -> 1,55 kFE (pt)");
        // Two decimal places are kept, so 1.555 kFE becomes 1.56 kFE.
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(1555L), us).equals("1.56 kFE"), "1555 -> 1.56 kFE (round)");
        // Rounding can carry into the next unit: 999,999 FE is 999.999 kFE, which rounds to
        // 1,000.00 kFE and must be shown as 1 MFE instead.
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(999999L), us).equals("1 MFE"), "999,999 -> 1 MFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(999999999L), us).equals("1 GFE"), "999,999,999 -> 1 GFE");
        // Negative values keep their sign and are scaled by magnitude: −1,250,000 FE is −1.25 MFE,
        // while −500 FE stays in FE.
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(-1250000L), us).equals("-1.25 MFE"), "-1.25 MFE");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(-1250000L), pt).equals("-1,25 MFE"), "-1,25 MFE (pt)");
        h.m_246336_(BigEnergyMath.formatEnergy(BigInteger.valueOf(-500L), us).equals("-500 FE"), "-500 FE");
        
        // Exact formatting checks
        h.m_246336_(BigEnergyMath.formatEnergyExact(BigInteger.valueOf(1234567L), us).equals("1,234,567 FE"), "1,234,567 FE exact US");
        // Exact mode never scales to a suffix; it prints every digit with the locale's grouping
        // separator.
        h.m_246336_(BigEnergyMath.formatEnergyExact(BigInteger.valueOf(1234567L), pt).equals("1.234.567 FE"), "1.234.567 FE exact PT");
        h.m_246336_(BigEnergyMath.formatEnergyExact(BigInteger.valueOf(-1234567L), pt).equals("-1.234.567 FE"), "-1.234.567 FE exact PT");
        
        // Smart shift checks
        h.m_246336_(BigEnergyMath.formatEnergySmart(BigInteger.valueOf(1234567L), false, us).equals("1.23 MFE"), "Smart unshifted");
        // The boolean chooses the mode: false gives the scaled 1.23 MFE, and true gives the exact
        // grouped digits of the same 1,234,567 FE.
        h.m_246336_(BigEnergyMath.formatEnergySmart(BigInteger.valueOf(1234567L), true, us).equals("1,234,567 FE"), "Smart shifted");
        
        // Rate formatting
        h.m_246336_(BigEnergyMath.formatEnergyRate(BigEnergyMath.TFE.multiply(BigInteger.valueOf(10L)), us).equals("10 TFE/t"), "Rate 10 TFE/t");
        
        // Capacity formatting
        h.m_246336_(BigEnergyMath.formatEnergyCapacity(BigEnergyMath.PFE.multiply(BigInteger.valueOf(5L)), BigEnergyMath.PFE.multiply(BigInteger.valueOf(5L)), us).equals("5 PFE / 5 PFE"), "Capacity 5 PFE / 5 PFE");
        
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void testMatrixTierBigCapacityAndRate(GameTestHelper h) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // Exact totals for 30 chaos cells and 31 chaos coils
        java.math.BigInteger chaosCellCap30 = java.math.BigInteger.valueOf(30L).multiply(BigEnergyMath.EFE.multiply(java.math.BigInteger.valueOf(9L)));
        // 30 cells × 9 EFE = 270 EFE and 31 coils × 450 PFE = 13,950 PFE; the expected 13.95 EFE/t
        // relies on one EFE being 1,000 PFE.
        java.math.BigInteger chaosCoilRate31 = java.math.BigInteger.valueOf(31L).multiply(BigEnergyMath.PFE.multiply(java.math.BigInteger.valueOf(450L)));
        
        // The long entries hold a saturated Long.MAX_VALUE while the "Big" string entries carry
        // the exact totals, and readEnergy is expected to return the exact string value when both
        // are present.
        tag.m_128356_("CapT6", Long.MAX_VALUE);
        tag.m_128359_("CapT6Big", chaosCellCap30.toString());
        
        tag.m_128356_("RateT6", Long.MAX_VALUE);
        tag.m_128359_("RateT6Big", chaosCoilRate31.toString());
        
        java.math.BigInteger readCap = MatrixPart.readEnergy(tag, "CapT6");
        java.math.BigInteger readRate = MatrixPart.readEnergy(tag, "RateT6");
        
        h.m_246336_(readCap.equals(chaosCellCap30), "Chaos 30 cells capacity matches exact BigInteger");
        h.m_246336_(readRate.equals(chaosCoilRate31), "Chaos 31 coils rate matches exact BigInteger");
        
        h.m_246336_(MatrixPart.formatEnergy(readCap, java.util.Locale.US).equals("270 EFE"), "Chaos 30 cells format as 270 EFE");
        h.m_246336_(MatrixPart.formatRate(readRate, java.util.Locale.US).equals("13.95 EFE/t"), "Chaos 31 coils format as 13.95 EFE/t");
        
        // Check legacy tags don't crash and read what's available
        net.minecraft.nbt.CompoundTag legacyTag = new net.minecraft.nbt.CompoundTag();
        // With no "CapT6Big" string present, readEnergy must fall back to the long entry.
        legacyTag.m_128356_("CapT6", 1000000L);
        h.m_246336_(MatrixPart.readEnergy(legacyTag, "CapT6").equals(java.math.BigInteger.valueOf(1000000L)), "Legacy tag fallback works");
        
        h.m_177412_();
    }
}
