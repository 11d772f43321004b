package components;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the integrated menu's list adapters (films screen); the screen only reads how many
 * entries the menu has.
 */
public abstract class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
