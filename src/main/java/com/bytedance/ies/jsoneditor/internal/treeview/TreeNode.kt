package com.bytedance.ies.jsoneditor.internal.treeview

/**
 * A node of the source tree that NodeAdapter shows. A leaf has null children; a container has a
 * (possibly empty) mutable list.
 */
open class TreeNode<T>(open var parent: TreeNode<T>?, open var value: T) {
    open var children: MutableList<TreeNode<T>>? = null
}
