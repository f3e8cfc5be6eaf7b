/*
 * Keeps a flat list of visible tree rows for a RecyclerView, each row wrapping a source TreeNode
 * with its parent row and depth. It keeps that list, the rows' child lists and the source tree in
 * step while nodes are expanded, collapsed, moved, inserted, updated or removed. Expanding splices
 * a node's subtree rows in right after it and collapsing takes them out, each with a matching
 * range notification. Row lookups by node scan from the top and compare with areEqual. A new list
 * starts with one depth-0 row for the root; setRootSource rebuilds it and, when expandAll is set,
 * opens every row.
 */
package com.bytedance.ies.jsoneditor.internal.treeview;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public abstract class NodeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set while the adapter is attached to a RecyclerView and cleared on detach.
     */
    private RecyclerView recyclerView;
    /**
     * Read only by setRootSource; setting it does not change rows already shown.
     */
    private boolean expandAll;
    /**
     * Visible rows in display order; an index here is the adapter position.
     */
    private List<TreeNode2<T>> nodes;
    private TreeNode<T> rootSource;

    public NodeAdapter(TreeNode<T> treeNode) {
        Intrinsics.checkNotNullParameter(treeNode, "nodeSource");
        this.nodes = CollectionsKt.mutableListOf(new TreeNode2<>(null, treeNode, 0));
        this.rootSource = treeNode;
    }

    /**
     * Does nothing for a row with no child list or one already in the requested state. The subtree
     * is read while the node is marked expanded, and then the node takes the requested state.
     * Expanding inserts those rows at position + 1; collapsing removes them and reports the same
     * range starting at position + 1.
     */
    public final void setExpanded(int position, boolean expanded) {
        TreeNode2<T> treeNode2 = this.nodes.get(position);
        if (treeNode2.getChildren() == null) {
            return;
        }
        if (treeNode2.isExpanded() != expanded) {
            treeNode2.setExpanded(true);
            // Rows below this node; the first entry is the node itself.
            List<TreeNode2<T>> subtree = treeNode2.getSubtree();
            // The node's own row is already in the list, so it is dropped before splicing.
            subtree.remove(0);
            treeNode2.setExpanded(expanded);
            if (expanded) {
                this.nodes.addAll(position + 1, subtree);
                notifyItemRangeInserted(position + 1, subtree.size());
                return;
            }
            // removeAll drops the rows by equality rather than by index range.
            this.nodes.removeAll(subtree);
            notifyItemRangeRemoved(position + 1, subtree.size());
        }
    }

    /**
     * Collapses the row first so its descendants leave the list, then removes the row itself.
     * Throws IllegalArgumentException when no visible row holds the node.
     */
    public void removeNode(TreeNode<T> treeNode) {
        Intrinsics.checkNotNullParameter(treeNode, "node");
        Iterator<TreeNode2<T>> it = this.nodes.iterator();
        int position = 0;
        while (true) {
            if (!it.hasNext()) {
                position = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getNode(), treeNode)) {
                break;
            } else {
                position++;
            }
        }
        if (position != -1) {
            setExpanded(position, false);
            this.nodes.remove(position);
            notifyItemRemoved(position);
            return;
        }
        throw new IllegalArgumentException("node not in source node tree");
    }

    public final boolean isExpanded(int position) {
        return this.nodes.get(position).isExpanded();
    }

    /**
     * Returns true with no change when from equals to. Returns false when either row is the root
     * or when climbing from the target reaches the root without meeting the moved row's parent.
     */
    public boolean moveNode(int from, int to) {
        if (from == to) {
            return true;
        }
        TreeNode2<T> treeNode2 = this.nodes.get(from);
        TreeNode2<T> target = this.nodes.get(to);
        if (treeNode2.getParent() == null || target.getParent() == null) {
            return false;
        }
        // Climb from the target until it is a sibling of the moved node.
        while (!Intrinsics.areEqual(treeNode2.getParent(), target.getParent())) {
            if (target.getParent() != null) {
                target = target.getParent();
            } else {
                return false;
            }
        }
        // The row list uses the original index `to`, while the sibling lists below put the node
        // right after the climbed-up target when moving down and right before it when moving up,
        // as the rows show it.
        this.nodes.remove(from);
        this.nodes.add(to, treeNode2);
        // Example: siblings A, B and C sit at rows 1 to 3, and A moves from 1 to 3. The rows
        // become B, C, A. In the child list A is removed, C is found at index 1, and adding 1
        // gives 2, so A ends last, matching the rows.
        List<TreeNode2<T>> children = treeNode2.getParent().getChildren();
        if (children != null) {
            int indexOf = children.indexOf(treeNode2);
            children.remove(indexOf);
            int indexOf2 = children.indexOf(target) + (from < to ? 1 : 0);
            children.add(indexOf2, treeNode2);
        }
        // The same reorder is applied to the source tree so that it matches the rows.
        List<TreeNode<T>> sourceChildren = treeNode2.getParent().getNode().getChildren();
        if (sourceChildren == null) {
            return true;
        }
        int indexOf3 = sourceChildren.indexOf(treeNode2.getNode());
        sourceChildren.remove(indexOf3);
        int indexOf4 = sourceChildren.indexOf(target.getNode()) + (from < to ? 1 : 0);
        sourceChildren.add(indexOf4, treeNode2.getNode());
        return true;
    }

    public final TreeNode<T> getNodeAt(int position) {
        return this.nodes.get(position).getNode();
    }

    /**
     * Replaces the whole row list, so expansion state from the old rows is not kept.
     */
    protected final void setRootSource(TreeNode<T> treeNode) {
        Intrinsics.checkNotNullParameter(treeNode, "value");
        this.rootSource = treeNode;
        this.nodes = CollectionsKt.mutableListOf(new TreeNode2<>(null, this.rootSource, 0));
        if (this.expandAll) {
            // The list grows while expanding, so its size is read on every pass.
            for (int position = 0; position < this.nodes.size(); position++) {
                setExpanded(position, true);
            }
        }
        notifyDataSetChanged();
    }

    public final void setExpandAll(boolean expandAll) {
        this.expandAll = expandAll;
    }

    public final int getDepth(int position) {
        return this.nodes.get(position).getDepth();
    }

    /**
     * Returns the adapter position of the first row whose node equals the argument, or -1 when no
     * visible row holds it.
     */
    public final int indexOfNode(TreeNode<T> treeNode) {
        Intrinsics.checkNotNullParameter(treeNode, "node");
        int position = 0;
        for (TreeNode2<T> treeNode2 : this.nodes) {
            if (Intrinsics.areEqual(treeNode2.getNode(), treeNode)) {
                return position;
            }
            position++;
        }
        return -1;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    protected final TreeNode<T> getRootSource() {
        return this.rootSource;
    }

    /**
     * Throws when the node already has a row or has no parent. Otherwise the node is added to its
     * source parent's children unless already there, then wrapped one level deeper than the parent
     * row.
     */
    public final void insertNode(TreeNode<T> treeNode) {
        Intrinsics.checkNotNullParameter(treeNode, "node");
        Iterator<TreeNode2<T>> it = this.nodes.iterator();
        int position = 0;
        while (true) {
            if (!it.hasNext()) {
                position = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getNode(), treeNode)) {
                break;
            } else {
                position++;
            }
        }
        if (position != -1) {
            throw new IllegalArgumentException("node already in source node tree");
        } else if (treeNode.getParent() == null) {
            throw new IllegalArgumentException("no parent, don't know where to insert");
        } else {
            List<TreeNode<T>> sourceChildren = treeNode.getParent().getChildren();
            if (sourceChildren == null) {
                Intrinsics.throwNpe();
            }
            if (!sourceChildren.contains(treeNode)) {
                sourceChildren.add(treeNode);
            }
            Iterator<TreeNode2<T>> it2 = this.nodes.iterator();
            int parentPosition = 0;
            while (true) {
                if (!it2.hasNext()) {
                    parentPosition = -1;
                    break;
                } else if (Intrinsics.areEqual(it2.next().getNode(), treeNode.getParent())) {
                    break;
                } else {
                    parentPosition++;
                }
            }
            TreeNode2<T> parent = this.nodes.get(parentPosition);
            TreeNode2<T> inserted = new TreeNode2<>(parent, treeNode, parent.getDepth() + 1);
            if (parent.isExpanded()) {
                // Computed before the new row joins the parent's children, so it lands just after
                // the parent's last visible descendant. For example, a parent at row 3 whose
                // subtree has 4 entries (itself plus 3 rows) puts the new row at 7.
                position = parentPosition + parent.getSubtree().size();
                this.nodes.add(position, inserted);
            }
            List<TreeNode2<T>> children = parent.getChildren();
            if (children == null) {
                Intrinsics.throwNpe();
            }
            children.add(inserted);
            // A collapsed parent only gains the child entry; no row is added or announced.
            if (parent.isExpanded()) {
                notifyItemInserted(position);
            }
        }
    }

    /**
     * Collapses the node's row, so its shown descendants are removed first, then swaps in a fresh
     * row with the same parent and depth. The parent's child-list entry is replaced in place,
     * which keeps the sibling order.
     */
    public final void updateNode(TreeNode<T> treeNode) {
        Intrinsics.checkNotNullParameter(treeNode, "node");
        Iterator<TreeNode2<T>> it = this.nodes.iterator();
        int position = 0;
        while (true) {
            if (!it.hasNext()) {
                position = -1;
                break;
            } else if (Intrinsics.areEqual(it.next().getNode(), treeNode)) {
                break;
            } else {
                position++;
            }
        }
        Intrinsics.checkNotNullParameter(treeNode, "data");
        setExpanded(position, false);
        TreeNode2<T> current = this.nodes.get(position);
        TreeNode2<T> replacement = new TreeNode2<>(current.getParent(), treeNode, current.getDepth());
        if (current.getParent() != null) {
            List<TreeNode2<T>> children = current.getParent().getChildren();
            if (children == null) {
                Intrinsics.throwNpe();
            }
            children.set(current.getParent().getChildren().indexOf(current), replacement);
        }
        // Only this position is rebound; rows around it keep their indices.
        this.nodes.set(position, replacement);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return this.nodes.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.recyclerView = null;
    }
}
