// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Items are drawn as one quad in the item's render type; every draw is recorded (stack, context, transform). */
public class ItemRenderer
{
    private final List<String> drawn = new ArrayList<>();

    /** renderStatic(stack, context, light, overlay, pose, buffers, level, seed) */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int packedLight, int packedOverlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed)
    {
        if (stack.m_41619_())
        {
            return;
        }
        var matrix = pose.m_85850_().m_252922_();
        buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_)).m_252986_(matrix, 0.0F, 0.0F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                .m_7421_(0.0F, 0.0F).m_86008_(packedOverlay).m_85969_(packedLight).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        synchronized (drawn)
        {
            drawn.add(stack + " " + context + " at " + matrix.m30() + "," + matrix.m31() + "," + matrix.m32());
            if (drawn.size() > 1024)
            {
                drawn.remove(0);
            }
        }
    }

    /** Host-internal: the items drawn so far. */
    public List<String> hostDrawn()
    {
        synchronized (drawn)
        {
            return new ArrayList<>(drawn);
        }
    }
}
