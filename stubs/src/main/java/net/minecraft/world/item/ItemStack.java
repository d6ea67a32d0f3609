// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, written from chaosmod's calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import standin.TagStore;

/** A count of one item with optional NBT ("tag"); damage lives in the tag as "Damage". */
public final class ItemStack implements ICapabilityProvider
{
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** EMPTY */
    public static final ItemStack f_41583_ = EMPTY;

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;
    @Nullable
    private CompoundTag capNBT;
    @Nullable
    private ICapabilityProvider capabilities;
    private boolean capabilitiesMade;

    public ItemStack(ItemLike item)
    {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count)
    {
        this(item, count, null);
    }

    public ItemStack(ItemLike item, int count, @Nullable CompoundTag capNBT)
    {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.capNBT = capNBT;
        if (this.item != null && this.item.m_41465_())
        {
            m_41721_(m_41773_());
        }
    }

    // ---- item and count ----

    /** getItem */
    public Item m_41720_()
    {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** isEmpty */
    public boolean m_41619_()
    {
        return this == EMPTY || item == null || item == Items.f_41852_ || count <= 0;
    }

    public boolean isEmpty()
    {
        return m_41619_();
    }

    /** getCount */
    public int m_41613_()
    {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count)
    {
        if (this != EMPTY)
        {
            this.count = count;
        }
    }

    /** grow */
    public void m_41769_(int amount)
    {
        m_41764_(count + amount);
    }

    /** shrink */
    public void m_41774_(int amount)
    {
        m_41769_(-amount);
    }

    /** split: takes up to amount off this stack into a new one */
    public ItemStack m_41620_(int amount)
    {
        int taken = Math.min(amount, m_41613_());
        ItemStack copy = m_255036_(taken);
        m_41774_(taken);
        return copy;
    }

    /** copy */
    public ItemStack m_41777_()
    {
        if (m_41619_())
        {
            return EMPTY;
        }
        // Forge's copy passes the capabilities' current serialized state, but this stub hands on
        // the capNBT given at construction, so capability changes made since then are not carried
        // into the copy.
        ItemStack copy = new ItemStack(item, count, capNBT);
        if (tag != null)
        {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    /** copyWithCount */
    public ItemStack m_255036_(int count)
    {
        if (m_41619_())
        {
            return EMPTY;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** is(item) */
    public boolean m_150930_(Item other)
    {
        return m_41720_() == other;
    }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> tagKey)
    {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        return key != null && TagStore.contains(tagKey, key);
    }

    /** getMaxStackSize */
    public int m_41741_()
    {
        return m_41720_().getMaxStackSize(this);
    }

    /** isStackable */
    public boolean m_41753_()
    {
        return m_41741_() > 1 && (!m_41763_() || !m_41768_());
    }

    // ---- NBT ----

    /** hasTag */
    public boolean m_41782_()
    {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag */
    @Nullable
    public CompoundTag m_41783_()
    {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_()
    {
        if (tag == null)
        {
            m_41751_(new CompoundTag());
        }
        return tag;
    }

    /** setTag */
    public void m_41751_(@Nullable CompoundTag tag)
    {
        if (this == EMPTY)
        {
            return;
        }
        this.tag = tag;
        if (item != null && item.m_41465_())
        {
            m_41721_(m_41773_());
        }
    }

    /** getTagElement */
    @Nullable
    public CompoundTag m_41737_(String key)
    {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key)
    {
        if (tag != null && tag.m_128425_(key, 10))
        {
            return tag.m_128469_(key);
        }
        CompoundTag element = new CompoundTag();
        m_41784_().m_128365_(key, element);
        return element;
    }

    /** save: {id, Count, tag} */
    public CompoundTag m_41739_(CompoundTag out)
    {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        // Minecraft writes Count as a byte, but this stub writes it as an int.
        out.m_128405_("Count", m_41613_());
        if (tag != null)
        {
            out.m_128365_("tag", tag.m_6426_());
        }
        // Forge serializes the live capabilities here, but this stub writes back only the capNBT
        // the stack was built with.
        if (capNBT != null && !capNBT.m_128456_())
        {
            out.m_128365_("ForgeCaps", capNBT.m_6426_());
        }
        return out;
    }

    /** of(tag): reads what save wrote; unknown ids give EMPTY */
    public static ItemStack m_41712_(CompoundTag in)
    {
        if (in == null || !in.m_128441_("id"))
        {
            return EMPTY;
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_)
        {
            return EMPTY;
        }
        CompoundTag caps = in.m_128425_("ForgeCaps", 10) ? in.m_128469_("ForgeCaps") : null;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"), caps);
        if (in.m_128425_("tag", 10))
        {
            stack.m_41751_(in.m_128469_("tag").m_6426_());
        }
        return stack;
    }

    public static ItemStack of(CompoundTag in)
    {
        return m_41712_(in);
    }

    // ---- comparison ----

    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b)
    {
        return a.m_150930_(b.m_41720_());
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b)
    {
        if (!a.m_150930_(b.m_41720_()))
        {
            return false;
        }
        if (a.m_41619_() && b.m_41619_())
        {
            return true;
        }
        // Forge compares the two stacks' live capabilities here, but this stub compares only the
        // capNBT each stack was built with.
        return Objects.equals(a.tag, b.tag) && Objects.equals(a.capNBT, b.capNBT);
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b)
    {
        return m_150942_(a, b);
    }

    /** matches: same item, same count, same tag */
    public static boolean m_41728_(ItemStack a, ItemStack b)
    {
        if (a.m_41619_() && b.m_41619_())
        {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    public static boolean matches(ItemStack a, ItemStack b)
    {
        return m_41728_(a, b);
    }

    // ---- names ----

    /** getHoverName: the custom name from display.Name, else the item's name */
    public Component m_41786_()
    {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8))
        {
            try
            {
                // Minecraft parses the whole JSON text component, keeping colour, formatting and
                // siblings, but this stub keeps only the text and insertion fields.
                com.google.gson.JsonElement json = com.google.gson.JsonParser.parseString(display.m_128461_("Name"));
                if (!json.isJsonObject())
                {
                    return Component.m_237113_(json.getAsString());
                }
                com.google.gson.JsonObject object = json.getAsJsonObject();
                net.minecraft.network.chat.MutableComponent name = Component.m_237113_(object.has("text") ? object.get("text").getAsString() : "");
                if (object.has("insertion"))
                {
                    String insertion = object.get("insertion").getAsString();
                    name = name.m_130938_(style -> style.m_131138_(insertion));
                }
                return name;
            }
            catch (RuntimeException e)
            {
                // When the JSON cannot be parsed, Minecraft removes display.Name and falls back to
                // the item's own name, but this stub shows the raw string instead.
                return Component.m_237113_(display.m_128461_("Name"));
            }
        }
        return m_41720_().m_7626_(this);
    }

    /** setHoverName */
    public ItemStack m_41714_(@Nullable Component name)
    {
        CompoundTag display = m_41698_("display");
        if (name != null)
        {
            // Minecraft stores the fully serialized component, but this stub stores only the
            // flattened text and the insertion, so styles are lost.
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("text", name.getString());
            String insertion = name.m_7383_().m_131189_();
            if (insertion != null)
            {
                json.addProperty("insertion", insertion);
            }
            display.m_128359_("Name", json.toString());
        }
        else
        {
            display.m_128473_("Name");
        }
        return this;
    }

    /** getDescriptionId */
    public String m_41778_()
    {
        return m_41720_().m_5671_(this);
    }

    // ---- damage ----

    /** isDamageableItem */
    public boolean m_41763_()
    {
        if (m_41619_() || m_41720_().getMaxDamage(this) <= 0)
        {
            return false;
        }
        CompoundTag t = m_41783_();
        return (t == null || !t.m_128471_("Unbreakable")) && m_41720_().isDamageable(this);
    }

    /** isDamaged */
    public boolean m_41768_()
    {
        return m_41763_() && m_41773_() > 0;
    }

    /** getDamageValue */
    public int m_41773_()
    {
        return tag == null ? 0 : Math.max(0, tag.m_128451_("Damage"));
    }

    /** setDamageValue */
    public void m_41721_(int damage)
    {
        if (this == EMPTY)
        {
            return;
        }
        if (tag == null)
        {
            tag = new CompoundTag();
        }
        tag.m_128405_("Damage", Math.max(0, damage));
    }

    /** getMaxDamage */
    public int m_41776_()
    {
        return m_41720_().getMaxDamage(this);
    }

    /** hurt: adds damage (Unbreaking may save points); true when the stack broke */
    public boolean m_220157_(int amount, RandomSource random, @Nullable LivingEntity user)
    {
        if (!m_41763_() || amount <= 0)
        {
            return false;
        }
        int unbreaking = getEnchantmentLevel(net.minecraft.world.item.enchantment.Enchantments.UNBREAKING);
        int taken = 0;
        for (int i = 0; i < amount; i++)
        {
            // Minecraft's Unbreaking rule also lets armour take the point outright with a 60
            // percent chance before this roll, but this stub uses the same odds of 1 in (level+1)
            // for every item.
            if (unbreaking <= 0 || random.m_188503_(unbreaking + 1) == 0)
            {
                taken++;
            }
        }
        if (taken <= 0)
        {
            return false;
        }
        int damage = m_41773_() + taken;
        m_41721_(damage);
        return damage >= m_41776_();
    }

    /** hurtAndBreak: damages the stack; when it breaks, calls onBroken and empties the stack */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken)
    {
        if (entity.m_9236_().f_46443_)
        {
            return;
        }
        if (entity instanceof net.minecraft.world.entity.player.Player player && player.m_150110_().f_35937_)
        {
            return;
        }
        // Forge first passes the amount through the item's damageItem hook, and after a break it
        // awards a player the item-broken stat, but this stub does neither.
        if (m_41763_() && m_220157_(amount, entity.m_217043_(), entity))
        {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // ---- enchantments ----

    /** isEnchanted */
    public boolean m_41793_()
    {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    /** isEnchantable */
    public boolean m_41792_()
    {
        return m_41720_().m_8120_(this) && !m_41793_();
    }

    /** getEnchantmentTags */
    public ListTag m_41785_()
    {
        return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag();
    }

    public int getEnchantmentLevel(Enchantment enchantment)
    {
        ResourceLocation key = Enchantment.keyOf(enchantment);
        ListTag list = m_41785_();
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag entry = list.m_128728_(i);
            if (String.valueOf(key).equals(entry.m_128461_("id")))
            {
                return entry.m_128451_("lvl");
            }
        }
        return 0;
    }

    public boolean canPerformAction(net.minecraftforge.common.ToolAction action)
    {
        return !m_41619_() && m_41720_().canPerformAction(this, action);
    }

    // ---- use ----

    /** isCorrectToolForDrops(state) */
    public boolean m_41735_(net.minecraft.world.level.block.state.BlockState state)
    {
        return m_41720_().isCorrectToolForDrops(this, state);
    }

    /** getDestroySpeed(state) */
    public float m_41691_(net.minecraft.world.level.block.state.BlockState state)
    {
        return m_41720_().m_8102_(this, state);
    }

    /** useOn: the item's useOn inside Forge's block-place event capture */
    public net.minecraft.world.InteractionResult m_41661_(net.minecraft.world.item.context.UseOnContext context)
    {
        // Forge uses this block-place capture only on the server and calls the item's useOn
        // directly on the client, but this stub uses the capture on both sides.
        return net.minecraftforge.common.ForgeHooks.onPlaceItemIntoWorld(context);
    }

    /** finishUsingItem */
    public ItemStack m_41671_(net.minecraft.world.level.Level level, LivingEntity entity)
    {
        return m_41720_().m_5922_(this, level, entity);
    }

    /** onUseTick */
    public void m_41731_(net.minecraft.world.level.Level level, LivingEntity entity, int remaining)
    {
        m_41720_().m_5929_(level, entity, this, remaining);
    }

    /** releaseUsing */
    public void m_41674_(net.minecraft.world.level.Level level, LivingEntity entity, int remaining)
    {
        m_41720_().m_5551_(this, level, entity, remaining);
    }

    /** Forge: the attribute modifiers this stack gives in a slot */
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            net.minecraft.world.entity.EquipmentSlot slot)
    {
        // Minecraft uses the stack's AttributeModifiers NBT list instead of the item's modifiers
        // when that list is present, and Forge then fires its attribute-modifier event, but this
        // stub only asks the item.
        return m_41619_() ? com.google.common.collect.ImmutableMultimap.of() : m_41720_().getAttributeModifiers(slot, this);
    }

    /** getUseDuration */
    public int m_41779_()
    {
        return m_41720_().m_8105_(this);
    }

    // ---- capabilities (Forge) ----

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side)
    {
        if (m_41619_())
        {
            return LazyOptional.empty();
        }
        // Forge builds the capabilities in the constructor, but this stub builds them on the first
        // call here, so initCapabilities runs only once a capability is asked for.
        if (!capabilitiesMade)
        {
            capabilitiesMade = true;
            capabilities = item.initCapabilities(this, capNBT);
        }
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(cap, side);
    }

    /** isBarVisible */
    public boolean m_150947_()
    {
        return m_41720_().m_142522_(this);
    }

    /** getBarWidth */
    public int m_150948_()
    {
        return m_41720_().m_142158_(this);
    }

    /** getBarColor */
    public int m_150949_()
    {
        return m_41720_().m_142159_(this);
    }

    /** onCraftedBy */
    public void m_41678_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, int amount)
    {
        // Minecraft also awards the crafted stat by amount here, but this stub ignores amount and
        // awards nothing.
        m_41720_().m_7836_(this, level, player);
    }

    // ---- Mojang names used by part of chaosmod (one-line delegates) ----

    public Item getItem()
    {
        return m_41720_();
    }

    public int getCount()
    {
        return m_41613_();
    }

    public void setCount(int count)
    {
        m_41764_(count);
    }

    public void grow(int amount)
    {
        m_41769_(amount);
    }

    public void shrink(int amount)
    {
        m_41774_(amount);
    }

    public ItemStack copy()
    {
        return m_41777_();
    }

    public ItemStack copyWithCount(int count)
    {
        return m_255036_(count);
    }

    public boolean is(Item other)
    {
        return m_150930_(other);
    }

    public boolean is(TagKey<Item> tagKey)
    {
        return m_204117_(tagKey);
    }

    public int getMaxStackSize()
    {
        return m_41741_();
    }

    public boolean hasTag()
    {
        return m_41782_();
    }

    @Nullable
    public CompoundTag getTag()
    {
        return m_41783_();
    }

    public CompoundTag getOrCreateTag()
    {
        return m_41784_();
    }

    public CompoundTag save(CompoundTag out)
    {
        return m_41739_(out);
    }

    public Component getHoverName()
    {
        return m_41786_();
    }

    public void onCraftedBy(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, int amount)
    {
        m_41678_(level, player, amount);
    }

    /** Forge: whether crafting leaves something behind in the grid */
    public boolean hasCraftingRemainingItem()
    {
        return m_41720_().hasCraftingRemainingItem(this);
    }

    /** Forge: what crafting leaves behind in the grid */
    public ItemStack getCraftingRemainingItem()
    {
        return m_41720_().getCraftingRemainingItem(this);
    }

    @Override
    public String toString()
    {
        return m_41613_() + " " + m_41720_();
    }
}
