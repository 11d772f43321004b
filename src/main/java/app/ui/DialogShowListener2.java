/*
 * One show listener serves several dialogs. In onShow, kind picks the switch branch, and the
 * untyped fields target, arg1 and arg2 are cast to whatever that branch expects. When the dialog
 * appears, the branch sizes its window, attaches click listeners to buttons or list rows, and
 * moves focus. Each branch casts without checking, so callers must pair each kind with objects of
 * the matching types, or a ClassCastException follows. Kinds 4 and 5 have their own constructors;
 * every other kind comes through the general one.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;

import app.customgroup.ButtonFocusRunnable;
import app.dialog.AppDialog;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

import java.util.ArrayList;
import java.util.List;

public final class DialogShowListener2
implements DialogInterface.OnShowListener {
    /**
     * Third argument, whose type depends on kind: for example a Button for kinds 0 and 2, a
     * ContentMoreInfoHolder for kind 1 and a RecyclerView for kind 6.
     */
    public final Object arg2;
    /**
     * Main object a branch acts on: an activity, fragment, dialog, view or RecyclerView, according
     * to kind.
     */
    public final Object target;
    public final Object arg1;
    public final int kind;

    /**
     * Kind 4 does not store the fragment argument; it keeps only the list, the option array and
     * the current value, which it needs to scroll to the selected entry.
     */
    public DialogShowListener2(PreferencesFragment preferencesFragment, RecyclerView recyclerView, String[] stringArray, String string) {
        this.kind = 4;
        this.target = recyclerView;
        this.arg1 = stringArray;
        this.arg2 = string;
    }

    /**
     * The first button goes to arg2 and the second to arg1. Kind 5 reads them back in that same
     * order when it builds the ButtonFocusRunnable.
     */
    public DialogShowListener2(View view, Button button, Button button2) {
        this.kind = 5;
        this.target = view;
        this.arg2 = button;
        this.arg1 = button2;
    }

    /**
     * The declared parameter type only carries the value; each branch casts target to the class it
     * needs.
     */
    public DialogShowListener2(View.OnCreateContextMenuListener listener, Object object, Object object2, int n) {
        this.kind = n;
        this.target = listener;
        this.arg1 = object;
        this.arg2 = object2;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object object = this.arg2;
        Object object2 = this.arg1;
        Object object3 = this.target;
        switch (this.kind) {
            case 0: {
                int n2 = ContentMoreInfoActivity.DEFAULT_MODE;
                ContentMoreInfoActivity contentMoreInfoActivity = (ContentMoreInfoActivity)object3;
                contentMoreInfoActivity.getClass();
                Dialog dialog = (Dialog)object2;
                if (dialog.getWindow() != null) {
                    // The dialog is 78% of the screen width, truncated to an int, with height -2
                    // (WRAP_CONTENT). For example, a 1920-pixel-wide screen gives 1920 * 0.78 =
                    // 1497.6, so 1497 pixels.
                    int n3 = (int)((float)contentMoreInfoActivity.getResources().getDisplayMetrics().widthPixels * 0.78f);
                    dialog.getWindow().setLayout(n3, -2);
                }
                Button button = (Button)object;
                // Focus goes to the button only when one was supplied.
                if (button == null) break;
                button.requestFocus();
                break;
            }
            case 1: {
                int n4 = ContentMoreInfoActivity.DEFAULT_MODE;
                AppDialog appDialog = (AppDialog)object3;
                // When the dialog has no list view, no focus or click handling is attached.
                ListView alertController$RecycleListView = appDialog.controller.listView;
                if (alertController$RecycleListView == null) break;
                // The list and its rows are made focusable, so focus can land on them. After that,
                // the row click listener is attached and the list takes focus.
                alertController$RecycleListView.setItemsCanFocus(true);
                alertController$RecycleListView.setFocusable(true);
                alertController$RecycleListView.setFocusableInTouchMode(true);
                ContentMoreInfoHolder contentMoreInfoHolder = (ContentMoreInfoHolder)object;
                List list = (List)object2;
                alertController$RecycleListView.setOnItemClickListener(new ContentItemClickListener(list, contentMoreInfoHolder, appDialog));
                alertController$RecycleListView.requestFocus();
                break;
            }
            case 2: {
                MyWaveFragment myWaveFragment = (MyWaveFragment)object3;
                myWaveFragment.getClass();
                Dialog dialog = (Dialog)object2;
                Window window = dialog.getWindow();
                if (window != null) {
                    // Uses the same sizing as kind 0: 78% of the screen width, with wrapped
                    // height.
                    window.setLayout((int)((float)myWaveFragment.getResources().getDisplayMetrics().widthPixels * 0.78f), -2);
                }
                ((Button)object).requestFocus();
                break;
            }
            case 3: {
                PlaylistSettingsFragment playlistSettingsFragment = (PlaylistSettingsFragment)object3;
                playlistSettingsFragment.getClass();
                AppDialog appDialog = (AppDialog)dialogInterface;
                // -1 is the positive button. Its listener is attached here, while the dialog is
                // showing, and the step is skipped if the button is absent.
                View button = appDialog.getButton(-1);
                if (button == null) break;
                EditText editText = (EditText)object2;
                Context context = (Context)object;
                button.setOnClickListener(new ClickDispatcher2(7, playlistSettingsFragment, editText, context, appDialog));
                break;
            }
            case 4: {
                String[] stringArray = (String[])object2;
                // Scrolls the list to the position of the current value within the option array.
                int n5 = PreferencesFragment.indexOfIgnoreCase((String)object, stringArray);
                PreferencesFragment.scrollToPositionWhenReady((RecyclerView)object3, n5);
                break;
            }
            case 5: {
                int n6 = PremiumTrialPresentationActivity.INITIAL_PAGE;
                View view = (View)object3;
                // The content view is made focusable. Focusing between the two buttons is posted,
                // so it runs after onShow returns rather than during it.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                Button button2 = (Button)object;
                Button button3 = (Button)object2;
                view.post(new ButtonFocusRunnable(button2, button3, 0));
                break;
            }
            case 6: {
                MyWaveSettingsFragment myWaveSettingsFragment = (MyWaveSettingsFragment)object3;
                myWaveSettingsFragment.getClass();
                View button = ((AppDialog)dialogInterface).getButton(-1);
                if (button != null) {
                    ArrayList arrayList = (ArrayList)object2;
                    // The positive-button handler receives the fragment, the ArrayList and the
                    // dialog itself.
                    button.setOnClickListener(new ClickHandler(myWaveSettingsFragment, arrayList, dialogInterface, 17));
                }
                RecyclerView recyclerView = (RecyclerView)object;
                if (recyclerView == null) break;
                // The focus request is posted to the RecyclerView, so it runs after onShow has
                // returned.
                recyclerView.post(new FocusRequestTask2(recyclerView, 14));
                break;
            }
            default: {
                AlertDialog alertDialog = (AlertDialog)object3;
                RecyclerView recyclerView = (RecyclerView)object2;
                PlayerListAdapter playerListAdapter = (PlayerListAdapter)object;
                try {
                    if (alertDialog.getWindow() != null) {
                        // Sets full width (-1, MATCH_PARENT) and wrapped height, and gives the
                        // window a transparent background.
                        alertDialog.getWindow().setLayout(-1, -2);
                        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    // 262144 is FOCUS_AFTER_DESCENDANTS, so the list offers focus to its rows
                    // before taking it itself. The adapter step is posted to run after this
                    // callback.
                    recyclerView.setDescendantFocusability(262144);
                    recyclerView.setFocusable(true);
                    recyclerView.setFocusableInTouchMode(true);
                    recyclerView.post(new DispatchRunnable2(playerListAdapter, recyclerView, 25));
                    break;
                }
                catch (Exception exception) {
                    break;
                }
            }
        }
    }
}
