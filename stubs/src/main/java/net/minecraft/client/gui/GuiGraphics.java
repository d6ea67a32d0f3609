// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, written from chaosmod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * A stand-in renderer for screens: nothing is rasterised; every call is kept as an {@link Op} (what, where in
 * screen coordinates after the pose, colour, text, texture id, item) so a run can read what a screen drew.
 */
public class GuiGraphics
{
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<Op> ops = new ArrayList<>();
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};
    private final List<int[]> scissors = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource)
    {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** One recorded drawing call. x2/y2 are the far corner for areas (x+width for text). */
    public record Op(String kind, int x, int y, int x2, int y2, int color, String text, ResourceLocation texture, ItemStack item)
    {
        @Override
        public String toString()
        {
            StringBuilder b = new StringBuilder(kind).append(' ').append(x).append(',').append(y);
            if (x2 != x || y2 != y)
            {
                b.append(" -> ").append(x2).append(',').append(y2);
            }
            if (color != 0)
            {
                b.append(String.format(" #%08X", color));
            }
            if (text != null)
            {
                b.append(" \"").append(text).append('"');
            }
            if (texture != null)
            {
                b.append(" tex=").append(texture);
            }
            if (item != null)
            {
                b.append(" item=").append(item);
            }
            return b.toString();
        }
    }

    /** Host-internal: everything drawn so far. */
    public List<Op> hostOps()
    {
        return ops;
    }

    /** Host-internal: the strings drawn so far, in order (text and tooltip lines). */
    public List<String> hostTexts()
    {
        List<String> texts = new ArrayList<>();
        for (Op op : ops)
        {
            if (op.text() != null && (op.kind().startsWith("text") || op.kind().equals("tooltip")))
            {
                texts.add(op.text());
            }
        }
        return texts;
    }

    private int tx(float x, float y)
    {
        Vector4f v = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0.0F, 1.0F));
        return Math.round(v.x());
    }

    private int ty(float x, float y)
    {
        Vector4f v = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0.0F, 1.0F));
        return Math.round(v.y());
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String text, ResourceLocation texture, ItemStack item)
    {
        ops.add(new Op(kind, tx(x1, y1), ty(x1, y1), tx(x2, y2), ty(x2, y2), color, text, texture, item));
    }

    /** pose */
    public PoseStack m_280168_()
    {
        return pose;
    }

    public PoseStack pose() { return m_280168_(); }

    /** flush */
    public void m_280262_()
    {
        bufferSource.m_109911_();
    }

    /** guiWidth */
    public int m_280182_()
    {
        return minecraft.m_91268_().m_85445_();
    }

    /** guiHeight */
    public int m_280206_()
    {
        return minecraft.m_91268_().m_85446_();
    }

    /** setColor */
    public void m_280246_(float red, float green, float blue, float alpha)
    {
        // Real GuiGraphics hands this to RenderSystem's shader colour, which tints every later
        // draw; here it is kept on this instance, and only blit and sprite records take it,
        // through colorInt.
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color)
    {
        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2), minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
        record("fill", minX, minY, maxX, maxY, color, null, null, null);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { m_280509_(x1, y1, x2, y2, color); }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo)
    {
        record("gradient", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), colorFrom, "to #" + String.format("%08X", colorTo), null, null);
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color)
    {
        // One outline record stands for the four one-pixel edge fills the real method draws.
        record("outline", x, y, x + width, y + height, color, null, null, null);
    }

    private static String text(FormattedCharSequence sequence)
    {
        return Font.hostString(sequence);
    }

    private int drawText(Font font, String text, int x, int y, int color, boolean shadow)
    {
        if (text == null)
        {
            return 0;
        }
        int width = font.m_92895_(text);
        // As the font does: a colour without alpha bits is drawn opaque.
        if ((color & 0xFC000000) == 0)
        {
            color |= 0xFF000000;
        }
        record(shadow ? "text" : "text_flat", x, y, x + width, y + font.f_92710_, color, text, null, null);
        return x + width + (shadow ? 1 : 0);
    }

    /** drawString(font, String, x, y, color) with shadow */
    public int m_280488_(Font font, String text, int x, int y, int color)
    {
        return drawText(font, text, x, y, color, true);
    }

    /** drawString(font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow)
    {
        return drawText(font, text, x, y, color, shadow);
    }

    /** drawString(font, Component, x, y, color) with shadow */
    public int m_280430_(Font font, Component text, int x, int y, int color)
    {
        // The component's own styled colours are lost through getString, so the record holds only
        // the argument colour; the real method draws each styled part in its own colour.
        return drawText(font, text.getString(), x, y, color, true);
    }

    /** drawString(font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow)
    {
        return drawText(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return m_280488_(font, text, x, y, color); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return m_280056_(font, text, x, y, color, shadow); }

    public int drawString(Font font, Component text, int x, int y, int color) { return m_280430_(font, text, x, y, color); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return m_280614_(font, text, x, y, color, shadow); }

    /** drawCenteredString(font, String, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color)
    {
        drawText(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(font, Component, x, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color)
    {
        String s = text.getString();
        drawText(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { m_280137_(font, text, x, y, color); }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) { m_280653_(font, text, x, y, color); }

    /** drawWordWrap */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color)
    {
        for (FormattedCharSequence line : font.m_92923_(text, width))
        {
            drawText(font, text(line), x, y, color, false);
            y += 9;
        }
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int width, int color) { m_280554_(font, text, x, y, width, color); }

    /** blit(texture, x, y, u, v, width, height) on a 256x256 texture */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height)
    {
        record("blit", x, y, x + width, y + height, colorInt(), "uv " + u + "," + v, texture, null);
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight)
    {
        record("blit", x, y, x + width, y + height, colorInt(), "uv " + u + "," + v, texture, null);
    }

    /** blit(x, y, z, width, height, sprite) */
    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite)
    {
        // The z argument is not kept in the record.
        record("sprite", x, y, x + width, y + height, colorInt(), null, sprite.hostName(), null);
    }

    /** The tint textured draws get: this graphics' colour times the shader colour RenderSystem holds. */
    private int colorInt()
    {
        float[] shader = com.mojang.blaze3d.systems.RenderSystem.getShaderColor();
        float r = color[0] * shader[0], g = color[1] * shader[1], b = color[2] * shader[2], a = color[3] * shader[3];
        return ((int) (a * 255.0F) & 255) << 24 | ((int) (r * 255.0F) & 255) << 16 | ((int) (g * 255.0F) & 255) << 8 | (int) (b * 255.0F) & 255;
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y)
    {
        if (!stack.m_41619_())
        {
            record("item", x, y, x + 16, y + 16, 0, null, null, stack.m_41777_());
        }
    }

    /** renderFakeItem */
    public void m_280203_(ItemStack stack, int x, int y)
    {
        m_280480_(stack, x, y);
    }

    public void renderItem(ItemStack stack, int x, int y) { m_280480_(stack, x, y); }

    /** renderItemDecorations(font, stack, x, y) */
    public void m_280370_(Font font, ItemStack stack, int x, int y)
    {
        m_280302_(font, stack, x, y, null);
    }

    /** renderItemDecorations(font, stack, x, y, countText) */
    public void m_280302_(Font font, ItemStack stack, int x, int y, String countText)
    {
        if (stack.m_41619_())
        {
            return;
        }
        if (stack.m_41613_() != 1 || countText != null)
        {
            String count = countText == null ? String.valueOf(stack.m_41613_()) : countText;
            drawText(font, count, x + 19 - 2 - font.m_92895_(count), y + 6 + 3, 0xFFFFFF, true);
        }
        if (stack.m_150947_())
        {
            int barWidth = stack.m_150948_();
            // Only the coloured bar is recorded; the real method first fills a black
            // two-pixel-high backing strip and also draws the cooldown overlay.
            record("fill", x + 2, y + 13, x + 2 + barWidth, y + 14, 0xFF000000 | stack.m_150949_(), "durability", null, null);
        }
    }

    /** renderTooltip(font, stack, x, y) */
    public void m_280153_(Font font, ItemStack stack, int x, int y)
    {
        List<String> lines = new ArrayList<>();
        for (Component line : net.minecraft.client.gui.screens.Screen.hostTooltipLines(minecraft.f_91074_, stack,
                net.minecraft.world.item.TooltipFlag.NORMAL))
        {
            lines.add(line.getString());
        }
        tooltip(lines, x, y);
    }

    /** renderTooltip(font, Component, x, y) */
    public void m_280557_(Font font, Component text, int x, int y)
    {
        tooltip(List.of(text.getString()), x, y);
    }

    /** renderComponentTooltip(font, List<Component>, x, y) */
    public void m_280666_(Font font, List<Component> lines, int x, int y)
    {
        List<String> texts = new ArrayList<>();
        for (Component line : lines)
        {
            texts.add(line.getString());
        }
        tooltip(texts, x, y);
    }

    public void renderTooltip(Font font, Component text, int x, int y) { m_280557_(font, text, x, y); }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) { m_280153_(font, stack, x, y); }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) { m_280666_(font, lines, x, y); }

    private void tooltip(List<String> lines, int x, int y)
    {
        int line = 0;
        for (String text : lines)
        {
            // Each line sits at a fixed offset, 12 right of and 12 above the given point and 10
            // apart, with no background; the real tooltip is moved to stay on screen and leaves an
            // extra 2-pixel gap after its first line.
            record("tooltip", x + 12, y - 12 + line * 10, x + 12, y - 12 + line * 10, 0, text, null, null);
            line++;
        }
    }

    /** Host-internal: the matrix at the top of the pose stack. */
    public Matrix4f hostMatrix()
    {
        return pose.m_85850_().m_252922_();
    }
}
