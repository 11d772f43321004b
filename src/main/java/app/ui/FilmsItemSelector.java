/*
 * Turns a selected index into an item from the owner's list adapter and passes it to
 * FilmsActivity.onItemSelected through the selection handler's callback.
 */
package app.ui;

import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsItemSelector implements IndexCallback, ItemSelectionCallback {
   public final ListItemState owner;

   public FilmsItemSelector(ListItemState owner) {
      this.owner = owner;
   }

   public FilmsItemSelector(ListItemState owner, GroupData groupData) {
      this.owner = owner;
   }

   @Override
   public void onIndexSelected(int index) {
      ListItemState owner = this.owner;
      Object item = owner.listAdapter.getItem(index);
      // An index with no item is ignored.
      if (item != null) {
         ActivityCallback callback = owner.selectionHandler.callback;
         ((FilmsActivity)callback.activity).onItemSelected(item);
      }
   }
}
