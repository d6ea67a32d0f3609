/*
 * Reads a tier index from NBT, preferring "Tier" as a name or a number and otherwise clamping the
 * given legacy key.
 */
package net.soltatra.chaosmod.entity;

import java.util.Locale;

import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.nbt.CompoundTag;

public final class RiftSummonTier {
    private RiftSummonTier() { }

    public static int read(CompoundTag tag, String legacy) {
        // 8 = string tag, 99 = any numeric tag
        if (tag.m_128425_("Tier", 8)) {
            String value = tag.m_128461_("Tier").toLowerCase(Locale.ROOT);
            for (int i = 0; i < 9; i++) if (RiftAffinity.name(i).equals(value)) return i;
        } else if (tag.m_128425_("Tier", 99)) {
            return RiftAffinity.clamp(tag.m_128451_("Tier"));
        }
        return RiftAffinity.clamp(tag.m_128451_(legacy));
    }
}
