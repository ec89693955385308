/*
 * Searches a list of entries by their Chinese name as the user types and shows the matches with
 * the matched text in red. showResults supplies the list once. Each non-empty text change sends
 * 521 to a handler on a private HandlerThread, whose filterResults collects distinct matches,
 * builds coloured text for them, stores them in pendingResults and posts 621 through
 * messageSender. The 621 handler copies them into filteredResults and refreshes the adapter and
 * the empty-result layout. Clearing the text empties the list, and the cancel button either
 * reports status 1 to the callback or reruns the search.
 */
package com.qihoo.usershare.views;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.user.adapter.SearchPhoneNumberAdapter;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.manager.PhoneNumberCallback;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.utils.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberSearchView implements View.OnClickListener, WeakMessageHandler.MessageListener {

    private View rootView;

    private EditText searchEdit;
    private ImageView searchButton;
    private ImageView deleteButton;
    private TextView cancelButton;
    private LinearLayout emptyLayout;

    private ListView listView;
    private SearchPhoneNumberAdapter adapter;
    private SearchHandler handler;
    private FragmentActivity activity;
    private HandlerThread workerThread;
    private WeakMessageHandler messageSender = new WeakMessageHandler(this);

    /**
     * Chinese names already taken during the current search; used to skip later entries whose name
     * repeats.
     */
    private ArrayList<String> matchedNames = new ArrayList<String>();
    private String query = "";

    /**
     * Source entries to search, set once by showResults; filteredResults is what the adapter
     * shows.
     */
    public ArrayList<PhoneNumberBean> results = new ArrayList<PhoneNumberBean>();
    public ArrayList<PhoneNumberBean> filteredResults = new ArrayList<PhoneNumberBean>();

    /**
     * Latest matches built on the worker, copied into filteredResults on the main thread by 621.
     */
    private volatile ArrayList<PhoneNumberBean> pendingResults = null;

    private PhoneNumberCallback listener = null;

    public PhoneNumberSearchView(FragmentActivity activity, PhoneNumberCallback listener) {
        this.listener = listener;
        this.activity = activity;
        initView();
    }

    /**
     * Focuses the search box and opens the keyboard on every call, but copies the list into
     * results only while results is empty. The first non-empty list is kept and later ones are
     * ignored, and a null or empty list changes nothing.
     */
    public void showResults(ArrayList<PhoneNumberBean> list) {
        searchEdit.requestFocus();
        showKeyboard();
        boolean b;
        if (list != null && list.size() > 0) {
            b = results.size() > 0;
            if (!b) {
                results.addAll(list);
            }
        }
    }

    public View getView() {
        return rootView;
    }

    private void initView() {
        rootView = LinearLayout.inflate(AppContextHolder.getContext(), AppResourceIds.LayoutIds.phonenumberserachview, null);
        deleteButton = (ImageView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberserach_image_delete);
        deleteButton.setOnClickListener(this);

        searchButton = (ImageView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberserach_image_serach);
        searchButton.setOnClickListener(this);

        cancelButton = (TextView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberserach_barlayout_textview_cancle);
        cancelButton.setOnClickListener(this);

        emptyLayout = (LinearLayout) rootView.findViewById(AppResourceIds.ViewIds.phonenumberserach_empty);

        searchEdit = (EditText) rootView.findViewById(AppResourceIds.ViewIds.phonenumberserach_edittext_serach);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Non-empty text relabels the right-hand button and reruns the search on the
                // worker. Empty text clears the shown matches at once, hides the empty-result
                // layout and restores the cancel label.
                if (!TextUtils.isEmpty(str)) {
                    cancelButton.setText("搜索");
                    // 521: run the search on the worker thread
                    handler.sendEmptyMessage(521);
                } else {
                    if (filteredResults != null) {
                        filteredResults.clear();
                        adapter.setPhoneNumbers(filteredResults);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    cancelButton.setText("取消");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView = (ListView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberserach_listview);
        adapter = new SearchPhoneNumberAdapter(activity, listener);
        listView.setAdapter(adapter);
        // The worker must exist before the first text change, because onTextChanged sends to
        // handler; it is created last here, and nothing in between changes the text.
        this.startWorker();
    }

    /**
     * Runs on the worker via 521 and reads the current text of searchEdit. Keeps each entry of
     * results whose zh contains the text, once per distinct zh, adds highlighted text to them,
     * publishes them as pendingResults and posts 621. With empty text or an empty results list,
     * nothing is published and no 621 is sent, so the shown list stays as it was.
     */
    public void filterResults() {
        String q = searchEdit.getText().toString();
        synchronized (q) {
            matchedNames.clear();
            if (!TextUtils.isEmpty(q) && results != null && results.size() > 0) {
                ArrayList<PhoneNumberBean> list = new ArrayList<PhoneNumberBean>();
                boolean b;
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i) != null) {
                        if ((!TextUtils.isEmpty(results.get(i).zh)) && results.get(i).zh.contains(q)) {
                            // Two entries with the same zh yield only the first one.
                            b = !matchedNames.contains(results.get(i).zh);
                            if (b) {
                                list.add(results.get(i));
                                matchedNames.add(results.get(i).zh);
                            }
                        }
                    }
                }
                if (list != null) {
                    pendingResults = highlightMatches(list, q);
                }
                // 621: show the filtered results on the main thread
                messageSender.sendEmptyMessage(621);
            }
        }
    }

    /**
     * Splits each entry's zh around every occurrence of q into black pieces between matches and
     * red pieces for the matches. The built text is stored on the same bean, so the beans in
     * results carry the highlight of the latest search. Example: zh abcab with q ab gives ab red,
     * c black, ab red; empty pieces are skipped. An entry without q gets empty text, and zh must
     * not be null.
     */
    private ArrayList<PhoneNumberBean> highlightMatches(List<PhoneNumberBean> list, String q) {
        ArrayList<PhoneNumberBean> matchStrings = new ArrayList<PhoneNumberBean>();
        for (int i = 0; i < list.size(); i++) {
            PhoneNumberBean info = list.get(i);
            ArrayList<String> contents = new ArrayList<String>();
            ArrayList<Integer> colors = new ArrayList<Integer>();
            StringBuffer sb = new StringBuffer();
            String zh = info.zh;
            int index = zh.indexOf(q, 0);
            boolean b;
            int prevIndex = 0;
            while (index >= 0) {
                String s = zh.substring(prevIndex, index);
                prevIndex = index + q.length();
                String matchs = zh.substring(index, prevIndex);
                b = !TextUtils.isEmpty(s);
                if (b) {
                    contents.add(s);
                    colors.add(AppResourceIds.ColorIds.color_black);
                    sb.append("%s");
                }
                b = !TextUtils.isEmpty(matchs);
                if (b) {
                    contents.add(matchs);
                    colors.add(AppResourceIds.ColorIds.color_red);
                    sb.append("%s");
                }
                index = zh.indexOf(q, prevIndex);
                if (index >= 0) {
                    continue;
                }
                // The trailing piece after the last match is added only once no further match
                // exists, and it is coloured black.
                String suffix = zh.substring(prevIndex);
                b = !TextUtils.isEmpty(suffix);
                if (b) {
                    contents.add(suffix);
                    colors.add(AppResourceIds.ColorIds.color_black);
                    sb.append("%s");
                }
                break;
            }
            info.spannableStringBuilder = buildSpannable(AppContextHolder.getContext(), sb.toString(), colors, contents);
            matchStrings.add(info);
        }
        return matchStrings;
    }

    /**
     * Joins the pieces in order and gives piece i the colour resource colors.get(i), so colors
     * needs at least as many items as replacements. For the pieces ab, c, ab the spans cover 0-2,
     * 2-3 and 3-5. SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at a span's end take that span's
     * colour.
     */
    public SpannableStringBuilder buildSpannable(Context context, String template, ArrayList<Integer> colors, ArrayList<String> replacements) {
        int size = replacements.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            sb.append(replacements.get(i));
        }
        SpannableStringBuilder content = new SpannableStringBuilder(sb.toString());
        int offset = 0;
        for (int i = 0; i < size; i++) {
            content.setSpan(new ForegroundColorSpan(context.getResources().getColor(colors.get(i))), offset, offset + replacements.get(i).length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            offset += replacements.get(i).length();
        }
        return content;
    }

    @Override
    public void onClick(View v) {
        // Clearing the text fires onTextChanged with empty text, which empties the shown list.
        if (v.getId() == AppResourceIds.ViewIds.phonenumberserach_image_delete) {
            searchEdit.setText("");
        }
        if (v.getId() == AppResourceIds.ViewIds.phonenumberserach_barlayout_textview_cancle) {
            this.hideKeyboard();
            // With no text the button acts as cancel, sending status 1 to the callback and
            // clearing the adapter; with text it reruns the search on the worker.
            boolean b = searchEdit.length() == 0;
            if (b) {
                if (listener != null) {
                    listener.onStatus(1);
                }
                clearResults();
            } else {
                handler.sendEmptyMessage(521);
            }
        }
    }

    private void clearResults() {
        if (adapter != null) {
            adapter.clear();
            boolean b = emptyLayout.getVisibility() == View.VISIBLE;
            if (b) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        // Drops results that arrive after the text was cleared, so a late search cannot refill the
        // list that the empty-text branch just emptied. Otherwise filteredResults is replaced by
        // the pending matches and the list is refreshed.
        if (message.what == 621) {
            ArrayList<PhoneNumberBean> filters = pendingResults;
            if (searchEdit.length() == 0 || filters == null) {
                return;
            }
            if (filteredResults == null) {
                filteredResults = new ArrayList<PhoneNumberBean>();
            } else {
                filteredResults.clear();
            }
            filteredResults.addAll(filters);
            refreshList();
        }
    }

    /**
     * Shows the empty-result layout when there is no match to show; the adapter receives the list
     * in either case.
     */
    private void refreshList() {
        if (filteredResults != null && filteredResults.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter.setPhoneNumbers(filteredResults);
    }

    public void startWorker() {
        workerThread = new HandlerThread("phonenumberSerachThread");
        workerThread.start();
        handler = new SearchHandler(this, workerThread.getLooper());
    }

    /**
     * Quits the worker's looper; later 521 messages are not handled, so typing no longer updates
     * the results.
     */
    public void releaseWorker() {
        workerThread.quit();
    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                AppContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void showKeyboard() {
        searchEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)
                AppContextHolder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEdit, 0);
    }

    /**
     * Worker-thread handler that holds the view weakly so a queued search does not keep a
     * discarded view alive. If the view is collected between the check and the call, the resulting
     * NullPointerException is caught and the message dropped.
     */
    private static class SearchHandler extends Handler {

        private WeakReference<PhoneNumberSearchView> viewRef;

        public SearchHandler(PhoneNumberSearchView view, Looper looper) {
            super(looper);
            this.viewRef = new WeakReference<PhoneNumberSearchView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (viewRef != null && viewRef.get() != null) {
                try {
                    if (msg.what == 521) {
                        viewRef.get().filterResults();
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }
}
