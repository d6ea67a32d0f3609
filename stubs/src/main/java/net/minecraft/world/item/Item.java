// Stand-in for Minecraft's net.minecraft.world.item.Item, written from chaosmod's calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

/**
 * An item kind. The host calls the SRG-named hooks (m_7203_ use, m_6225_ useOn, m_7373_ appendHoverText, ...)
 * and the Forge-named ones (initCapabilities, isDamageable, ...); mods override those names.
 */
public class Item implements ItemLike
{
    /** BASE_ATTACK_DAMAGE_UUID */
    protected static final java.util.UUID f_41374_ = java.util.UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    /** BASE_ATTACK_SPEED_UUID */
    protected static final java.util.UUID f_41375_ = java.util.UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    /** The item made for each block (BlockItem registers itself here; Block.asItem reads it). */
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final Item craftingRemainingItem;
    private final Rarity rarity;
    private final boolean fireResistant;
    @Nullable
    private String descriptionId;

    public Item(Properties properties)
    {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    /** byBlock: the item of a block, AIR when it has none. */
    public static Item m_41439_(Block block)
    {
        Items.ensureLoaded();
        return BY_BLOCK.getOrDefault(block, Items.f_41852_);
    }

    public static Item byBlock(Block block)
    {
        return m_41439_(block);
    }

    /** Host-internal: whether a block already has its item. */
    public static boolean hasItem(Block block)
    {
        return BY_BLOCK.containsKey(block);
    }

    /** Host-internal: BlockItem links its block to itself. */
    static void linkBlock(Block block, Item item)
    {
        BY_BLOCK.put(block, item);
    }

    @Override
    public Item m_5456_()
    {
        return this;
    }

    /** The registry name, or null before registration. */
    @Nullable
    public ResourceLocation registryName()
    {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    // ---- properties ----

    /** getMaxStackSize */
    public int m_41459_()
    {
        return maxStackSize;
    }

    public int getMaxStackSize()
    {
        return m_41459_();
    }

    /** Forge: max stack size of a given stack of this item */
    public int getMaxStackSize(ItemStack stack)
    {
        return m_41459_();
    }

    /** getMaxDamage */
    public int m_41462_()
    {
        return maxDamage;
    }

    /** canBeDepleted */
    public boolean m_41465_()
    {
        return maxDamage > 0;
    }

    /** getCraftingRemainingItem */
    @Nullable
    public Item m_41469_()
    {
        return craftingRemainingItem;
    }

    /** hasCraftingRemainingItem */
    public boolean m_41470_()
    {
        return craftingRemainingItem != null;
    }

    /** isFireResistant */
    public boolean m_41475_()
    {
        return fireResistant;
    }

    // ---- names ----

    /** getOrCreateDescriptionId */
    protected String m_41467_()
    {
        if (descriptionId == null)
        {
            ResourceLocation key = registryName();
            // An unregistered item gets a placeholder id spelled differently from Minecraft's.
            descriptionId = key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    /** getDescriptionId */
    public String m_5524_()
    {
        return m_41467_();
    }

    /** getDescriptionId(stack) */
    public String m_5671_(ItemStack stack)
    {
        return m_5524_();
    }

    /** getDescription */
    public Component m_41466_()
    {
        return Component.m_237115_(m_5524_());
    }

    /** getName(stack) */
    public Component m_7626_(ItemStack stack)
    {
        return Component.m_237115_(m_5671_(stack));
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
    }

    // ---- use ----

    /** getPlayerPOVHitResult: what the player looks at within block reach (5 blocks) */
    protected static net.minecraft.world.phys.BlockHitResult m_41435_(Level level, Player player, net.minecraft.world.level.ClipContext.Fluid fluid)
    {
        net.minecraft.world.phys.Vec3 eye = player.m_146892_();
        net.minecraft.world.phys.Vec3 look = player.m_20154_();
        // Reach is fixed at 5 blocks; Forge reads the player's block reach attribute, which is
        // shorter in survival by default.
        net.minecraft.world.phys.Vec3 end = eye.m_82520_(look.f_82479_ * 5.0D, look.f_82480_ * 5.0D, look.f_82481_ * 5.0D);
        return level.m_45547_(new net.minecraft.world.level.ClipContext(eye, end, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        // Always passes; nothing is eaten here, unlike Minecraft, where use starts eating an
        // edible item, and finishUsingItem, getUseDuration and getUseAnimation below likewise have
        // no food handling.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn */
    public InteractionResult m_6225_(UseOnContext context)
    {
        return InteractionResult.PASS;
    }

    /** finishUsingItem */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity)
    {
        return stack;
    }

    /** onUseTick */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining)
    {
    }

    /** releaseUsing */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining)
    {
    }

    /** getUseDuration */
    public int m_8105_(ItemStack stack)
    {
        return 0;
    }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack)
    {
        return UseAnim.NONE;
    }

    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected)
    {
    }

    /** onCraftedBy */
    public void m_7836_(ItemStack stack, Level level, Player player)
    {
    }

    /** overrideStackedOnOther */
    public boolean m_142207_(ItemStack stack, Slot slot, ClickAction action, Player player)
    {
        return false;
    }

    /** overrideOtherStackedOnMe */
    public boolean m_142305_(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access)
    {
        return false;
    }

    /** getDefaultInstance */
    public ItemStack m_7968_()
    {
        return new ItemStack(this);
    }

    // ---- combat and mining ----

    /** hurtEnemy */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
    {
        return false;
    }

    /** mineBlock */
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity)
    {
        return false;
    }

    /** getDestroySpeed */
    public float m_8102_(ItemStack stack, BlockState state)
    {
        return 1.0F;
    }

    /** isCorrectToolForDrops(state) */
    public boolean m_8096_(BlockState state)
    {
        return false;
    }

    /** isFoil */
    public boolean m_5812_(ItemStack stack)
    {
        return stack.m_41793_();
    }

    /** isEnchantable */
    public boolean m_8120_(ItemStack stack)
    {
        return m_41459_() == 1 && m_41465_();
    }

    /** getEnchantmentValue */
    public int m_6473_()
    {
        return 0;
    }

    /** isValidRepairItem */
    public boolean m_6832_(ItemStack stack, ItemStack repair)
    {
        return false;
    }

    /** isBarVisible */
    public boolean m_142522_(ItemStack stack)
    {
        return stack.m_41768_();
    }

    /** getBarWidth */
    public int m_142158_(ItemStack stack)
    {
        int max = stack.m_41776_();
        return max <= 0 ? 13 : Math.round(13.0F - (float) stack.m_41773_() * 13.0F / (float) max);
    }

    /** getBarColor */
    public int m_142159_(ItemStack stack)
    {
        int max = stack.m_41776_();
        float f = max <= 0 ? 1.0F : Math.max(0.0F, ((float) max - (float) stack.m_41773_()) / (float) max);
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    /** getDefaultAttributeModifiers */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot)
    {
        return ImmutableMultimap.of();
    }

    // ---- Forge hooks (one name each) ----

    public @Nullable ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt)
    {
        return null;
    }

