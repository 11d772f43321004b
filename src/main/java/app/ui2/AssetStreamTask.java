/*
 * Holds loosely typed state for an asset operation: callbacks, an executor and a payload sit in
 * Object fields and are cast only where they are used. openAssetStream reports compressed assets
 * to errorHandler, and postAction wraps an action in a runnable that refers back to this object,
 * so executor must be set before posting.
 */
package app.ui2;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import app.loader.ResultCallback;

public final class AssetStreamTask
{
    public Object result;
    public String path;
    /**
     * The no-argument constructor marks the task active, while the int constructor leaves active
     * at its default of false.
     */
    public AssetStreamTask(){
        active = true;
    }
    public Object errorHandler;
    public Object executor;
    public Object onConfirm;
    public Serializable payload;
    public boolean active;
    public Object onDismiss;
    /**
     * Returns null instead of throwing when the asset is missing; other IOExceptions from openFd
     * or createInputStream still reach the caller.
     */
    public FileInputStream openAssetStream(AssetManager am, String path) throws IOException {
        FileInputStream fd = null;
        try {
            fd = am
                    .openFd(path)
                    .createInputStream();
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            // Assets stored compressed cannot be opened as file descriptors
            if(msg != null && msg.contains("compressed")) {
                ((ResultCallback)this.errorHandler).onError();
            }
        }

        return fd;
    }
    public void postAction(int actionId, Serializable message) {
        androidx.activity.MultiActionRunnable r = new androidx.activity.MultiActionRunnable(this, actionId, message, 28);
        ((Executor)this.executor).execute(r);
    }

    public AssetStreamTask(int i) {}
}
