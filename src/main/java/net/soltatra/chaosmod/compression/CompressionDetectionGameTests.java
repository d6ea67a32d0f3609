/*
 * Game tests for how the gravitational compression multiblock is detected. Each test places a
 * saved 13x11x13 structure template around a Core, finds its terminal and requests formation. It
 * then ticks the Core until validation settles, edits blocks and checks the result: formation,
 * where ports may sit, diagnostics and port handler proxies. All four tests start from built.
 * restore puts back the block the layout requires before a part is moved elsewhere.
 */
package net.soltatra.chaosmod.compression;

import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.horizon.HorizonPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.IItemHandler;

/**
 * Tests are registered under the chaosmod namespace, and template names are used without a
 * class-name prefix.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class CompressionDetectionGameTests {
	/**
	 * Places the template with the given rotation and returns its Core. It finds the first
	 * terminal in the box, checks that the terminal resolves to this Core, then requests formation
	 * and validates.
	 */
	private static CompressionMachineEntity built(GameTestHelper helper, Rotation rotation) {
		ServerLevel level = helper.m_177100_();
		BlockPos origin = helper.m_177449_(new BlockPos(4, 3, 4));
		StructureTemplate template = level.m_215082_().m_230359_(
				new ResourceLocation("chaosmod", "gravitational_compression_built_reference"));
		helper.m_246336_(template.m_163801_().equals(new Vec3i(13, 11, 13)),
				"The actual player-built NBT is available, 13x11x13");
		// The pivot (6,0,6) is the Core's spot in the template. Rotating about it keeps the Core
		// at origin+(6,0,6) in every rotation, which the entity lookup below relies on.
		template.m_230328_(level, origin, origin, new StructurePlaceSettings().m_74379_(rotation)
				.m_74385_(new BlockPos(6, 0, 6)), level.f_46441_, 2);
		CompressionMachineEntity machine = (CompressionMachineEntity) level.m_7702_(origin.m_7918_(6, 0, 6));
		// The Core's load hook is run by hand before the terminal lookup and the formation
		// request.
		machine.onLoad();
		BlockPos terminal = null;
		// The scan covers exactly the placed 13x11x13 box, origin to origin+(12,10,12).
		for (BlockPos pos : BlockPos.m_121940_(origin, origin.m_7918_(12, 10, 12))) {
			if (CompressionStructure.part(level.m_8055_(pos)) == CompressionPart.TERMINAL) {
				terminal = pos.m_7949_();
				break;
			}
		}
		helper.m_246336_(terminal != null && CompressionMachineEntity.owner(level, terminal) == machine,
				"A terminal at its saved position resolves the foundation Core");
		machine.requestFormation(terminal, null);
		validate(helper, machine);
		return machine;
	}

	/**
	 * Ticks the Core until it is not dirty, has a structure and has stopped validating, then
	 * asserts that the machine is available. On failure the message carries the error, the
	 * expected and found block ids and the problem position.
	 */
	private static void validate(GameTestHelper helper, CompressionMachineEntity machine) {
		// The 20-tick cap ends a validation that never settles, and the assertion then fails the
		// test.
		for (int tick = 0; tick < 20 && (machine.dirty || machine.structure == null || machine.structure.validating()); tick++) {
			machine.tick();
		}
		helper.m_246336_(machine.available(), "Actual built reference forms: " + (machine.structure == null ? "no structure"
				: machine.structure.error + " " + machine.structure.expectedId + " found " + machine.structure.foundId
				+ " at " + machine.structure.problem));
	}

	/**
	 * The block at pos is reset to whatever the layout requires at its offset from the Core.
	 * Casing offsets get the Horizon casing block, the same block the first test counts as
	 * accepted.
	 */
	private static void restore(GameTestHelper helper, CompressionMachineEntity machine, BlockPos pos) {
		BlockPos delta = pos.m_121996_(machine.m_58899_());
		CompressionPart part = CompressionStructure.required(delta.m_123341_(), delta.m_123342_(), delta.m_123343_());
		Block block = part == CompressionPart.CASING ? HorizonContent.block(HorizonPart.CASING) : CompressionContent.block(part);
		helper.m_177100_().m_7731_(pos, block.m_49966_(), 2);
	}

	@GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_detection")
	public static void actualBuiltNbtFormsInAllRotations(GameTestHelper helper) {
		// Every rotation is placed at the same origin, so each placement overwrites the previous
		// one.
		for (Rotation rotation : Rotation.values()) {
			CompressionMachineEntity machine = built(helper, rotation);
			// Counts the Horizon casing blocks among the recorded structure states. Exactly 337
			// are expected.
			long legacy = machine.structure.states.values().stream()
					.filter(state -> state.m_60713_(HorizonContent.block(HorizonPart.CASING))).count();
			helper.m_246336_(legacy == 337L,
					"All 337 existing gravitational casings remain in place and are accepted");
			helper.m_246336_(machine.snapshot().m_128471_("Valid"),
					"Formation is synchronized in the server snapshot");
		}
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_detection")
	public static void savedPortsCanMoveAcrossAllSixFaces(GameTestHelper helper) {
		CompressionMachineEntity machine = built(helper, Rotation.NONE);
		// Each face gets a terminal at its centre. A horizontal face sits at ±6 on its axis at
		// height 5, UP at height 10 and DOWN at height 0. For example, EAST gives (6,5,0). The old
		// terminal is restored first so only one terminal exists.
		for (Direction face : Direction.values()) {
			BlockPos old = machine.structure.terminal;
			restore(helper, machine, old);
			BlockPos target = machine.m_58899_().m_7918_(face.m_122429_() * 6,
					face == Direction.UP ? 10 : face == Direction.DOWN ? 0 : 5,
					face.m_122431_() * 6);
			// Keep vertical terminals off the Core's column
			if (face.m_122434_().m_122478_()) {
				target = target.m_122030_(2);
			}
			helper.m_177100_().m_7731_(target, CompressionContent.block(CompressionPart.TERMINAL).m_49966_(), 2);
			// The dirty flag forces the next validate to rescan with the new terminal position.
			machine.requestFormation(target, null);
			machine.dirty = true;
			validate(helper, machine);
			// Formation must record the new terminal and turn its FACING to match the face it was
			// placed on.
			helper.m_246336_(machine.structure.terminal.equals(target)
					&& helper.m_177100_().m_8055_(target).m_61143_(CompressionBlock.FACING) == face,
					"Any non-edge terminal face is discovered and points outward");
		}
		// Picks the first item port not flagged as output and the first one flagged as output.
		// orElseThrow fails the test if either is missing.
		BlockPos input = machine.structure.ports.stream().filter(pos -> CompressionStructure.part(helper.m_177100_().m_8055_(pos)).itemPort()
				&& !CompressionStructure.output(helper.m_177100_().m_8055_(pos))).findFirst().orElseThrow();
		BlockPos output = machine.structure.ports.stream().filter(pos -> CompressionStructure.part(helper.m_177100_().m_8055_(pos)).itemPort()
				&& CompressionStructure.output(helper.m_177100_().m_8055_(pos))).findFirst().orElseThrow();
		restore(helper, machine, input);
		restore(helper, machine, output);
		// The replacements sit on the roof (y 10) and the foundation (y 0). Only the bottom one is
		// set to output.
		BlockPos top = machine.m_58899_().m_7918_(-2, 10, 2);
		BlockPos bottom = machine.m_58899_().m_7918_(-2, 0, -2);
		helper.m_177100_().m_7731_(top, CompressionContent.block(CompressionPart.ITEM_PORT).m_49966_(), 2);
		helper.m_177100_().m_7731_(bottom, CompressionContent.block(CompressionPart.ITEM_PORT).m_49966_()
				.m_61124_(CompressionBlock.OUTPUT, true), 2);
		machine.dirty = true;
		validate(helper, machine);
		helper.m_246336_(machine.structure.ports.contains(top) && machine.structure.ports.contains(bottom),
				"Unified item ports on roof and foundation belong to the same machine");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_detection")
	public static void mandatoryComponentsAndDiagnosticsRemainStrict(GameTestHelper helper) {
		CompressionMachineEntity machine = built(helper, Rotation.NONE);
		ServerLevel level = helper.m_177100_();
		// Four probe positions, each paired by index with the block id the structure expects
		// there. Index 3 lies in the Core's column where air is required, so a block is placed
		// there instead of clearing it.
		BlockPos[] positions = {machine.m_58899_().m_7918_(-6, 4, -6),
				machine.m_58899_().m_7918_(0, 7, -3),
				machine.m_58899_().m_7918_(-2, 4, -2),
				machine.m_58899_().m_7918_(0, 5, 0)};
		String[] expected = {"chaosmod:gravitational_frame",
				"chaosmod:gravitational_containment_coil",
				"chaosmod:gravitational_field_emitter",
				"minecraft:air"};
		for (int i = 0; i < positions.length; i++) {
			BlockPos pos = positions[i];
			BlockState saved = level.m_8055_(pos);
			level.m_7731_(pos, i == 3 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
			// A fresh structure with a large step budget is checked in one call, leaving the
			// machine's own structure untouched.
			CompressionStructure bad = new CompressionStructure(machine.m_58899_());
			bad.step(level, 100000);
			helper.m_246336_(!bad.valid() && pos.equals(bad.problem) && bad.expectedId.equals(expected[i]),
					"Missing or obstructed component reports exact expected block and world position");
			// The local coordinate is the offset from the Core plus (6,0,6). For example,
			// (-6,4,-6) gives (0,4,0).
			helper.m_246336_(bad.localProblem().equals(pos.m_121996_(machine.m_58899_()).m_7918_(6, 0, 6)),
					"Diagnostics expose the NBT-local coordinate");
			// The saved state is restored so the next probe sees only one defect.
			level.m_7731_(pos, saved, 2);
		}
		// (6,4,6) lies on a vertical edge of the box. A port there must be rejected with
		// port_edge.
		BlockPos edge = machine.m_58899_().m_7918_(6, 4, 6);
		level.m_7731_(edge, CompressionContent.block(CompressionPart.ITEM_PORT).m_49966_(), 2);
		CompressionStructure bad = new CompressionStructure(machine.m_58899_());
		bad.step(level, 100000);
		helper.m_246336_(!bad.valid() && bad.error.equals("port_edge"),
				"Functional ports never replace a corner frame");
		helper.m_177412_();
	}

	@GameTest(m_177046_ = "refinery_test", m_177043_ = "compression_detection")
	public static void unifiedPortProxiesFollowModeAndReload(GameTestHelper helper) {
		CompressionMachineEntity machine = built(helper, Rotation.NONE);
		ServerLevel level = helper.m_177100_();
		// An extra port at (3,5,6) on the east wall. The input search excludes it so the original
		// input port is used.
		BlockPos extra = machine.m_58899_().m_7918_(3, 5, 6);
		level.m_7731_(extra, CompressionContent.block(CompressionPart.ITEM_PORT).m_49966_(), 2);
		machine.dirty = true;
		validate(helper, machine);
		BlockPos input = machine.structure.ports.stream().filter(pos -> !pos.equals(extra)
				&& CompressionStructure.part(level.m_8055_(pos)).itemPort()
				&& !CompressionStructure.output(level.m_8055_(pos))).findFirst().orElseThrow();
		CompressionPortEntity port = (CompressionPortEntity) level.m_7702_(input);
		// The handler is fetched once and reused after the mode toggle and the Core replacement,
		// so the test shows that the cached proxy follows both.
		IItemHandler held = port.getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
		// An empty remainder means all 8 items were accepted.
		helper.m_246336_(held.insertItem(0, new ItemStack(Items.f_42416_, 8), false).m_41619_(),
				"Input mode receives ordinary resources");
		// Seeds the output slot with 3 items so there is something to extract once the port
		// becomes an output.
		machine.outputs.setStackInSlot(0, new ItemStack(Items.f_42415_, 3));
		helper.m_246336_(port.toggleIO() && machine.available(),
				"Changing mode updates the valid cached role immediately");
		// After the toggle, insertion must be refused (non-empty remainder) and extracting 2 must
		// return 2.
		helper.m_246336_(!held.insertItem(0, new ItemStack(Items.f_42416_), false).m_41619_()
				&& held.extractItem(0, 2, false).m_41613_() == 2,
				"A cached handler immediately obeys the new output role");
		// The Core's saved data is loaded into a freshly placed Core. The 8 inserted items must
		// appear in its stock, and the 1 item left (3 minus 2) must still be extractable through
		// the old proxy.
		CompoundTag saved = machine.m_187482_();
		level.m_7731_(machine.m_58899_(), Blocks.f_50016_.m_49966_(), 2);
		level.m_7731_(machine.m_58899_(), CompressionContent.block(CompressionPart.CORE).m_49966_(), 2);
		CompressionMachineEntity replacement = (CompressionMachineEntity) level.m_7702_(machine.m_58899_());
		replacement.m_142466_(saved);
		replacement.onLoad();
		validate(helper, replacement);
		helper.m_246336_(port.isOutput() && replacement.stock.get(Items.f_42416_) == 8L
				&& held.extractItem(0, 1, false).m_41613_() == 1,
				"Mode and resources survive Core reload; existing proxy resolves the live replacement");
		// A point far outside the test area, just above the minimum build height. It must stay
		// unloaded both before and after one validation step, and the step must report unloaded.
		BlockPos far = new BlockPos(1000000, level.m_141937_() + 1, 1000000);
		helper.m_246336_(!level.m_46805_(far), "The probe begins outside loaded chunks");
		CompressionStructure unavailable = new CompressionStructure(far);
		unavailable.step(level, 1);
		helper.m_246336_(unavailable.error.equals("unloaded") && !level.m_46805_(far),
				"Validation suspends on missing chunks without loading them");
		helper.m_177412_();
	}
}
