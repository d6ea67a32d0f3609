// Stand-in for Jade's snownee.jade.api.ITooltip, written from chaosmod's calls.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines a tooltip collects. */
public interface ITooltip
{
    void add(Component component);

    /** Host-internal: the lines added so far. */
    List<Component> standinLines();

    /** Host-internal: a tooltip that keeps its lines. */
    static ITooltip standin()
    {
        List<Component> lines = new ArrayList<>();
        return new ITooltip()
        {
            @Override
            public void add(Component component)
            {
                lines.add(component);
            }

            @Override
            public List<Component> standinLines()
            {
                return lines;
            }
        };
    }
}
