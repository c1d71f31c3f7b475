/*
 * Checks that UseDocActivity takes the use_docs title and lists one row per docs_titles entry.
 * Each row shows the title together with the docs_contents entry at the same index.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnedor.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseDocActivityTest {
    @Test
    public void listsEachTitleWithItsContent() {
        UseDocActivity activity = Robolectric.buildActivity(UseDocActivity.class).setup().get();
        String[] titles = activity.getResources().getStringArray(R.array.docs_titles);
        String[] contents = activity.getResources().getStringArray(R.array.docs_contents);
        assertEquals(activity.getString(R.string.use_docs), activity.getTitle().toString());
        RecyclerView list = activity.recyclerView;
        assertEquals(titles.length, list.getAdapter().getItemCount());
        // The loop covers only rows that were laid out. The final child-count check then proves
        // that every item was laid out, so no entry escapes comparison.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.use_doc_title)).getText().toString());
            assertEquals(contents[i], ((TextView) list.getChildAt(i).findViewById(R.id.use_doc_content)).getText().toString());
        }
        assertEquals(titles.length, list.getChildCount());
    }
}
