/*
 * Record with no accessors. TreeHelper reads its private fields by reflection with getInt and a
 * String cast, so the field types must stay int, int and String.
 */
package com.example.mi.org;

/**
 * 组织架构的一条部门数据：TreeHelper 通过注解找到 id、父 id 和名称。
 */
public class FileBean
{
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pid;
    @TreeNodeLabel
    private String label;

    public FileBean(int id, int pid, String label)
    {
        this.id = id;
        this.pid = pid;
        this.label = label;
    }
}
