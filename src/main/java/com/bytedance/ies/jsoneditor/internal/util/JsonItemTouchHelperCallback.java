/*
 * Lets rows of a JSON tree be dragged up and down but never swiped, and keeps every drop inside
 * the dragged node's own parent. For each candidate drop, canDropOver looks up both rows' nodes
 * through the shared adapter and compares their parents. onMove asks the adapter to move the node
 * and tells the RecyclerView about the move only when the adapter accepts it. clearView resets
 * each holder's drag look once the gesture ends.
 */
package com.bytedance.ies.jsoneditor.internal.util;

import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ies.jsoneditor.JsonAdapter;
import com.bytedance.ies.jsoneditor.internal.dragging.DragStateResettable;
import com.bytedance.ies.jsoneditor.internal.viewholder.JsonExpandableViewHolder;
import com.bytedance.ies.jsoneditor.internal.viewholder.JsonViewHolder;

import java.util.Objects;

public final class JsonItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Shared with the RecyclerView that displays the rows, so adapter positions taken from holders
     * index the same nodes that getNodeAt returns.
     */
    private final JsonAdapter adapter;

    public JsonItemTouchHelperCallback(JsonAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        if (!(current instanceof JsonViewHolder)) {
            return false;
        }
        if (!(target instanceof JsonViewHolder)) {
            return false;
        }
        int currentPosition = current.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        // Objects.equals also treats two null parents as the same level.
        boolean sameLevel = Objects.equals(adapter.getNodeAt(targetPosition).getParent(), adapter.getNodeAt(currentPosition).getParent());

        // Moving down onto a fixed node or into another parent: the dragged node must not be
        // the last child of its parent, and the row after the target must share its parent.
        if ((target instanceof JsonExpandableViewHolder && ((JsonExpandableViewHolder) target).getJsonNode().isFixed())
                || !sameLevel) {
            // Only downward moves get these extra checks; an upward move onto a fixed node or
            // across parents falls through to return sameLevel.
            if (currentPosition < targetPosition) {
                int currentNodeIndexInParent =
                        ((JsonViewHolder) current).getJsonNode()
                                .getParent().getChildren()
                                .indexOf(((JsonViewHolder) current).getJsonNode());
                // For a parent with 3 children, a node at index 2 (size 3 - 1) is refused here.
                if (currentNodeIndexInParent == ((JsonViewHolder) current).getJsonNode()
                        .getParent().getChildren().size() - 1) {
                    return false;
                }


                // Looks at the row just below the target: with the target at position 7, row 8
                // must share the dragged node's parent, and a target that is the last row is
                // always accepted.
                int nextIndex = targetPosition + 1;
                if (nextIndex < adapter.getItemCount()) {
                    return Objects.equals(adapter.getNodeAt(nextIndex).getParent(), adapter.getNodeAt(currentPosition).getParent());
                }
                return true;
            }
        }
        return sameLevel;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Drags must be started explicitly through ItemTouchHelper.startDrag, for example via
        // JsonRecyclerView.getItemTouchHelper.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        int swipeFlags = 0;
        // A fixed expandable node gets drag flags 0, so it can't be picked up at all, while every
        // other row may move up or down; swipe flags stay 0 for all rows.
        if (viewHolder instanceof JsonExpandableViewHolder) {
            JsonExpandableViewHolder holder = (JsonExpandableViewHolder) viewHolder;
            if (holder.getJsonNode().isFixed()) {
                dragFlags = 0;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewholder, RecyclerView.ViewHolder target) {
        final int fromPosition = viewholder.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();
        Log.d("jsonAdapter", "fromPosition " + fromPosition + " toPosition " + toPosition);
        if (fromPosition == toPosition) {
            return true;
        } else {
            // notifyItemMoved is issued only when moveNode reports success, so the rows on screen
            // stay in step with the adapter's data.
            if (adapter.moveNode(fromPosition, toPosition)) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
            return true;
        }
    }

    /**
     * Swipe flags are always 0, so there is nothing to handle here.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewholder, int position) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag or its settling animation ends; only holders that implement
        // DragStateResettable are reset.
        if (viewHolder instanceof DragStateResettable) {
            ((DragStateResettable) viewHolder).clearDrag();
        }
    }


}
