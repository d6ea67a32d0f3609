// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper, written from chaosmod's calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper
{
    private EnchantmentHelper()
    {
    }

    /**
     * selectEnchantment: what the enchanting table offers for a stack at a level. The item's enchantment value
     * widens the level; each candidate level whose cost range holds the level can be picked (by weight), then
     * more picks follow with falling odds.
     */
    public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int level, boolean treasure)
    {
        List<EnchantmentInstance> result = new ArrayList<>();
        int value = stack.m_41720_().getEnchantmentValue(stack);
        if (value <= 0)
        {
            return result;
        }
        level += 1 + random.m_188503_(value / 4 + 1) + random.m_188503_(value / 4 + 1);
        float bonus = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
        level = Math.max(1, Math.round((float) level + (float) level * bonus));
        List<EnchantmentInstance> available = available(level, stack, treasure);
        if (available.isEmpty())
        {
            return result;
        }
        EnchantmentInstance first = pick(random, available);
        result.add(first);
        while (random.m_188503_(50) <= level)
        {
            EnchantmentInstance last = result.get(result.size() - 1);
            // Only the same enchantment is dropped here; vanilla drops every remaining candidate
            // that is incompatible with the last pick, such as a second kind of protection.
            available.removeIf(e -> e.f_44947_ == last.f_44947_);
            if (available.isEmpty())
            {
                break;
            }
            result.add(pick(random, available));
            level /= 2;
        }
        return result;
    }

    private static List<EnchantmentInstance> available(int level, ItemStack stack, boolean treasure)
    {
        List<EnchantmentInstance> list = new ArrayList<>();
        for (Enchantment enchantment : Enchantments.REGISTRY.getValues())
        {
            // Vanilla also skips enchantments that are not discoverable, and lets a book take any
            // enchantment that is allowed on books.
            if ((enchantment.m_6591_() && !treasure) || !enchantment.canApplyAtEnchantingTable(stack))
            {
                continue;
            }
            for (int l = enchantment.m_6586_(); l >= enchantment.m_44702_(); l--)
            {
                if (level >= enchantment.m_6183_(l) && level <= enchantment.m_6175_(l))
                {
                    list.add(new EnchantmentInstance(enchantment, l));
                    break;
                }
            }
        }
        return list;
    }

    private static EnchantmentInstance pick(RandomSource random, List<EnchantmentInstance> list)
    {
        int total = 0;
        for (EnchantmentInstance e : list)
        {
            total += e.f_44947_.weight();
        }
        int roll = random.m_188503_(Math.max(1, total));
        for (EnchantmentInstance e : list)
        {
            roll -= e.f_44947_.weight();
            if (roll < 0)
            {
                return e;
            }
        }
        return list.get(list.size() - 1);
    }
}
