// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat, written from chaosmod's calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A vertex format as the list of its element names (no GPU layout). */
public class VertexFormat
{
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements)
    {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    public List<String> hostElements()
    {
        return elements;
    }

    @Override
    public String toString()
    {
        return "VertexFormat[" + name + "]";
    }

    public enum Mode
    {
        LINES(2), LINE_STRIP(2), DEBUG_LINES(2), DEBUG_LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        /** primitiveLength */
        public final int f_166946_;

        Mode(int primitiveLength)
        {
            this.f_166946_ = primitiveLength;
        }
    }
}
