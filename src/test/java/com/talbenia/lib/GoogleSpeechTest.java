/*
 * Drives GoogleSpeech.input against Robolectric's recognizer shadow. Results and errors are pushed
 * into the latest recognizer by hand, and each value the callback receives is collected in
 * results.
 */
package com.talbenia.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSpeechTest {
    private final List<String> results = new ArrayList<>();

    /**
     * Idles the main looper before taking the latest recognizer's shadow, so any work posted by
     * input has run.
     */
    private ShadowSpeechRecognizer listen() {
        GoogleSpeech.input(RuntimeEnvironment.getApplication(), new GoogleSpeech.Callback() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }
        });
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void theBestMatchOfAFreeFormListenReachesOnSuccess() {
        ShadowSpeechRecognizer recognizer = listen();
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("apple", "apples")));
        // Two matches are given; only the first, apple, reaches the callback, and the recognizer
        // is destroyed afterwards.
        recognizer.triggerOnResults(bundle);
        assertEquals(Arrays.asList("apple"), results);
        assertTrue(recognizer.isDestroyed());
    }

    @Test
    public void nothingRecognisedGivesNull() {
        // ERROR_NO_MATCH gives exactly one null, not an empty list.
        listen().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(Arrays.asList((String) null), results);
    }
}
