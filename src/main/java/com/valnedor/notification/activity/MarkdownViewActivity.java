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

import unnamed.dt;
import unnamed.fv;
import unnamed.ht;
import unnamed.jt;
import unnamed.lv;
import unnamed.nv;
import unnamed.sv;
import unnamed.wr;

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
                    ht markwon = ht.a(MarkdownViewActivity.this)
                            .b(new dt() {
                                @Override
                                public void d(jt.b options) {
                                    super.d(options);
                                    options.j(new sv() {
                                        @Override
                                        public String b(String destination) {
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
                            .b(lv.m(new lv.b() {
                                @Override
                                public void a(lv config) {
                                    config.l(new nv() {
                                        @Override
                                        public fv a(String destination, Uri schemeUri) {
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
                                                urlPrefix = "https://files.example/public_files/raw/master/";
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
                                            return fv.d(response.header("Content-Type"), inputStream);
                                        }

                                        @Override
                                        public Collection<String> b() {
                                            String[] strings = new String[]{
                                                    "http", "https", "image"
                                            };
                                            return Arrays.asList(strings.clone());
                                        }
                                    });
                                }
                            }))
                            .b(new wr(new wr.c() {
                                @Override
                                public void a(TextView textView, int i) {
                                    // Scrolls the outer ScrollView to the offset the plugin
                                    // reports.
                                    scrollView.scrollTo(0, i);
                                }
                            }))
                            .a();
                    markwon.b(contentView, markdown);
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
            String string = response.body().string();
            response.body().close();
            response.close();
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            return response == null ? "Error" : response.message();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (A() != null) A().l();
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
