// Stand-in for Jade's snownee.jade.api.view.ViewGroup, written from chaosmod's calls.
package snownee.jade.api.view;

import java.util.List;

/** A group of views as the server sends them. */
public class ViewGroup<T>
{
    public final List<T> views;

    public ViewGroup(List<T> views)
    {
        this.views = views;
    }
}
