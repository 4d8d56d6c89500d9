/*
 * Turns annotated records into linked Node objects and a display order. convetData2Node reads the
 * fields by reflection and links each node to the first node whose id equals its pId.
 * getSortedNodes then lists each tree depth first from its roots, and filterVisibleNode trims a
 * list to the nodes the expansion state shows.
 */
package com.example.mi.org;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把带 TreeNodeId / TreeNodePid / TreeNodeLabel 注解的数据转成 Node 树。
 */
public class TreeHelper
{
    /**
     * 按数据建树，从各个根节点起深度优先排列，层级小于 defaultExpandLevel 的节点展开。
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException
    {
        List<Node> result = new ArrayList<Node>();
        List<Node> nodes = convetData2Node(datas);
        for (Node node : nodes)
        {
            // Roots are nodes with no parent link, so each linked node appears exactly once, under
            // its parent.
            if (node.isRoot())
                addNode(result, node, defaultExpandLevel, 1);
        }
        return result;
    }

    /**
     * 只留下可见的节点：根节点和父节点已展开的节点。
     */
    public static List<Node> filterVisibleNode(List<Node> nodes)
    {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes)
        {
            // Checks only the direct parent's flag, not the whole chain of ancestors.
            if (node.isRoot() || node.isParentExpand())
                result.add(node);
        }
        return result;
    }

    /**
     * 通过注解读出每条数据的 id、pid 和名称，再按 pid == id 连成父子关系。
     */
    private static <T> List<Node> convetData2Node(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException
    {
        List<Node> nodes = new ArrayList<Node>();
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        for (T t : datas)
        {
            // The defaults -1 and null remain when a record lacks the matching annotation.
            int id = -1;
            int pId = -1;
            String label = null;
            for (Field f : t.getClass().getDeclaredFields())
            {
                if (f.getAnnotation(TreeNodeId.class) != null)
                {
                    f.setAccessible(true);
                    id = f.getInt(t);
                }
                if (f.getAnnotation(TreeNodePid.class) != null)
                {
                    f.setAccessible(true);
                    pId = f.getInt(t);
                }
                if (f.getAnnotation(TreeNodeLabel.class) != null)
                {
                    f.setAccessible(true);
                    label = (String) f.get(t);
                }
            }
            Node node = new Node(id, pId, label);
            nodes.add(node);
            // With duplicate ids, the first record becomes the parent target. Later records with
            // that id are still nodes, but nothing links under them.
            if (!byId.containsKey(id))
                byId.put(id, node);
        }
        // 子节点按数据中的顺序挂到父节点下
        for (Node node : nodes)
        {
            Node parent = byId.get(node.getpId());
            // Self-parents and links that would close a cycle are skipped, which leaves that node
            // a root.
            if (parent != null && parent != node && !isAncestor(node, parent))
            {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    /** node 是否已是 other 的祖先（避免数据成环） */
    private static boolean isAncestor(Node node, Node other)
    {
        for (Node p = other; p != null; p = p.getParent())
        {
            if (p == node)
                return true;
        }
        return false;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel)
    {
        result.add(node);
        // currentLevel starts at 1 for roots, so a defaultExpandLevel of 0 expands nothing and 1
        // expands only roots. A value of 2 expands roots and their children.
        if (defaultExpandLevel >= currentLevel)
            node.setExpand(true);
        for (Node child : node.getChildren())
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
    }
}
