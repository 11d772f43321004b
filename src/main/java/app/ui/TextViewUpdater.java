/*
 * Applies a string to one TextView when run, with the kind choosing between a plain setText and a
 * show-or-hide variant. The two constructors take the same three values in different orders and
 * build identical instances.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

/**
 * Sets text on a TextView from another thread.
 * kind 0 and the default only set the text; 1..5 hide the view when the text is empty,
 * and 2 shows at most the first three comma-separated entries.
 */
public final class TextViewUpdater implements Runnable {

    public final int kind;
    public final TextView view;

    public final String text;

    public TextViewUpdater(TextView v, String text, int kind) {
        this.kind = kind;
        this.view = v;
        this.text = text;
    }

    public TextViewUpdater(String text, TextView textView, int kind) {
        this.kind = kind;
        this.text = text;
        this.view = textView;
    }

    @Override
    public final void run() {
        String text = this.text;
        TextView view = this.view;
        switch (this.kind) {
            case 0:
                // Plain kinds set the text as given, including null, and leave visibility
                // untouched.
                view.setText(text);
                return;
            case 1: {
                // Null and the empty string both hide the view with GONE, which also frees its
                // layout space; any earlier text stays on the view.
                boolean hasDetail = text != null && !text.isEmpty();
                if (hasDetail) {
                    // VISIBLE is set every time, so a view hidden by an earlier empty value comes
                    // back.
                    view.setText(text);
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    return;
                }
            }
            case 2: {
                boolean hasKeywords = text != null && !text.isEmpty();
                if (hasKeywords) {
                    // For example, "drama, crime ,thriller,war" becomes "drama, crime, thriller":
                    // at most three parts, each trimmed, joined by a comma and a space. Text made
                    // only of commas splits into no parts, so the view is shown empty.
                    String[] split = text.split(",");
                    StringBuilder keywordsBuilder = new StringBuilder();
                    for (int i = 0; i < Math.min(3, split.length); i++) {
                        if (i > 0) {
                            keywordsBuilder.append(", ");
                        }
                        keywordsBuilder.append(split[i].trim());
                    }
                    view.setText(keywordsBuilder.toString());
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    return;
                }
            }
            case 3: {
                // Kinds 3, 4 and 5 repeat kind 1 exactly.
                boolean hasCast = text != null && !text.isEmpty();
                if (hasCast) {
                    view.setText(text);
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    return;
                }
            }
            case 4: {
                boolean hasDirector = text != null && !text.isEmpty();
                if (hasDirector) {
                    view.setText(text);
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    return;
                }
            }
            case 5: {
                boolean hasRating = text != null && !text.isEmpty();
                if (hasRating) {
                    view.setText(text);
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    return;
                }
            }
            // Kinds other than 1 to 5 behave like kind 0.
            default:
                view.setText(text);
                return;
        }
    }
}
