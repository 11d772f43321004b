/*
 * Pairs a text with a progress value; mode 1 clamps progress to 0..100 (-5 gives 0, 150 gives
 * 100), and other modes keep it unchanged.
 */
package app.ui;

public final class ProgressValue {
    public final String text;
    public final int    progress;

    public ProgressValue(String txt, int prog, int mode) {
        switch(mode){
            case 1:
                text=txt;
                progress = (prog < 0) ? 0 : Math.min(prog, 100);
                break;
            default:
                text     = txt;
                progress = prog;
        }
    }
}
