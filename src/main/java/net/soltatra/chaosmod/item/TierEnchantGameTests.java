/*
 * Game test that walks every registered item in the chaosmod namespace and keeps the swords,
 * digger tools, bows and shields. For each one it checks m_41792_ on a fresh stack, then asks
 * EnchantmentHelper for level-30 offers under twelve fixed seeds and requires each list to be
 * non-empty. It finishes with checks on the tier-8 bow: two vanilla bow enchantments apply to it,
 * and its m_41763_ is false.
 */
package net.soltatra.chaosmod.item;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class TierEnchantGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void tierToolsProduceTableOffers(GameTestHelper h) {
        for (var entry : ForgeRegistries.ITEMS.getEntries()) {
            // Items from other namespaces are skipped, so vanilla tools never affect the result.
            if (!entry.getKey().m_135782_().m_135827_().equals("chaosmod")) {
                continue;
            }
            Item item = entry.getValue();
            if (!(item instanceof SwordItem || item instanceof DiggerItem || item instanceof BowItem
                    || item instanceof ShieldItem)) {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            h.m_246336_(stack.m_41792_(), "Enchantable: " + entry.getKey().m_135782_());
            // Seeds 0 to 11 keep the check repeatable, and all twelve must yield at least one
            // offer, not just one seed.
            for (int seed = 0; seed < 12; seed++) {
                h.m_246336_(!EnchantmentHelper.m_220297_(RandomSource.m_216335_(seed), stack, 30, false).isEmpty(),
                        "Valid table offers: " + entry.getKey().m_135782_());
            }
        }
        // Index 8 is the last tier in ModTierEquipment.BOWS, whose durability is 0, so it gets no
        // durability in its properties.
        ItemStack bow = new ItemStack(ModTierEquipment.BOWS.get(8).get());
        h.m_246336_(Enchantments.f_44988_.m_6081_(bow) && Enchantments.f_44952_.m_6081_(bow),
                "Chaos bow accepts normal bow books");
        h.m_246336_(!bow.m_41763_(), "Chaos bow remains unbreakable");
        h.m_177412_();
    }
}
