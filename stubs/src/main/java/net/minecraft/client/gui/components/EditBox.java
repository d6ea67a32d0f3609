// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, written from chaosmod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: value, cursor at the end, max length, filter, responder; typing through charTyped/keyPressed. */
public class EditBox extends AbstractWidget
{
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int textColor = 14737632;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message)
    {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder)
    {
        this.responder = responder;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter)
    {
        this.filter = filter;
    }

    /** setValue */
    public void m_94144_(String text)
    {
        if (filter.test(text))
        {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
            onValueChange(value);
        }
    }

    /** getValue */
    public String m_94155_()
    {
        return value;
    }

    /** setMaxLength */
    public void m_94199_(int length)
    {
        maxLength = length;
        if (value.length() > length)
        {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    /** insertText */
    public void m_94164_(String text)
    {
        StringBuilder filtered = new StringBuilder();
        for (char c : text.toCharArray())
        {
            if (c >= ' ' && c != 127 && c != '\u00a7')
            {
                filtered.append(c);
            }
        }
        String insert = filtered.toString();
        int room = maxLength - value.length();
        if (insert.length() > room)
        {
            insert = insert.substring(0, Math.max(0, room));
        }
        String next = value.substring(0, cursorPos) + insert + value.substring(cursorPos);
        if (filter.test(next))
        {
            value = next;
            cursorPos += insert.length();
            onValueChange(value);
        }
    }

    private void deleteChars(int offset)
    {
        int from = Math.min(cursorPos, cursorPos + offset), to = Math.max(cursorPos, cursorPos + offset);
        from = Math.max(0, from);
        to = Math.min(value.length(), to);
        if (from >= to)
        {
            return;
        }
        String next = value.substring(0, from) + value.substring(to);
        if (filter.test(next))
        {
            value = next;
            cursorPos = from;
            onValueChange(value);
        }
    }

    private void onValueChange(String text)
    {
        if (responder != null)
        {
            responder.accept(text);
        }
    }

    /** canConsumeInput */
    public boolean m_94204_()
    {
        return f_93624_ && m_93696_() && isEditable;
    }

    /** setVisible */
    public void m_94194_(boolean visible)
    {
        f_93624_ = visible;
    }

    /** isVisible */
    public boolean m_94213_()
    {
        return f_93624_;
    }

    /** setHint */
    public void m_257771_(Component hint)
    {
        this.hint = hint;
    }

    public String getValue() { return m_94155_(); }

    public void setValue(String text) { m_94144_(text); }

    @Override
    public boolean charTyped(char codePoint, int modifiers)
    {
        if (!m_94204_())
        {
            return false;
        }
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7')
        {
            m_94164_(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers)
    {
        if (!m_94204_())
        {
            return false;
        }
        // Only the GLFW backspace, delete, right, left, home and end keys are handled; Minecraft's
        // EditBox also handles text selection, the clipboard shortcuts and word-wise moves and
        // deletes, which this stub lacks.
        switch (keyCode)
        {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case 263 -> cursorPos = Math.max(0, cursorPos - 1);
            case 268 -> cursorPos = 0;
            case 269 -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        if (!f_93624_)
        {
            return false;
        }
        boolean inside = mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_ && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        if (canLoseFocus || inside)
        {
            m_93692_(inside);
        }
        // A click inside does not move the cursor to the clicked character here, as Minecraft's
        // EditBox does; the cursor stays where it was.
        return inside && button == 0;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        int x = m_252754_(), y = m_252907_();
        if (bordered)
        {
            graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? -1 : -6250336);
            graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, -16777216);
        }
        int textX = bordered ? x + 4 : x, textY = bordered ? y + (f_93619_ - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !m_93696_())
        {
            graphics.m_280614_(font, hint, textX, textY, textColor, true);
        }
        else
        {
            // Draws only the start of the value, cut to fit the width; unlike Minecraft, no
            // blinking cursor, selection highlight or horizontal scrolling to keep the cursor in
            // view is drawn.
            graphics.m_280056_(font, font.m_92834_(value, bordered ? f_93618_ - 8 : f_93618_), textX, textY, isEditable ? textColor : 7368816, true);
        }
    }
}
