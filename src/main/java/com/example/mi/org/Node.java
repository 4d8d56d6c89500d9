/*
 * Tree node whose parent and children links are set by TreeHelper. Level, root, leaf and
 * visibility are all computed from those links rather than stored.
 */
package com.example.mi.org;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构树的一个节点。
 */
public class Node
{
    private int id;
    /** 父节点 id，根节点的 pId 对不上任何节点 */
    private int pId;
    private String name;
    /** 是否展开 */
    private boolean isExpand = false;
    private Node parent;
    /**
     * Never null, because setChildren replaces null with an empty list, so isLeaf never sees null.
     */
    private List<Node> children = new ArrayList<Node>();

    public Node()
    {
    }

    public Node(int id, int pId, String name)
    {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public int getpId()
    {
        return pId;
    }

    public String getName()
    {
        return name;
    }

    public boolean isExpand()
    {
        return isExpand;
    }

    public void setExpand(boolean isExpand)
    {
        this.isExpand = isExpand;
    }

    public List<Node> getChildren()
    {
        return children;
    }

    public void setChildren(List<Node> children)
    {
        this.children = children == null ? new ArrayList<Node>() : children;
    }

    public Node getParent()
    {
        return parent;
    }

    public void setParent(Node parent)
    {
        this.parent = parent;
    }

    /** 没有父节点即为根 */
    public boolean isRoot()
    {
        // Based on the parent link, not on pId. A node whose pId matched no node, or whose link
        // TreeHelper refused, counts as a root.
        return parent == null;
    }

    /** 父节点是否展开 */
    public boolean isParentExpand()
    {
        return parent != null && parent.isExpand();
    }

    /** 没有子节点即为叶子 */
    public boolean isLeaf()
    {
        return children.size() == 0;
    }

    /** 层级：根为 0，每深一层加 1 */
    public int getLevel()
    {
        // Walks up one parent per call, so a root gives 0, its child 1 and a grandchild 2.
        // TreeHelper refuses links that would form a cycle, so the walk always ends.
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
