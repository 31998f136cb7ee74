package com.talbenia.lib;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.talbenia.example.MainActivity;
import com.talbenia.view.FlatSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalbeniaMenuTest {
    @Test
    public void smoke() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FlatSplash);
    }
}
