package androidx.leanback.widget;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.ArrayList;

/**
 * Speech recognition listener of the global search (kind 1): the best result becomes the query
 * and is submitted; when recognition fails, the system voice dialog is offered instead.
 */
public final class VoiceSearchListener implements RecognitionListener {
    public final GlobalSearchActivity activity;
    public final int kind;

    public VoiceSearchListener(GlobalSearchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResults(Bundle results) {
        activity.listening = false;
        ArrayList<String> matches = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (matches != null && !matches.isEmpty() && activity.searchView != null) {
            activity.searchView.setQuery(matches.get(0), true);
        }
    }

    @Override
    public void onError(int error) {
        activity.listening = false;
        Log.w("GlobalSearchActivity", "Speech recognition error " + error);
        // No match and timeouts just end the session; other failures fall back to the system
        // voice dialog.
        if (error != SpeechRecognizer.ERROR_NO_MATCH && error != SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                && !activity.isFinishing()) {
            activity.launchVoiceIntent();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
