package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusOnAttachListener implements androidx.recyclerview.widget.g1_2 {
   public final RecyclerView recyclerView;
   public final int targetPosition;
   public final UiTask action;
   /**
    * This array is expected to hold the registered listener in slot 0. That listener is removed
    * once the target row gets focus.
    */
   public final androidx.recyclerview.widget.g1_2[] listeners;

   public FocusOnAttachListener(RecyclerView recyclerView, int targetPosition, androidx.recyclerview.widget.g1_2[] listeners, UiTask action) {
      this.recyclerView = recyclerView;
      this.targetPosition = targetPosition;
      this.listeners = listeners;
      this.action = action;
   }

   @Override
   public final void a(View view) {
   }

   // Focuses the target row once it is attached, then unregisters itself.
   @Override
   public final void b(View view) {
      RecyclerView.ViewHolder vh = this.recyclerView.findContainingViewHolder(view);
      // getAdapterPosition can be -1 while the adapter is changing, so such rows never match a
      // non-negative target.
      if (vh != null && vh.getAdapterPosition() == this.targetPosition) {
         view.requestFocus();
         this.recyclerView.removeOnChildAttachStateChangeListener(this.listeners[0]);
         // Runs after unregistering, so a later attach of the same row does not repeat it.
         this.action.run();
      }

   }
}
