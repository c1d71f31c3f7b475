/*
 * A Robolectric test of MarkdownViewActivity against a MockWebServer. The screen downloads the
 * page named by the "url" extra, renders it into contentView and fetches its images. A relative
 * image path resolves against the page's directory; a path starting with '/' resolves against the
 * "markdown_image_base_url" preference. Clicking an in-page link scrolls scrollView to the heading
 * it names.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.valnedor.notification.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class MarkdownViewActivityTest {
    /**
     * Hex-encoded image body, sent with Content-Type image/png for every request whose path does
     * not end in .md.
     */
    private static final String PNG_1X1 = "89504e470d0a1a0a0000000d4948445200000001000000010806000000"
            + "1f15c4890000000d49444154789c63f8cfc0f01f0005000201a5dd96c80000000049454e44ae426082";

    @Test
    public void downloadsRendersLoadsImagesAndScrollsToHeadings() throws Exception {
        StringBuilder md = new StringBuilder("# Guide\n\n[to the end](#last-part)\n\n![rel](img/a.png) ![abs](/pics/b.png)\n\n");
        // A heading at paragraph 80 of 120 lies far enough down that jumping to it needs a scroll
        // offset greater than zero.
        for (int i = 0; i < 120; i++) md.append(i == 80 ? "## Last part" : "line " + i).append("\n\n");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(".md")) return new MockResponse().setBody(md.toString());
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(ByteString.decodeHex(PNG_1X1)));
            }
        });
        server.start();
        // With base "/files", "/pics/b.png" becomes "/files/pics/b.png", while "img/a.png"
        // resolves against "/docs/page.md" to "/docs/img/a.png".
        AppContext.getPreferences().edit().putString("markdown_image_base_url", server.url("/files").toString()).apply();

        Intent intent = new Intent(AppContext.getAppContext(), MarkdownViewActivity.class).putExtra("url", server.url("/docs/page.md").toString());
        MarkdownViewActivity activity = Robolectric.buildActivity(MarkdownViewActivity.class, intent).setup().get();
        // The download runs off the main thread, so this polls up to 100 times 50 ms (5 s) until
        // the last heading is rendered.
        for (int i = 0; i < 100 && !activity.contentView.getText().toString().contains("Last part"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.contentView.getText().toString().startsWith("Guide"));
        Set<String> paths = new HashSet<>();
        // Exactly three requests are expected; a set is used because the order of the image
        // fetches is not fixed.
        for (int i = 0; i < 3; i++) paths.add(server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals(new HashSet<>(Arrays.asList("/docs/page.md", "/docs/img/a.png", "/files/pics/b.png")), paths);
        server.shutdown();

        Spanned text = (Spanned) activity.contentView.getText();
        // The first clickable span is the "#last-part" link; clicking it should scroll to the top
        // of the line holding "Last part".
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(activity.contentView);
        Layout layout = activity.contentView.getLayout();
        int top = layout.getLineTop(layout.getLineForOffset(text.toString().indexOf("Last part")));
        assertTrue(top > 0);
        assertEquals(top, activity.scrollView.getScrollY());
    }
}
