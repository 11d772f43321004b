package v9;

/** Base of the app's list items (app.ui.ListItemBase); it keeps no state of its own. */
public class a_2 {
    public a_2() {
    }
}
