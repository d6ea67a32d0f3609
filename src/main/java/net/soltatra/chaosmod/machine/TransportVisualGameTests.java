/*
 * Game tests for transport visuals: one checks that the delivery callback given to
 * ItemTransfers.move only counts items the target accepts, the other that TransportVisuals.path
 * follows cable connections through a turn. Each test builds its own handlers or cables and checks
 * results through the helper.
 */
package net.soltatra.chaosmod.machine;

import java.util.List;
import java.util.Set;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemTransfers;
import net.soltatra.chaosmod.transport.TransportVisuals;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class TransportVisualGameTests {
    /**
     * Worked case: 10 items offered with a cap of 8 into a slot limited to 3 should move 3, leave
     * 7 and report 3; the second call finds that slot full.
     */
    @GameTest(m_177046_="control_test")
    public static void visualsOnlyReportDeliveredItems(GameTestHelper h) {
        ItemStackHandler source=new ItemStackHandler(1);source.setStackInSlot(0,new ItemStack(Items.f_42415_,10));
        ItemStackHandler target=new ItemStackHandler(1){public int getSlotLimit(int slot){return 3;}};
        // A one-element array lets the lambda add to the tally, since captured locals must be
        // effectively final.
        int[] observed={0};
        int moved=ItemTransfers.move(source,List.of(target),8,remainder->h.m_177284_("Unexpected remainder"),(to,stack)->observed[0]+=stack.m_41613_());
        h.m_246336_(moved==3&&observed[0]==3&&source.getStackInSlot(0).m_41613_()==7,"Animation represents successful delivery only");
        moved=ItemTransfers.move(source,List.of(target),8,remainder->h.m_177284_("Unexpected remainder"),(to,stack)->observed[0]+=stack.m_41613_());
        h.m_246336_(moved==0&&observed[0]==3,"Full destination produces no animation or item loss");
        h.m_177412_();
    }

    @GameTest(m_177046_="control_test")
    public static void visualRoutesFollowCableTurns(GameTestHelper h) {
        BlockPos a=h.m_177449_(new BlockPos(1,2,1));BlockPos b=a.m_122029_();BlockPos c=b.m_122019_();
        var positions=Set.of(a,b,c);
        for(BlockPos p:positions)h.m_177100_().m_7731_(p,ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(),3);
        ITransporterCable ca=(ITransporterCable)h.m_177100_().m_7702_(a),cb=(ITransporterCable)h.m_177100_().m_7702_(b),cc=(ITransporterCable)h.m_177100_().m_7702_(c);
        // Each link is set on both ends, a EAST with b WEST and b SOUTH with c NORTH, so the only
        // route from a to c turns at b.
        ca.setConnection(Direction.EAST,ConnectionType.INPUT_OUTPUT);cb.setConnection(Direction.WEST,ConnectionType.INPUT_OUTPUT);cb.setConnection(Direction.SOUTH,ConnectionType.INPUT_OUTPUT);cc.setConnection(Direction.NORTH,ConnectionType.INPUT_OUTPUT);
        var route=TransportVisuals.path(h.m_177100_(),positions,a,c);
        h.m_246336_(route.equals(List.of(a,b,c)),"Visual route follows actual cable turn");
        // b is the only cable joining a and c, so once it is broken the path is expected to be
        // empty.
        h.m_177100_().m_7471_(b,false);
        h.m_246336_(TransportVisuals.path(h.m_177100_(),positions,a,c).isEmpty(),"Broken cable cannot form a visual route");
        h.m_177412_();
    }
}
