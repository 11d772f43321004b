package app.ui;

/** An activity that hosts the EPG assignment editor (the editor hands its results back to it). */
public interface ActivityHost {
}
