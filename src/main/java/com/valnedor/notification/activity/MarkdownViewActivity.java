package com.valnedor.notification.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.image.ImageItem;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.image.SchemeHandler;
import io.noties.markwon.image.destination.ImageDestinationProcessor;
import unnamed.AnchorHeadingPlugin;

/**
 * Downloads the markdown named by the "url" extra on a worker thread, then renders it on the main
 * thread when message 5 arrives.
 */
public class MarkdownViewActivity extends BaseActivity {
    public TextView contentView;
    public ScrollView scrollView;
    public String markdown = "";
    public String url;
    /**
     * Bound to the main looper because rendering touches views.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5: {
                    Markwon markwon = Markwon.builder(MarkdownViewActivity.this)
                            .usePlugin(new AbstractMarkwonPlugin() {
                                @Override
                                public void configureConfiguration(MarkwonConfiguration.Builder options) {
                                    super.configureConfiguration(options);
                                    options.imageDestinationProcessor(new ImageDestinationProcessor() {
                                        @Override
                                        public String process(String destination) {
                                            Uri schemeUri = Uri.parse(destination);
                                            if (schemeUri.getScheme() == null) {
                                                return "image://" + destination;
                                            } else {
                                                return destination;
                                            }
                                        }
                                    });
                                }
                            })
                            .usePlugin(ImagesPlugin.create(new ImagesPlugin.ImagesConfigure() {
                                @Override
                                public void configureImages(ImagesPlugin config) {
                                    config.addSchemeHandler(new SchemeHandler() {
                                        @Override
                                        public ImageItem handle(String destination, Uri schemeUri) {
                                            // Relative paths are resolved against the folder of
                                            // the page URL. For example, page ".../docs/guide.md"
                                            // with "img/a.png" gives ".../docs/img/a.png". Paths
                                            // starting with "/" go onto the fixed base, and
                                            // http(s) destinations are used unchanged.
                                            String urlPrefix = "";
                                            if (schemeUri.getScheme().equals("image")) {
                                                destination = destination.replaceFirst("image://", "");
                                            }
                                            if (!destination.startsWith("/")) {
                                                List<String> strings = new ArrayList<>();
                                                strings.addAll(Arrays.asList(url.split("/")));
                                                strings.remove(strings.size() - 1);
                                                urlPrefix = String.join("/", strings) + "/";

                                            } else {
                                                // "markdown_image_base_url" can point these at another host, e.g. one on this machine.
                                                urlPrefix = AppContext.getPreferences().getString("markdown_image_base_url", "https://files.example/public_files/raw/master/");
                                            }
                                            if (destination.startsWith("https") || destination.startsWith("http")) {
                                                urlPrefix = "";
                                            }

                                            Response response = null;
                                            try {
                                                // The request is synchronous. If it throws, null is
                                                // returned, meaning no image.
                                                response = AppContext.getHttpClient().newCall(new Request.Builder().get().url(urlPrefix + destination).build()).execute();

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (response == null) {
                                                return null;
                                            }
                                            InputStream inputStream = response.body().byteStream();
                                            return ImageItem.withDecodingNeeded(response.header("Content-Type"), inputStream);
                                        }

                                        @Override
                                        public Collection<String> supportedSchemes() {
                                            return Arrays.asList("http", "https", "image");
                                        }
                                    });
                                }
                            }))
                            .usePlugin(new AnchorHeadingPlugin(new AnchorHeadingPlugin.ScrollTo() {
                                @Override
                                public void scrollTo(TextView textView, int top) {
                                    // Scrolls the outer ScrollView to the offset the plugin
                                    // reports.
                                    scrollView.scrollTo(0, top);
                                }
                            }))
                            .build();
                    markwon.setMarkdown(contentView, markdown);
                    break;
                }

            }
        }
    };

    public static Handler getHandler(MarkdownViewActivity activity) {
        return activity.handler;
    }

    /**
     * Blocking, so it must not run on the main thread, where the platform rejects network calls.
     * It returns the body text on success. On failure it returns the response message, or "Error"
     * when no response was received.
     */
    public String downloadMarkdown(String url) {
        OkHttpClient okHttpClient = AppContext.getHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            String body = response.body().string();
            response.body().close();
            response.close();
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            return response == null ? "Error" : response.message();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_markdown_view);
        contentView = findViewById(R.id.md_content);
        scrollView = findViewById(R.id.scrollView);
        url = getIntent().getStringExtra("url");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // markdown is assigned before the message is sent, so the handler renders the
                // downloaded text.
                markdown = downloadMarkdown(url);
                Message msg = new Message();
                msg.what = 5;
                getHandler(MarkdownViewActivity.this).sendMessage(msg);
            }
        });
        thread.start();
    }
}
