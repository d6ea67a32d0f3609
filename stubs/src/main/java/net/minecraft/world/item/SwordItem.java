// Stand-in for Minecraft's net.minecraft.world.item.SwordItem, written from chaosmod's calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** A sword: main-hand attack damage and speed from the tier and the constructor. */
public class SwordItem extends TieredItem
{
    private final float attackDamage;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public SwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Properties properties)
    {
        super(tier, properties);
        this.attackDamage = (float) attackDamageModifier + tier.m_6631_();
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", attackSpeedModifier, AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = builder.build();
    }

    /** getDamage */
    public float m_43299_()
    {
        return attackDamage;
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state)
    {
        // Minecraft gives 1.5 for blocks in the sword_efficient block tag; this stub gives 1.0 for
        // every block but cobweb.
        return isCobweb(state) ? 15.0F : 1.0F;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker)
    {
        // The break callback is empty here, while Minecraft's sword broadcasts the main-hand break
        // event from it when the stack breaks.
        stack.m_41622_(1, attacker, e -> {});
        return true;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity)
    {
        if (state.m_60800_(level, pos) != 0.0F)
        {
            stack.m_41622_(2, entity, e -> {});
        }
        return true;
    }

    @Override
    public boolean m_8096_(BlockState state)
    {
        return isCobweb(state);
    }

    private static boolean isCobweb(BlockState state)
    {
        var key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key != null && key.toString().equals("minecraft:cobweb");
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot)
    {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action)
    {
        return ToolActions.DEFAULT_SWORD_ACTIONS.contains(action);
    }
}
