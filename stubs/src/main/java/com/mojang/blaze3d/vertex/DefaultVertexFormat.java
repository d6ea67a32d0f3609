// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat, written from chaosmod's calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Element lists name no sizes or offsets and leave out the padding element that Minecraft's BLOCK
 * and NEW_ENTITY formats end with.
 */
public class DefaultVertexFormat
{
    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("block", List.of("position", "color", "uv0", "uv2", "normal"));
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity", List.of("position", "color", "uv0", "uv1", "uv2", "normal"));
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color", List.of("position", "color"));
    /** POSITION_COLOR_LIGHTMAP */
    public static final VertexFormat f_85816_ = new VertexFormat("position_color_lightmap", List.of("position", "color", "uv2"));
    /** POSITION_TEX_COLOR */
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color", List.of("position", "uv0", "color"));
    /** POSITION_COLOR_NORMAL */
    public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal", List.of("position", "color", "normal"));
}
