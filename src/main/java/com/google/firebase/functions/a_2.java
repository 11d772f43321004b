package com.google.firebase.functions;

import android.util.Log;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Task listeners shared by the cloud-sync and QR-pairing screens; the kind picks the
 * behaviour. Success kinds log the outcome, failure kinds log the error, kind 20 passes a
 * result on unchanged.
 */
public final class a_2 implements OnSuccessListener<Object>, OnFailureListener, SuccessContinuation<Object, Object>,
        io.reactivex.rxjava3.functions.BiFunction<Object, Object, Object>, io.reactivex.rxjava3.functions.Consumer<Throwable> {
    public final int a;

    public a_2(int kind) {
        this.a = kind;
    }

    @Override
    public void onSuccess(Object result) {
        switch (this.a) {
            case 9:
                Log.d("QRConnectionFragment", "QR session removed");
                return;
            case 26:
            case 28:
                Log.d("ConnectionMenuSlideFragment", "QR entry removed");
                return;
            default:
                return;
        }
    }

    @Override
    public void onFailure(Exception e) {
        switch (this.a) {
            case 10:
                Log.e("QRConnectionFragment", "Failed to remove QR session", e);
                return;
            case 15:
            case 16:
                Log.e("CloudPlaylistSyncCoord", "Import failed", e);
                return;
            case 17:
                Log.w("CloudSyncAutoPush", "pushIfEligible() failed", e);
                return;
            case 22:
                Log.w("AppIntroActivity", "Remote activation ack failed", e);
                return;
            case 24:
                Log.e("AppIntroActivity", "Navigation after import failed", e);
                return;
            case 27:
            case 29:
                Log.e("ConnectionMenuSlideFragment", "Failed to remove QR entry", e);
                return;
            default:
                Log.w("CloudSync", "Task failed", e);
                return;
        }
    }

    @Override
    public Task<Object> then(Object result) {
        return Tasks.forResult(result);
    }

    /** Kind 6 (films screen): the film and series counts per group, loaded side by side, as one pair. */
    @Override
    public Object apply(Object films, Object series) {
        return new androidx.core.util.Pair<>(films, series);
    }

    /** Kind 23 (onboarding): the content counts could not be read, so no summary is shown. */
    @Override
    public void accept(Throwable error) {
        switch (this.a) {
            case 23:
                Log.e("AppIntroActivity", "Content summary failed", error);
                return;
            default:
                onFailure(error instanceof Exception ? (Exception) error : new RuntimeException(error));
        }
    }
}
