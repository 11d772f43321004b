/*
 * Callback contract with three no-argument hooks: reset, hide and show.
 */
package app.ui;

public interface StateListener {
    void onReset();
    void onHide ();
    void onShow ();
}
