/*
 * Waits for the RecyclerView row at a given adapter position to be attached, then focuses it,
 * unregisters the listener and runs a follow-up action.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusOnAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
   public final RecyclerView recyclerView;
   public final int targetPosition;
   public final UiTask action;
   public final RecyclerView.OnChildAttachStateChangeListener[] listeners;

   public FocusOnAttachListener(RecyclerView recyclerView, int targetPosition, RecyclerView.OnChildAttachStateChangeListener[] listeners, UiTask action) {
      this.recyclerView = recyclerView;
      this.targetPosition = targetPosition;
      this.listeners = listeners;
      this.action = action;
   }

   @Override
   public final void onChildViewDetachedFromWindow(View view) {
   }

   // Focuses the target row once it is attached, then unregisters itself.
   @Override
   public final void onChildViewAttachedToWindow(View view) {
      RecyclerView.ViewHolder vh = this.recyclerView.findContainingViewHolder(view);
      // A row with no holder or at another position is ignored until the target arrives. This
      // includes pending rows reported as RecyclerView.NO_POSITION.
      if (vh != null && vh.getAdapterPosition() == this.targetPosition) {
         view.requestFocus();
         // Removal uses listeners[0], not this, so that slot must hold the registered listener or
         // the callback will keep firing.
         this.recyclerView.removeOnChildAttachStateChangeListener(this.listeners[0]);
         this.action.run();
      }

   }
}
