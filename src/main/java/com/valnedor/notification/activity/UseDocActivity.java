/*
 * Builds the usage help screen by pairing each entry of the docs_titles string array with the
 * entry at the same index in docs_contents. It wraps each pair in a UseDoc and lists them through
 * UseDocAdapter in a vertical RecyclerView.
 */
package com.valnedor.notification.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnedor.notification.R;
import com.valnedor.notification.bean.UseDoc;

import java.util.ArrayList;
import java.util.List;

import unnamed.UseDocAdapter;

public class UseDocActivity extends BaseActivity {
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_doc);
        recyclerView = findViewById(R.id.use_docs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setTitle(getResources().getString(R.string.use_docs));
        String[] titles = getResources().getStringArray(R.array.docs_titles);
        String[] contents = getResources().getStringArray(R.array.docs_contents);
        int num = 0;
        List<UseDoc> data = new ArrayList<>();
        for (String title : titles) {
            // contents must have at least as many entries as titles, or this index throws; any
            // extra contents are ignored.
            data.add(new UseDoc(title, contents[num]));
            num++;
        }
        UseDocAdapter adapter = new UseDocAdapter(data, getApplicationContext());

        recyclerView.setAdapter(adapter);
    }
}
