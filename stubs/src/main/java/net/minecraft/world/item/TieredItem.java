// Stand-in for Minecraft's net.minecraft.world.item.TieredItem, written from chaosmod's calls.
package net.minecraft.world.item;

/** An item made of a tool tier: its durability, enchantability and repair material come from the tier. */
public class TieredItem extends Item
{
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties)
    {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
    }

    /** getTier */
    public Tier m_43314_()
    {
        return tier;
    }

    @Override
    public int m_6473_()
    {
        return tier.m_6601_();
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair)
    {
        return tier.m_6282_().test(repair) || super.m_6832_(stack, repair);
    }
}
