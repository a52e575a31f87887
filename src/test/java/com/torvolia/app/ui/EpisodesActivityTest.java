package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.torvolia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpisodesActivityTest {

    @Test
    public void startListsTheBundles() {
        EpisodesActivity activity = Robolectric.setupActivity(EpisodesActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.bundles_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
    }
}
