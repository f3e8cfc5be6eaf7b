package com.bytedance.ies.jsoneditor.internal.treeview

/**
 * A row wrapper of a source node: its depth, its expansion state and the wrappers of its children.
 * The child wrappers are built once from the source children; NodeAdapter keeps both lists in step
 * when it inserts, moves or replaces rows.
 */
class TreeNode2<T>(val parent: TreeNode2<T>?, val node: TreeNode<T>, val depth: Int) {
    var isExpanded = false

    private val childRows: MutableList<TreeNode2<T>>? =
        node.children?.map { TreeNode2(this, it, depth + 1) }?.toMutableList()

    /**
     * Null for a leaf. Wrappers of nodes that were detached from this node (parent cleared) are
     * dropped, so a removed node does not come back on the next expand.
     */
    val children: MutableList<TreeNode2<T>>?
        get() {
            childRows?.removeAll { it.node.parent !== node }
            return childRows
        }

    /**
     * This row first, then the rows of its visible descendants in display order.
     */
    val subtree: MutableList<TreeNode2<T>>
        get() {
            val rows = mutableListOf(this)
            if (isExpanded) {
                children?.forEach { rows.addAll(it.subtree) }
            }
            return rows
        }
}
