/*
 * Lists the refinery's block kinds with their registry ids and classifies them by declaration
 * order, so reordering constants changes every predicate.
 */
package net.soltatra.chaosmod.industrial;

public enum RefineryPart {
    PORT("industrial_port"), CASING("industrial_casing"), GLASS("industrial_glass"), TERMINAL("industrial_refinery_terminal"),
    INPUT("industrial_item_input_port"), OUTPUT("industrial_item_output_port"), ENERGY("industrial_energy_input_port"), STABILIZER("industrial_stabilizer_port"),
    CORE("industrial_refining_core"), CONDUIT("industrial_conduit"), MATERIAL("material_distribution_unit"), DISTRIBUTION("energy_distribution_unit"), REGULATION("stability_regulation_unit"), CHAMBER("industrial_refining_chamber");
    public final String id; RefineryPart(String id){this.id=id;}
    /**
     * True for the four constants from INPUT to STABILIZER; PORT itself is not included.
     */
    public boolean port(){return ordinal()>=INPUT.ordinal()&&ordinal()<=STABILIZER.ordinal();}
    /**
     * CORE and every constant after it, six in all.
     */
    public boolean internal(){return ordinal()>=CORE.ordinal();}
    /**
     * Internal parts plus the terminal.
     */
    public boolean network(){return internal()||this==TERMINAL;}
    public boolean tiered(){return this==CORE||this==CHAMBER;}
}
