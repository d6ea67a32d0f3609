// Stand-in for Minecraft's net.minecraft.world.item.BowItem, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

/** A bow: held to charge, released to shoot an arrow from the shooter's ammo. */
public class BowItem extends Item
{
    public BowItem(Properties properties)
    {
        super(properties);
    }

    /** getPowerForTime: charge ticks to power in 0..1 */
    public static float m_40661_(int charge)
    {
        float f = (float) charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining)
    {
        if (!(user instanceof Player player))
        {
            return;
        }
        boolean creative = player.m_150110_().f_35937_;
        ItemStack ammo = player.m_6298_(stack);
        if (ammo.m_41619_() && !creative)
        {
            return;
        }
        if (ammo.m_41619_())
        {
            ammo = new ItemStack(Items.f_42412_);
        }
        float power = m_40661_(m_8105_(stack) - remaining);
        if (power < 0.1F)
        {
            return;
        }
        if (!level.f_46443_)
        {
            // Always a plain Arrow whatever the ammo, with no full-power crit, no bow enchantments
            // (so Infinity still uses ammo) and no shot sound, unlike Minecraft, which builds the
            // arrow from the ammo item and applies these.
            AbstractArrow arrow = customArrow(new Arrow(level, player));
            double pitch = Math.toRadians(player.m_146909_());
            double yaw = Math.toRadians(player.m_146908_());
            arrow.m_6686_(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch), power * 3.0F, 1.0F);
            stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));
            if (creative)
            {
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            level.m_7967_(arrow);
        }
        if (!creative)
        {
            ammo.m_41774_(1);
        }
    }

    /** Forge hook: lets a bow change the arrow before it is shot. */
    public AbstractArrow customArrow(AbstractArrow arrow)
    {
        return arrow;
    }

    @Override
    public int m_8105_(ItemStack stack)
    {
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack)
    {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        if (!player.m_150110_().f_35937_ && player.m_6298_(stack).m_41619_())
        {
            return InteractionResultHolder.m_19100_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_6473_()
    {
        return 1;
    }
}
