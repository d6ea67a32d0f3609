/*
 * Game tests for the gravitational compression machine. Each test first builds the full chamber
 * with build(), which writes the whole 13x11x13 box from CompressionStructure.required and then
 * adds four ports on the +z face; valid() rescans the structure and asserts it forms. The tests
 * then check three things in turn. First, the chamber geometry and port placement rules. Second,
 * which items are eligible, how virtual stock overflows, and how data survives a save and reload.
 * Third, how a paid compression job runs, how decompression returns material, and that no items
 * are duplicated between virtual stock and output slots.
 */
package net.soltatra.chaosmod.compression;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

@GameTestHolder("chaosmod") @PrefixGameTestTemplate(false)
public final class CompressionGameTests {
    /**
     * Core position relative to the test structure; build() converts it through the helper before
     * placing anything.
     */
    private static final BlockPos CORE = new BlockPos(10, 3, 10);

    private static CompressionMachineEntity build(GameTestHelper h) {
        // Every block position below is an offset from this converted core position.
        BlockPos core = h.m_177449_(CORE);
        ServerLevel level = h.m_177100_();
        // Covers y 0..10 and x, z -6..6, which is 11*13*13 = 1859 positions; any position where
        // required() returns null gets the Blocks.f_50016_ state instead of a part block.
        for (int y = 0; y <= 10; y++)
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                CompressionPart part = CompressionStructure.required(x, y, z);
                level.m_7731_(core.m_7918_(x, y, z), part == null ? Blocks.f_50016_.m_49966_() :
                        CompressionContent.block(part).m_49966_(), 2);
            }
        // These four writes overwrite the required parts at y=4 on the z=+6 face: the terminal at
        // x=0, input at x=-2, output at x=2 and energy at x=4, all away from the face's edges.
        level.m_7731_(core.m_7918_(0, 4, 6), CompressionContent.block(CompressionPart.TERMINAL).m_49966_(), 2);
        level.m_7731_(core.m_7918_(-2, 4, 6), CompressionContent.block(CompressionPart.INPUT).m_49966_(), 2);
        level.m_7731_(core.m_7918_(2, 4, 6), CompressionContent.block(CompressionPart.OUTPUT).m_49966_(), 2);
        level.m_7731_(core.m_7918_(4, 4, 6), CompressionContent.block(CompressionPart.ENERGY).m_49966_(), 2);
        CompressionMachineEntity machine = (CompressionMachineEntity) level.m_7702_(core);
        // onLoad runs before valid() so the entity is initialised before its structure field is
        // replaced.
        machine.onLoad();
        valid(h, machine);
        return machine;
    }

    private static void valid(GameTestHelper h, CompressionMachineEntity machine) {
        // Replaces any existing structure with a fresh scan and gives step() a budget of 100000,
        // which the tests rely on to finish the scan in a single call.
        machine.structure = new CompressionStructure(machine.m_58899_());
        machine.structure.step(h.m_177100_(), 100000);
        machine.dirty = false;
        h.m_246336_(machine.structure.valid(), "Chamber forms: " + machine.structure.error +
                " at " + machine.structure.problem);
    }

    private static int outputs(CompressionMachineEntity machine, Item item) {
        int total = 0;
        // Scans all nine output slots, because a result may land in any of them.
        for (int i = 0; i < 9; i++)
            if (machine.outputs.getStackInSlot(i).m_150930_(item))
                total += machine.outputs.getStackInSlot(i).m_41613_();
        return total;
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_structure")
    public static void exactGeometryAndArbitraryExternalPorts(GameTestHelper h) {
        CompressionMachineEntity machine = build(h);
        int solids = 0, coils = 0, emitters = 0;
        // Counts over the same 1859 positions as build(); the expected totals are 822 required
        // parts, of which 32 are coils and 20 are emitters.
        for (int y = 0; y <= 10; y++) for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
            CompressionPart p = CompressionStructure.required(x, y, z);
            if (p != null) solids++;
            if (p == CompressionPart.COIL) coils++;
            if (p == CompressionPart.EMITTER) emitters++;
        }
        h.m_246336_(solids == 822 && coils == 32 && emitters == 20, "All positions match the source NBT: 822 solids,32 coils,20 emitters");
        h.m_246336_(h.m_177100_().m_8055_(machine.m_58899_().m_7918_(0, 5, 0)).m_60795_(), "The visual singularity remains actual air");

        // Moves the terminal once per direction; old tracks the previous terminal so only one
        // terminal exists when each scan runs.
        BlockPos old = machine.structure.terminal;
        for (Direction side : Direction.values()) {
            h.m_177100_().m_7731_(old, CompressionContent.block(CompressionPart.GLASS).m_49966_(), 2);
            BlockPos d = old.m_121996_(machine.m_58899_());
            CompressionPart expected = CompressionStructure.required(d.m_123341_(), d.m_123342_(), d.m_123343_());
            // Restores the part that required() expects at the previous terminal position, so that
            // spot is ordinary chamber again.
            h.m_177100_().m_7731_(old, CompressionContent.block(expected).m_49966_(), 2);
            // Each target lies on the outer face matching side, at y=4 or x=2, so it is never on
            // an edge or corner.
            BlockPos target = switch (side) {
                case EAST -> machine.m_58899_().m_7918_(6, 4, 0);
                case WEST -> machine.m_58899_().m_7918_(-6, 4, 0);
                case UP -> machine.m_58899_().m_7918_(2, 10, 0);
                case DOWN -> machine.m_58899_().m_7918_(2, 0, 0);
                case NORTH -> machine.m_58899_().m_7918_(0, 4, -6);
                case SOUTH -> machine.m_58899_().m_7918_(0, 4, 6);
            };
            h.m_177100_().m_7731_(target, CompressionContent.block(CompressionPart.TERMINAL).m_49966_(), 2);
            valid(h, machine);
            // The scan must set FACING on the new terminal to the face it sits on, for example
            // EAST for (6,4,0).
            h.m_246336_(h.m_177100_().m_8055_(target)
                    .m_61143_(CompressionBlock.FACING) == side, "Ports automatically face outward on all six surfaces");
            old = target;
        }
        // (6,4,6) has both x and z on the boundary, so it sits on a vertical edge where a port
        // must be refused with error "port_edge".
        h.m_177100_().m_7731_(machine.m_58899_().m_7918_(6, 4, 6), CompressionContent.block(CompressionPart.INPUT).m_49966_(), 2);
        // A separate structure object is used so the machine's own validated structure stays
        // untouched.
        CompressionStructure bad = new CompressionStructure(machine.m_58899_());
        bad.step(h.m_177100_(), 100000);
        h.m_246336_(!bad.valid() && bad.error.equals("port_edge"), "Edges and corners reject functional parts");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_storage")
    public static void canonicalItemsVirtualOverflowAndPersistence(GameTestHelper h) {
        CompressionMachineEntity m = build(h);
        Item iron = Items.f_42416_;
        h.m_246336_(CompressedMatterItem.eligible(new ItemStack(iron)), "Ordinary tagged ingots are eligible");
        ItemStack damage = new ItemStack(Items.f_42385_);
        h.m_246336_(!CompressedMatterItem.eligible(damage), "Tools cannot be compressed");
        ItemStack named = new ItemStack(iron);
        // A custom name counts as individual data, which makes an otherwise eligible ingot
        // ineligible.
        named.m_41714_(Component.m_237113_("individual"));
        h.m_246336_(!CompressedMatterItem.eligible(named), "Individual data cannot be silently discarded");

        ItemStack compressed = CompressedMatterItem.create(iron, 1);
        // Two level-1 creations must be stackable with each other, which requires identical NBT.
        h.m_246336_(CompressedMatterItem.canonical(compressed) && ItemStack.m_150942_(
                compressed, CompressedMatterItem.create(iron, 1)), "A fixed level produces deterministic stackable NBT");
        ItemStack forged = compressed.m_41777_();
        // Writing an arbitrary Units value into the tag must fail the canonical check.
        forged.m_41784_().m_128356_("Units", Long.MAX_VALUE);
        h.m_246336_(!CompressedMatterItem.canonical(forged), "Arbitrary quantities and additional NBT are rejected");

        // With Long.MAX_VALUE - 5 already stored, only 5 of the 64 offered fit, so 59 come back
        // and the stock reaches exactly Long.MAX_VALUE.
        m.stock.put(iron, Long.MAX_VALUE - 5);
        m.selected = iron;
        ItemStack offered = new ItemStack(iron, 64);
        h.m_246336_(m.input.insertItem(0, offered, true).m_41613_() == 59 &&
                m.stock.get(iron) == Long.MAX_VALUE - 5, "Simulation observes the exact long overflow margin");
        h.m_246336_(m.input.insertItem(0, offered, false).m_41613_() == 59 &&
                m.stock.get(iron) == Long.MAX_VALUE, "Insertion safely fills only remaining long capacity");
        // Once the stock is full, a further insert returns all 64 items rather than letting the
        // count wrap negative.
        h.m_246336_(m.input.insertItem(0, offered, false).m_41613_() == 64, "Overflow rejects all excess instead of wrapping");

        CompoundTag saved = m.m_187482_();
        // Saved sizes are rewritten to 99999 and 0; the restored machine must still have 4 input
        // slots and 9 output slots.
        saved.m_128469_("Items").m_128405_("Size", 99999);
        saved.m_128469_("Outputs").m_128405_("Size", 0);
        CompressionMachineEntity restored = new CompressionMachineEntity(m.m_58899_(), m.m_58900_());
        restored.m_142466_(saved);
        h.m_246336_(restored.slots.getSlots() == 4 &&
                restored.outputs.getSlots() == 9,
                "Corrupt saved sizes cannot resize machine inventories");
        h.m_246336_(restored.stock.get(iron) == Long.MAX_VALUE, "A very large virtual count survives NBT exactly");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_process")
    public static void paidAtomicCompressionAndPartialDecompression(GameTestHelper h) {
        CompressionMachineEntity m = build(h);
        Item iron = Items.f_42416_;
        // Exactly one level-1 compressed item's worth of iron is stocked, so one job consumes the
        // whole balance.
        long units = CompressionConfig.units(1);
        m.stock.put(iron, units);
        m.selected = iron;
        m.enabled = true;
        // With zero energy, a tick must leave both the stock and the outputs unchanged.
        m.energy.setEnergy(0);
        m.tick();
        h.m_246336_(m.stock.get(iron) == units && outputs(m, CompressionContent.COMPRESSED_MATTER.get()) == 0,
                "Missing energy consumes no material and creates no output");

        CompoundTag saved = m.m_187482_();
        // Hand-built job tags describe a level-1 compression job (JobMode 0) lasting 1 tick and
        // costing 100 FE.
        saved.m_128359_("JobItem", "minecraft:iron_ingot");
        saved.m_128405_("JobLevel", 1);
        saved.m_128405_("JobMode", 0);
        saved.m_128356_("JobUnits", units);
        saved.m_128405_("JobTicks", 1);
        saved.m_128356_("JobEnergy", 100L);
        saved.m_128405_("Progress", 0);
        CompoundTag mismatched = saved.m_6426_();
        // The copy records units - 1, so the job's unit ratio no longer matches the current
        // CompressionConfig.units(1).
        mismatched.m_128356_("JobUnits", units - 1);
        m.m_142466_(mismatched);
        // Loading the tag replaces the structure state, so valid() is re-run before every tick
        // that depends on a formed chamber.
        valid(h, m);
        m.energy.setEnergy(100L);
        m.tick();
        h.m_246336_(m.stock.get(iron) == units && outputs(m, CompressionContent.COMPRESSED_MATTER.get()) == 0,
                "A saved job with an obsolete unit ratio cannot mint current-ratio compressed matter");
        m.m_142466_(saved);
        valid(h, m);
        m.energy.setEnergy(100L);
        // Filling all nine output slots with 64 of another item leaves no room for the result.
        for (int i = 0; i < 9; i++)
            m.outputs.setStackInSlot(i, new ItemStack(Items.f_41905_, 64));
        m.tick();
        h.m_246336_(m.stock.get(iron) == units && m.energy.getLongEnergyStored() == 100L,
                "Full output reserves all material and does not spend FE");
        // Once the slots are cleared, the same tick must consume all of the iron, spend all 100 FE
        // and produce one item.
        for (int i = 0; i < 9; i++) m.outputs.setStackInSlot(i, ItemStack.f_41583_);
        m.tick();
        h.m_246336_(!m.stock.containsKey(iron) && outputs(m, CompressionContent.COMPRESSED_MATTER.get()) == 1 &&
                m.energy.getLongEnergyStored() == 0, "One paid server commit produces exactly one compressed item");

        ItemStack item = m.outputs.extractItem(0, 1, false);
        // action(1) is called first; the test then requires action(2) to succeed while the machine
        // is stopped.
        m.action(1);
        h.m_246336_(m.action(2), "Decompression selected while stopped");
        // A simulated insert of the compressed item must leave packed empty.
        h.m_246336_(m.input.insertItem(0, item, true).m_41619_() && m.packed.isEmpty(),
                "Compressed-item simulation grants no virtual balance");
        h.m_246336_(m.input.insertItem(0, item, false).m_41619_(), "The input accepts canonical compressed matter");
        saved = m.m_187482_();
        saved.m_128379_("Enabled", true);
        saved.m_128359_("JobItem", "minecraft:iron_ingot");
        saved.m_128405_("JobLevel", 1);
        // JobMode 1 marks this saved job as decompression of one level-1 item.
        saved.m_128405_("JobMode", 1);
        saved.m_128356_("JobUnits", units);
        saved.m_128405_("JobTicks", 1);
        saved.m_128356_("JobEnergy", 100L);
        saved.m_128405_("Progress", 0);
        m.m_142466_(saved);
        valid(h, m);
        m.energy.setEnergy(100L);
        m.tick();
        // After decompression, packed is empty again and the full units value is back in virtual
        // stock.
        h.m_246336_(m.packed.isEmpty() && m.stock.get(iron) == units,
                "Decompression consumes one compressed item into a single virtual balance");
        // While disabled, a tick moves exactly 64 iron into the outputs and leaves the remainder
        // virtual.
        m.enabled = false;
        m.tick();
        h.m_246336_(outputs(m, iron) == 64 && m.stock.get(iron) == units - 64L,
                "Only one stack materializes; the remainder stays virtual");

        // (2,4,6) is the output port placed by build().
        CompressionPortEntity port = (CompressionPortEntity) h.m_177100_().m_7702_(
                m.m_58899_().m_7918_(2, 4, 6));
        IItemHandler handler = port.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(IllegalStateException::new);
        h.m_246336_(handler.extractItem(0, 64, false).m_41613_() == 64,
                "Standard Forge item extraction obtains ordinary materials");
        // The 64 extracted through the port are gone, so stock plus remaining output must equal
        // units - 64.
        long total = m.stock.get(iron) + outputs(m, iron);
        h.m_246336_(total == units - 64L, "No duplicate exists between virtual stock and physical output");
        h.m_177412_();
    }
}
