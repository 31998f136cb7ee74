/*
 * Listens once through the platform SpeechRecognizer with the free-form language model and reports
 * a single string. That string is the first match of the results, or null when the list is empty
 * or missing or when the recognizer reports an error. Each call builds its own recognizer and
 * releases it before the callback runs, so nothing is kept between calls.
 */
package com.talbenia.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

/**
 * Voice input: listens once through the device's speech recognizer and hands over the best match.
 */
public class GoogleSpeech {
    public interface Callback {
        /**
         * Receives the best match, or null when nothing was recognised.
         */
        void onSuccess(String result);
    }

    public static void input(Context context, final Callback callback) {
        // A fresh recognizer is made per call, and the listener below destroys it once an answer
        // arrives.
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                List<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Matches come best first.
                finish(matches == null || matches.isEmpty() ? null : matches.get(0));
            }

            @Override
            public void onError(int error) {
                // Any error code, including no match, is reported as null, so a failure looks the
                // same as silence to the caller.
                finish(null);
            }

            private void finish(String result) {
                // Destroys first, so the recognizer is released even if the callback throws.
                recognizer.destroy();
                callback.onSuccess(result);
            }

            @Override
            public void onReadyForSpeech(Bundle params) { }

            @Override
            public void onBeginningOfSpeech() { }

            @Override
            public void onRmsChanged(float rmsdB) { }

            @Override
            public void onBufferReceived(byte[] buffer) { }

            @Override
            public void onEndOfSpeech() { }

            @Override
            public void onPartialResults(Bundle partialResults) { }

            @Override
            public void onEvent(int eventType, Bundle params) { }
        });

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }
}
