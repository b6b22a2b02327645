/*
 * Lets the user pick favourite books from a checklist and returns them as one comma-separated
 * string. On start the list comes from InformationCache, or from a server request when the cache
 * is empty. Names from the incoming "hobbyBook" extra are marked checked, and any such name the
 * cache lacks is saved and added. Rows toggle on tap against a 15-selection limit. A custom name
 * can be added through the detail screen started with request code 52008, and the toolbar right
 * button returns the checked names with result code 2001.
 */
package com.obvanor.hi7.hi7client.activity.information.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvanor.hi7.foundation.app.ActivityManager;
import com.obvanor.hi7.foundation.net.HttpCallbackEmptyImplements;
import com.obvanor.hi7.foundation.net.MSHttpException;
import com.obvanor.hi7.foundation.net.MSHttpRequest;
import com.obvanor.hi7.hi7client.R;
import com.obvanor.hi7.hi7client.activity.information.MyInformationActivity;
import com.obvanor.hi7.hi7client.activity.information.book.adapter.BookListAdapter;
import com.obvanor.hi7.hi7client.activity.information.book.entity.BookEntity;
import com.obvanor.hi7.hi7client.app.ToolbarActivity;
import com.obvanor.hi7.hi7client.bottle.InformationCache;
import com.obvanor.hi7.hi7client.http.ApiRequests;
import com.obvanor.hi7.hi7client.http.BusinessRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Desc:    书籍添加
 */

public class AddEditBookActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private BookListAdapter adapter;
    /**
     * The same list instance is handed to BookListAdapter, so every add, reverse or flag change
     * here must be followed by notifyDataSetChanged to show up on screen.
     */
    private List<BookEntity> books = new ArrayList<>();
    /**
     * Comma-separated names already chosen, read from the "hobbyBook" extra; it may be null or
     * empty, which every use checks with TextUtils.isEmpty before splitting.
     */
    private String hobbyBooks;
    private TextView customTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_book);
        setTitle("书籍");
        setNavigationRightButtonTitle("完成");
        hobbyBooks = getIntent().getStringExtra("hobbyBook");
        customTextView = (TextView) findViewById(R.id.edit_information_custom_text);
        customTextView.setText("创建我自己的书籍");
        customTextView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.add_edit_book_list);
        listView.setOnItemClickListener(this);
        adapter = new BookListAdapter(books, this);
        listView.setAdapter(adapter);
        // Called last because it fills books and notifies the adapter, so both must already exist.
        updateVirtualKeyHeight();
    }

    private void updateVirtualKeyHeight() {
        // Cache path: cached entries keep whatever checked state they came with, and the loop
        // below only sets flags to true, never clears them.
        books.addAll(InformationCache.getInstance().getBooks());
        if (books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                if (!TextUtils.isEmpty(hobbyBooks)) {
                    if (Arrays.asList(hobbyBooks.split(",")).contains(books.get(i).getmBookName())) {
                        books.get(i).setChecked(true);
                    }
                }
            }
            // Names from hobbyBooks that the cache reports missing are saved as checked and put at
            // the top. Example: hobbyBooks "A,C" with cache [A, B] marks A and yields [C, A, B].
            if (!TextUtils.isEmpty(hobbyBooks)) {
                String[] ss = hobbyBooks.split(",");
                for (int i = 0; i < ss.length; i++) {
                    if (!InformationCache.getInstance().hasBook(ss[i])) {
                        InformationCache.getInstance().saveBook(new BookEntity(ss[i], true));
                        books.add(0, new BookEntity(ss[i], true));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty cache falls through to the network, which fills the list asynchronously.
            getBookFromNet();
        }


    }

    @Override
    protected void onNavigationRightButtonClick(MenuItem item) {
        super.onNavigationRightButtonClick(item);
        // Joins checked names with commas and drops the trailing one: checked A and C give "A,C",
        // and no checks give an empty string rather than null.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).isChecked()) {
                buffer.append(books.get(i).getmBookName()).append(",");
            }
        }
        String s = buffer.toString();
        Intent i = new Intent();
        if (s.length() > 0) {
            i.putExtra("books", s.substring(0, s.length() - 1));
        } else {
            i.putExtra("books", "");

        }
        // 2001 is the same result code the detail screen sends back to this activity.
        setResult(2001, i);
        finish();
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Request code 52008 is the one onActivityResult matches to pick up the new name.
        ActivityManager.getActivityManager().startWithActionForResult(".activity.information.book.AddEditBookDetail", null, 52008);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001) {
            switch (requestCode) {
                case 52008:
                    // The new custom book goes in unchecked at the top and into the cache, so it
                    // is listed on later visits without a network call.
                    String bookName = data.getStringExtra("bookName");
                    BookEntity book = new BookEntity(bookName, false);
                    books.add(0, book);
                    InformationCache.getInstance().saveBook(book);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    public void getBookFromNet() {
        // Fetches the book catalogue; the result is expected to be a JSONArray of name strings.
        BusinessRequest businessRequest = ApiRequests.hobbyLibRequest("3");
        businessRequest.setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onSuccess(MSHttpRequest request, Object result) {
                super.onSuccess(request, result);
                JSONArray jsonArray = (JSONArray) result;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A bad element only skips that entry; the rest of the array is still read.
                    try {
                        String hobby = jsonArray.getString(i);
                        BookEntity bookEntity = null;
                        if (!TextUtils.isEmpty(hobbyBooks)) {
                            if (Arrays.asList(hobbyBooks.split(",")).contains(hobby)) {
                                bookEntity = new BookEntity(hobby, true);
                            } else {
                                bookEntity = new BookEntity(hobby, false);
                            }
                        } else {
                            bookEntity = new BookEntity(hobby, false);

                        }
                        // Every server entry is cached as well, so the next opening takes the
                        // cache path.
                        InformationCache.getInstance().saveBook(bookEntity);
                        books.add(bookEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This is the same top-up as the cache path, but the names are appended at the
                // end, because the reverse below moves them to the front.
                if (!TextUtils.isEmpty(hobbyBooks)) {
                    String[] ss = hobbyBooks.split(",");
                    if (ss != null && ss.length > 0) {
                        for (int i = 0; i < ss.length; i++) {
                            if (!InformationCache.getInstance().hasBook(ss[i])) {
                                InformationCache.getInstance().saveBook(new BookEntity(ss[i], true));
                                books.add(new BookEntity(ss[i], true));
                            }
                        }

                    }

                }
                // Reversal puts the appended names first and flips the server order. Example:
                // server [A, B] with hobbyBooks "B,X" and X uncached gives [A, B checked, X
                // checked], then [X checked, B checked, A].
                Collections.reverse(books);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, @Nullable Object context) {
                super.onFailure(request, exception, context);
            }
        });
        businessRequest.execute();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The 15 limit is tested against the static counter MyInformationActivity.mHobbyCount, not
        // against the number of checked rows here, so the counter must stay in step with every
        // toggle; unchecking always succeeds.
        if (books.get(position).isChecked()) {
            books.get(position).setChecked(false);
            MyInformationActivity.mHobbyCount--;
        } else {
            if (MyInformationActivity.mHobbyCount < 15) {
                books.get(position).setChecked(true);
                MyInformationActivity.mHobbyCount++;
            } else {
                toast("您的选择已经超过了15个");
            }
        }
        InformationCache.getInstance().deleteBook(books.get(position));
        adapter.notifyDataSetChanged();
    }
}