    public boolean isDamageable(ItemStack stack)
    {
        return m_41465_();
    }

    public int getMaxDamage(ItemStack stack)
    {
        return m_41462_();
    }

    public int getEnchantmentValue(ItemStack stack)
    {
        return m_6473_();
    }

    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment)
    {
        return enchantment.f_44672_.m_7454_(stack.m_41720_());
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state)
    {
        return m_8096_(state);
    }

    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return false;
    }

    public void onArmorTick(ItemStack stack, Level level, Player player)
    {
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged)
    {
        return !oldStack.equals(newStack);
    }

    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack)
    {
        return m_7167_(slot);
    }

    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType)
    {
        return -1;
    }

    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity)
    {
        return false;
    }

    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity)
    {
        return false;
    }

    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player)
    {
        return false;
    }

    public boolean hasCraftingRemainingItem(ItemStack stack)
    {
        return m_41470_();
    }

    public ItemStack getCraftingRemainingItem(ItemStack stack)
    {
        return hasCraftingRemainingItem(stack) && craftingRemainingItem != null ? new ItemStack(craftingRemainingItem) : ItemStack.EMPTY;
    }

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context)
    {
        return InteractionResult.PASS;
    }

    /** Forge hook: whether a sneaking player holding this still uses the block (the host's game mode asks it). */
    public boolean doesSneakBypassUse(ItemStack stack, net.minecraft.world.level.LevelReader level, BlockPos pos, Player player)
    {
        return false;
    }

    @Override
    public String toString()
    {
        ResourceLocation key = registryName();
        return key == null ? super.toString() : key.m_135815_();
    }

    public static class Properties
    {
        int maxStackSize = 64;
        int maxDamage;
        @Nullable
        Item craftingRemainingItem;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize)
        {
            if (maxDamage > 0)
            {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** defaultDurability */
        public Properties m_41499_(int maxDamage)
        {
            return maxDamage == 0 || this.maxDamage != 0 ? this : m_41503_(maxDamage);
        }

        /** durability */
        public Properties m_41503_(int maxDamage)
        {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        /** craftRemainder */
        public Properties m_41495_(Item item)
        {
            this.craftingRemainingItem = item;
            return this;
        }

        /** rarity */
        public Properties m_41497_(Rarity rarity)
        {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant */
        public Properties m_41486_()
        {
            this.fireResistant = true;
            return this;
        }
    }
}
