/*
 * Marks one text view of a group view holder as selected, picked by mode; modes 0 and 4 both use
 * the title, and unlisted modes use the label like mode 3.
 */
package app.ui;

public final class TabSelectTask implements Runnable {
    public final GroupViewHolder holder;
    public final int mode;
    public TabSelectTask(GroupViewHolder holder, int mode) {
        this.holder = holder;
        this.mode = mode;
    }
    public void run() {
        switch (this.mode) {
            // Selection is only ever set to true here, never cleared.
            case 0:
                this.holder.titleText.setSelected(true);
                break;
            case 1:
                this.holder.subtitleText.setSelected(true);
                break;
            case 2:
                this.holder.nameText.setSelected(true);
                break;
            case 3:
                this.holder.labelText.setSelected(true);
                break;
            case 4:
                this.holder.titleText.setSelected(true);
                break;
            default:
                this.holder.labelText.setSelected(true);
                break;
        }
    }
}
