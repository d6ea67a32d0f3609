/*
 * Game tests for the shell of a 5-wide Nova reactor: which casing positions accept reactor glass,
 * and whether the controller and the item, energy and waste ports can sit on any of the six faces.
 * Each change is followed by forceStructureCheck before isAssembled is read. The glass test puts
 * each invalid placement back to a chamber block before trying the next one, so every failure
 * comes from a single bad block. The port test builds a fresh reactor for each face and moves the
 * controller onto that face.
 */
package net.soltatra.chaosmod.machine;

import java.util.ArrayList;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.NovaReactorControllerBlock;
import net.soltatra.chaosmod.block.custom.NovaReactorPortBlock;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.reactor.NovaWastePortBlock;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class NovaShellGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void glassOnlyOccupiesFlatExteriorFaces(GameTestHelper h) {
        NovaReactorControllerEntity reactor = EnergyRebalanceGameTests.build(h, 5, 3);BlockPos center = reactor.m_58899_().m_122020_(2);ServerLevel world=h.m_177100_();
        // Moves two blocks out from the centre to a face, then one block sideways on a second
        // axis: +x for Z faces, +y for X faces and +z for Y faces. This picks a flat face cell
        // next to the face's middle rather than the middle itself.
        for(Direction face:Direction.values()){BlockPos target=center.m_5484_(face,2).m_7918_(face.m_122434_()==Direction.Axis.Z?1:0,face.m_122434_()==Direction.Axis.X?1:0,face.m_122434_()==Direction.Axis.Y?1:0);
            h.m_246336_(world.m_8055_(target).m_60713_(ReactorExpansionContent.CHAMBER.get()),"Probe replaces only a flat casing face");
            world.m_7731_(target,ReactorExpansionContent.GLASS.get().m_49966_(),2);}
        reactor.forceStructureCheck();h.m_246336_(reactor.isAssembled(),"Glass is accepted on all six exterior faces");
        // Offset (2,2,0) lies on two faces at once, so it is an edge. The chamber block is put
        // back afterwards so that the corner check starts from a valid shell.
        BlockPos edge=center.m_7918_(2,2,0);world.m_7731_(edge,ReactorExpansionContent.GLASS.get().m_49966_(),2);reactor.forceStructureCheck();
        h.m_246336_(!reactor.isAssembled(),"Glass never replaces structural edges");world.m_7731_(edge,ReactorExpansionContent.CHAMBER.get().m_49966_(),2);
        BlockPos corner=center.m_7918_(-2,-2,-2);world.m_7731_(corner,ReactorExpansionContent.GLASS.get().m_49966_(),2);reactor.forceStructureCheck();
        h.m_246336_(!reactor.isAssembled(),"Glass never replaces structural corners");world.m_7731_(corner,ReactorExpansionContent.CHAMBER.get().m_49966_(),2);
        BlockPos interior=center.m_122029_();world.m_7731_(interior,ReactorExpansionContent.GLASS.get().m_49966_(),2);reactor.forceStructureCheck();
        h.m_246336_(!reactor.isAssembled(),"Glass never replaces mandatory interior coolant or fuel components");
        // The glass must have a light block value of 0 at the centre position.
        h.m_246336_(ReactorExpansionContent.GLASS.get().m_49966_().m_60739_(world,center)==0,"Reactor glass passes light without darkening the interior");h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void controllerAndEveryPortCanUseAllSixOffsetFaces(GameTestHelper h) {
        ServerLevel world=h.m_177100_();
        for(Direction face:Direction.values()){var previous=EnergyRebalanceGameTests.build(h,5,3);BlockPos center=previous.m_58899_().m_122020_(2);
            // Turns the original controller position into a plain chamber block so that the
            // controller placed later on the chosen face is the only one.
            world.m_7731_(previous.m_58899_(),ReactorExpansionContent.CHAMBER.get().m_49966_(),2);
            ArrayList<BlockPos>available=new ArrayList<>();
            // Scans the 3x3 middle of the chosen face and keeps only chamber cells. Cells that
            // hold something else are skipped, which is why at least five must remain: one
            // controller, three ports and one glass.
            for(int a=-1;a<=1;a++)for(int b=-1;b<=1;b++){BlockPos p=switch(face.m_122434_()){case X->center.m_5484_(face,2).m_7918_(0,a,b);
                case Y->center.m_5484_(face,2).m_7918_(a,0,b);case Z->center.m_5484_(face,2).m_7918_(a,b,0);};if(world.m_8055_(p).m_60713_(ReactorExpansionContent.CHAMBER.get()))available.add(p);}
            h.m_246336_(available.size()>=5,"A flat face has room outside mandatory Control Rods");
            BlockPos terminal=available.get(0);world.m_7731_(terminal,ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_()
                .m_61124_(NovaReactorControllerBlock.FACING,face),2);
            Block[]blocks={ModBlocks.NOVA_REACTOR_ITEM_PORT.get(),ModBlocks.NOVA_REACTOR_ENERGY_PORT.get(),ReactorExpansionContent.WASTE_PORT.get()};
            for(int i=0;i<blocks.length;i++){BlockState state=blocks[i].m_49966_();
                // Item and energy ports use the port block's FACING property, and the waste port
                // uses its own, so the property is chosen by which one the state has.
                DirectionProperty facing=state.m_61138_(NovaReactorPortBlock.FACING)?NovaReactorPortBlock.FACING:NovaWastePortBlock.FACING;
                world.m_7731_(available.get(i+1),state.m_61124_(facing,face),2);}
            world.m_7731_(available.get(4),ReactorExpansionContent.GLASS.get().m_49966_(),2);
            var reactor=(NovaReactorControllerEntity)world.m_7702_(terminal);reactor.forceStructureCheck();
            h.m_246336_(reactor.isAssembled(),"Offset terminal, glass and all ports form on "+face);
            // Only indices 1 to 3 hold ports. Index 0 is the controller and index 4 is the glass.
            for(int i=1;i<=3;i++)h.m_246336_(reactor.ownsPort(available.get(i)),"Every functional port binds through the selected face");}
        h.m_177412_();
    }
}
