/*
 * Represents a node in a tree of worksheet categories, each node with an id, a name and a child
 * list. It finds the chain of nodes from this node down to a given id by depth-first recursion.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonField;
import app.json.JsonBean;

public class WorkSheetCategory implements JsonBean{

    @SerializedName("children")
    @JsonField("children")
    private List<WorkSheetCategory> children;
    @SerializedName("id")
    @JsonField("id")
    private long id;
    @SerializedName("name")
    @JsonField("name")
    private String name;

    /**
     * 查找从当前节点到指定 id 节点的路径，找不到时返回空列表
     */
    public List<WorkSheetCategory> findPath(long searchId) {
        // Each call builds its own list. A matching node stops the search without looking at its
        // children, and the first child whose subtree matches wins. With root 1 having children 2
        // (which has child 3) and 4, findPath(3) returns [1, 2, 3].
        List<WorkSheetCategory> path = new ArrayList<>();
        if (id == searchId) {
            path.add(this);
        } else {
            if (children != null && children.size() > 0) {
                for (WorkSheetCategory child : children) {
                    List<WorkSheetCategory> chilPath = child.findPath(searchId);
                    if (chilPath.size() > 0) {
                        path.add(this);
                        path.addAll(chilPath);
                        break;
                    }
                }
            }
        }
        return path;
    }

    public List<WorkSheetCategory> getChildren() {
        return children;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setChildren(List<WorkSheetCategory> children) {
        this.children = children;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
