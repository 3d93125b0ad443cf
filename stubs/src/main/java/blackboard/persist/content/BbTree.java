// Stand-in helper of the content and staff information loaders: orders a tree of beans (by parent id) parents first.
package blackboard.persist.content;

import blackboard.data.BbObject;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class BbTree
{
    private BbTree()
    {
    }

    /** Every node, each root (a node whose parent is not among them) followed by its descendants, depth first. */
    static <T extends BbObject> List<T> preOrder(List<T> nodes, Function<T, Id> parentOf)
    {
        Set<Id> ids = new HashSet<>();
        nodes.forEach(node -> ids.add(node.getId()));
        Map<Id, List<T>> children = childrenOf(nodes, parentOf);
        List<T> result = new ArrayList<>();
        for (T node : nodes)
        {
            if (!ids.contains(parentOf.apply(node)))
            {
                descend(node, children, result);
            }
        }
        return result;
    }

    /** The node with the given id followed by its descendants, depth first; empty when there is no such node. */
    static <T extends BbObject> List<T> subtree(List<T> nodes, Function<T, Id> parentOf, Id rootId)
    {
        Map<Id, List<T>> children = childrenOf(nodes, parentOf);
        List<T> result = new ArrayList<>();
        for (T node : nodes)
        {
            if (node.getId().equals(rootId))
            {
                descend(node, children, result);
            }
        }
        return result;
    }

    private static <T extends BbObject> Map<Id, List<T>> childrenOf(List<T> nodes, Function<T, Id> parentOf)
    {
        Map<Id, List<T>> children = new LinkedHashMap<>();
        for (T node : nodes)
        {
            children.computeIfAbsent(parentOf.apply(node), k -> new ArrayList<>()).add(node);
        }
        return children;
    }

    private static <T extends BbObject> void descend(T node, Map<Id, List<T>> children, List<T> result)
    {
        if (result.contains(node))
        {
            return;
        }
        result.add(node);
        for (T child : children.getOrDefault(node.getId(), List.of()))
        {
            descend(child, children, result);
        }
    }
}
