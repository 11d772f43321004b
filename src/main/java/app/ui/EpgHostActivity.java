package app.ui;

/** An activity that hosts the EPG assignment screens (list, editor, group auto-assignment). */
public interface EpgHostActivity {
}
