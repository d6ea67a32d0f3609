// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentInstance, written from chaosmod's calls.
package net.minecraft.world.item.enchantment;

/** One enchantment at one level, as offered by the enchanting table. */
public class EnchantmentInstance
{
    /** enchantment */
    public final Enchantment f_44947_;
    /** level */
    public final int f_44948_;

    public EnchantmentInstance(Enchantment enchantment, int level)
    {
        this.f_44947_ = enchantment;
        this.f_44948_ = level;
    }

    @Override
    public String toString()
    {
        return f_44947_ + " " + f_44948_;
    }
}
