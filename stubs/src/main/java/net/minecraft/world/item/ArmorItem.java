// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem, written from chaosmod's calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A piece of armour: worn in its slot, it adds armour, toughness and knockback resistance. */
public class ArmorItem extends Item
{
    private static final UUID[] MODIFIER_UUIDS = {
            UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150"),
            UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"),
            UUID.fromString("D8499B04-0E66-4726-AB29-64469D734E0D"),
            UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B6B")};

    public enum Type
    {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot)
        {
            this.slot = slot;
        }

        /** getSlot */
        public EquipmentSlot m_266308_()
        {
            return slot;
        }
    }

    protected final Type type;
    protected final ArmorMaterial material;
    private final int defense;
    private final float toughness;
    protected final float knockbackResistance;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties)
    {
        super(properties.m_41499_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
        this.knockbackResistance = material.m_6649_();
        UUID uuid = MODIFIER_UUIDS[type.ordinal()];
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22284_, new AttributeModifier(uuid, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22285_, new AttributeModifier(uuid, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0)
        {
            builder.put(Attributes.f_22278_, new AttributeModifier(uuid, "Armor knockback resistance", knockbackResistance,
                    AttributeModifier.Operation.ADDITION));
        }
        this.defaultModifiers = builder.build();
    }

    /** getType */
    public Type m_266204_()
    {
        return type;
    }

    /** getMaterial */
    public ArmorMaterial m_40401_()
    {
        return material;
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_()
    {
        return type.m_266308_();
    }

    @Override
    public int m_6473_()
    {
        return material.m_6646_();
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair)
    {
        return material.m_6230_().test(repair) || super.m_6832_(stack, repair);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot)
    {
        return slot == type.m_266308_() ? defaultModifiers : super.m_7167_(slot);
    }

    /** Using armour puts it on (swapping with what was worn). */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = m_40402_();
        ItemStack worn = player.m_6844_(slot);
        // Fails only when the worn piece matches the held one; Minecraft also refuses to swap
        // while the worn piece carries Curse of Binding, which this stub never checks.
        if (!worn.m_41619_() && ItemStack.m_41728_(held, worn))
        {
            return InteractionResultHolder.m_19100_(held);
        }
        player.m_8061_(slot, held.m_41777_());
        ItemStack back = worn.m_41619_() ? ItemStack.EMPTY : worn.m_41777_();
        if (!level.f_46443_ && player.m_150110_().f_35937_)
        {
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        }
        return InteractionResultHolder.m_19092_(back, level.f_46443_);
    }
}
