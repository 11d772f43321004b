package app.ui;

/** Host of the EPG group auto-assignment screen; navigation goes back through it. */
public interface EpgAssignmentHost extends EpgHostActivity {
}
