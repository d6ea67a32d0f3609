/*
 * Lists each processing machine variant with its id, number of input slots, default and maximum
 * tier, industrial family and block. Every slot position is derived from inputSlots: the inputs
 * come first, then the output, the stabilizer and the module slots.
 */
package net.soltatra.chaosmod.machine;

import java.util.function.Supplier;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.industrial.IndustrialFamily;
import net.minecraft.world.level.block.Block;

public enum ProcessingMachineKind {
    /**
     * Arguments are id, inputSlots, defaultTier, maxTier, family and block; the Supplier looks up
     * ModBlocks only when it is called.
     */
    CRUSHER("crusher", 1, 0, 0, IndustrialFamily.CRUSHER, () -> ModBlocks.CRUSHER.get()),
    VOID_CRUSHER("void_crusher", 1, 1, 1, IndustrialFamily.CRUSHER, () -> ModBlocks.VOID_CRUSHER.get()),
    WIREMILL("wiremill", 2, 0, 0, IndustrialFamily.WIREMILL, () -> ModBlocks.WIREMILL.get()),
    VOID_WIREMILL("void_wiremill", 2, 1, 1, IndustrialFamily.WIREMILL, () -> ModBlocks.VOID_WIREMILL.get()),
    LATHE("lathe", 3, 0, 0, IndustrialFamily.LATHE, () -> ModBlocks.LATHE.get()),
    VOID_LATHE("void_lathe", 3, 1, 1, IndustrialFamily.LATHE, () -> ModBlocks.VOID_LATHE.get()),
    BASIC_COMPRESSOR("basic_compressor", 1, 0, 0, IndustrialFamily.COMPRESSOR, () -> ModBlocks.BASIC_COMPRESSOR.get()),
    VOID_COMPRESSOR("void_compressor", 1, 1, 1, IndustrialFamily.COMPRESSOR, () -> ModBlocks.VOID_COMPRESSOR.get());

    public final String id;
    public final int inputSlots;
    public final int defaultTier;
    public final int maxTier;
    public final IndustrialFamily family;
    public final Supplier<Block> block;

    ProcessingMachineKind(String id, int inputSlots, int defaultTier, int maxTier, IndustrialFamily family, Supplier<Block> block) {
        this.id = id;
        this.inputSlots = inputSlots;
        this.defaultTier = defaultTier;
        this.maxTier = maxTier;
        this.family = family;
        this.block = block;
    }

    /**
     * For LATHE, with inputSlots 3, the inputs are slots 0–2, the output is 3 and the stabilizer
     * is 4. The modules start at 5, and totalSlots is 8, so every kind has three module slots.
     */
    public int outputSlot() {
        return inputSlots;
    }

    public int stabilizerSlot() {
        return inputSlots + 1;
    }

    public int moduleFirstSlot() {
        return inputSlots + 2;
    }

    public int totalSlots() {
        return inputSlots + 5;
    }

    public int[] inputSlotX() {
        // Each array has one x position per input slot: two for the wiremills, three for the
        // lathes, and one for the crushers and compressors.
        return switch (this) {
            case WIREMILL, VOID_WIREMILL -> new int[] {66, 86};
            case LATHE, VOID_LATHE -> new int[] {52, 70, 88};
            default -> new int[] {80};
        };
    }
}
