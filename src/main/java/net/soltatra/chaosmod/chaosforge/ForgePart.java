/*
 * Lists the 13 blocks of the forge multiblock, each with its path string, and sorts them into
 * groups. The three ports plus the terminal have entities. Those four plus the core are
 * directional and functional. The other eight are structural.
 */
package net.soltatra.chaosmod.chaosforge;

public enum ForgePart{
    FOUNDATION("chaos_forge_foundation"),ANCHOR("chaos_forge_dimensional_anchor"),FRAME("chaos_forge_support_frame"),
    CASING("chaos_forge_casing"),HEAT_COIL("chaos_forge_heat_coil"),CONDUIT("chaos_forge_energy_conduit"),
    GLASS("chaos_forge_glass"),PORTAL_GLASS("chaos_forge_portal_glass"),
    ENERGY_PORT("chaos_forge_energy_input_port"),ITEM_INPUT("chaos_forge_item_input_port"),
    ITEM_OUTPUT("chaos_forge_item_output_port"),TERMINAL("chaos_forge_terminal"),CORE("chaos_forge_core");

    public final String id;
    ForgePart(String id){this.id=id;}
    public String id(){return id;}
    public boolean port(){return this==ENERGY_PORT||this==ITEM_INPUT||this==ITEM_OUTPUT;}
    public boolean entity(){return port()||this==TERMINAL;}
    public boolean glass(){return this==GLASS||this==PORTAL_GLASS;}
    public boolean directional(){return entity()||this==CORE;}
    /**
     * Gives the same answer as directional() for every part.
     */
    public boolean facing(){return directional();}
    public boolean functional(){return entity()||this==CORE;}
    public boolean structural(){return !functional();}
}
