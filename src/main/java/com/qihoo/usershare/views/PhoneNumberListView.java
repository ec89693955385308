/*
 * Shows a country and region picker with dialling codes, built from seven built-in entries plus a
 * list fetched from the server, grouped by initial and paired with a letter index bar. Start-up
 * posts 802 through messageSender, and its handler either shows the list at once when there is no
 * network or starts the request. A successful response is cached in preferences and handed as 702
 * to a handler on a private HandlerThread. That handler merges and groups the entries, then posts
 * 811, whose handler fills the adapter and chooses the list or the empty view. Clicks are reported
 * to the PhoneNumberCallback as status codes.
 */
package com.qihoo.usershare.views;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volleypro.toolbox.VolleyHttpClient;
import com.google.gson.Gson;
import com.qihoo.usershare.AppResourceIds;
import com.qihoo.usershare.user.adapter.PhoneNumberAdapter;
import com.qihoo.usershare.user.bean.BaseBean;
import com.qihoo.usershare.user.bean.EncryptBean;
import com.qihoo.usershare.user.bean.PhoneNumberBean;
import com.qihoo.usershare.user.manager.PhoneNumberCallback;
import com.qihoo.usershare.user.manager.PhoneNumberSorter;
import com.qihoo.usershare.user.manager.PreferenceManager;
import com.qihoo.usershare.user.manager.ServerHosts;
import com.qihoo.usershare.user.manager.WeakMessageHandler;
import com.qihoo.usershare.util.NetworkUtils;
import com.qihoo.usershare.util.ToastUtils;
import com.qihoo.utils.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneNumberListView implements View.OnClickListener, WeakMessageHandler.MessageListener {

    /**
     * Handler bound to handlerThread's looper; it receives 702 so that parsing and grouping happen
     * away from the thread that handles messageSender's messages.
     */
    private PhoneNumberHandler handler;

    private View rootView;
    private TopBarView topBar;
    private ListView listView;
    private TouchIndexView indexView;
    private TextView indexTextView;
    private HandlerThread handlerThread;
    private FragmentActivity activity;
    private PhoneNumberAdapter adapter;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView = null;

    private View headerView;

    /**
     * Grouped list that is given to the adapter; filled by mergeCountries and exposed through
     * getCountryList.
     */
    private ArrayList<PhoneNumberBean> countryList = new ArrayList<PhoneNumberBean>();
    /**
     * Starts with the seven built-in entries; mergeCountries appends the server entries here
     * before grouping, so every merge includes the built-ins.
     */
    private ArrayList<PhoneNumberBean> defaultCountryList = new ArrayList<PhoneNumberBean>();

    /**
     * Preference keys under which the serialised server response and the version parsed from it
     * are stored after a successful request.
     */
    private String countryListKey = "save_phone_number_country_list";
    private String countryListVersionKey = "save_phone_number_country_list_version";

    private PhoneNumberCallback listener = null;

    private RelativeLayout searchLayout;

    /**
     * Maps an index letter to a position in the adapter; passed to the sorter on each grouping and
     * read by the index bar listener.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
    private WeakMessageHandler messageSender = new WeakMessageHandler(this);
    /**
     * Set while a request is in flight so that the start-up check and reload clicks do not queue a
     * second request; the failure paths clear it.
     */
    private boolean requesting = false;

    private boolean destroyed = false;

    public View getView() {
        return rootView;
    }

    public ArrayList<PhoneNumberBean> getCountryList() {
        return countryList;
    }

    /**
     * A null activity is rejected up front because initViews needs it for the adapter's context,
     * and the 802 handler needs it for the network check and the toast.
     */
    public PhoneNumberListView(FragmentActivity activity, PhoneNumberCallback listener) {
        boolean b = activity == null;
        if (b) {
            throw new NullPointerException();
        }
        this.listener = listener;
        this.activity = activity;
        initViews();
    }

    /**
     * Builds the view tree and wires the listeners, then starts the worker thread before posting
     * 802, because the 802 path can lead to response callbacks that send to handler.
     */
    private void initViews() {
        rootView = LinearLayout.inflate(AppContextHolder.getContext(), AppResourceIds.LayoutIds.phonenumberlistsview, null);

        topBar = (TopBarView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberlistsview_fragment_topbar);

        listView = (ListView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberlistsview_listview);
        adapter = new PhoneNumberAdapter(activity.getApplicationContext(), listener);

        indexView = (TouchIndexView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberlistsview_bar);
        indexTextView = (TextView) rootView.findViewById(AppResourceIds.ViewIds.phonenumberlistsview_indexview);

        // Seed entries kept in every merge, so a failed or empty request still shows these seven.
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("TaiwanProvince", "中国台湾", "TWP", "+886"));
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("HongKong", "中国香港", "HK", "+852"));
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("Macao", "中国澳门", "MC", "+853"));
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("Malaysia", "马来西亚", "MS", "+60"));
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("Singapore", "新加坡", "SP", "+65"));
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("America", "美国", "AM", "+1"));
        defaultCountryList.add(PhoneNumberBean.getPhoneNumberBean("China", "中国", "CH", "+86"));

        errorView = rootView.findViewById(AppResourceIds.ViewIds.error_view);
        emptyView = (ViewEmpty) rootView.findViewById(AppResourceIds.ViewIds.empty_view);
        loadingView = rootView.findViewById(AppResourceIds.ViewIds.loading_view);

        View reloadBtn = rootView.findViewById(AppResourceIds.ViewIds.refresh_btn);
        reloadBtn.setOnClickListener(this);

        topBar.titleView.setText("手机号归属地");

        headerView = LinearLayout.inflate(AppContextHolder.getContext(), AppResourceIds.LayoutIds.phonenumberlistsviewserach, null);
        // The search bar is added as a header before setAdapter, so list row 0 is the header and
        // adapter position p sits at list row p + 1.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        searchLayout = (RelativeLayout) headerView.findViewById(AppResourceIds.ViewIds.phonenumber_barlayout_serach);
        searchLayout.setOnClickListener(this);

        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left top bar button reports status 0; the callback decides what that status
                // means.
                if (listener != null) {
                    listener.onStatus(0);
                }
            }
        });

        indexView.setOnTouchLetterChangedListener(new TouchIndexView.OnTouchLetterChangedListener() {
            @Override
            public void onLetterChanged(String s, boolean touch) {
                // While a finger is on the bar, the chosen letter is shown in the overlay; on
                // release the overlay is hidden again.
                if (touch) {
                    indexTextView.setVisibility(View.VISIBLE);
                    indexTextView.setText(s);
                } else {
                    indexTextView.setVisibility(View.GONE);
                    indexTextView.setText(s);
                }
                // Jumps to the first entry for the letter, and letters absent from indexMap do
                // nothing. A non-zero position is shifted by one for the header, so a letter at
                // adapter position 5 selects list row 6. Position 0 is passed unchanged, which
                // selects the header and scrolls to the very top with the search bar visible.
                if (indexMap != null && indexMap.containsKey(s)) {
                    int pos = indexMap.get(s);
                    if (pos != 0) {
                        listView.setSelection(pos + 1);
                    } else {
                        listView.setSelection(pos);
                    }
                }
            }
        });
        // Worker thread for parsing and grouping; it runs until release quits it.
        handlerThread = new HandlerThread("PhoneNumberThread");
        handlerThread.start();
        handler = new PhoneNumberHandler(PhoneNumberListView.this, handlerThread.getLooper());
        // 802: check the network and request the country list
        messageSender.sendEmptyMessage(802);
    }

    public void onShow() {
    }

    /**
     * Quits the worker's looper; a 702 sent after this is not handled, so no merge and no 811
     * follow.
     */
    public void release() {
        handlerThread.quit();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Reload goes straight to the request and skips the network check made on the 802 path.
        if (vId == AppResourceIds.ViewIds.refresh_btn) {
            this.requestCountryList();
        } else if (vId == AppResourceIds.ViewIds.phonenumber_barlayout_serach) {
            // Tapping the search bar in the header reports status 2.
            if (listener != null) {
                listener.onStatus(2);
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        // 811: show the loaded list
        if (message.what == 811) {
            // The adapter gets the current countryList; when it has no rows the empty view is
            // shown, otherwise the list and the index bar.
            adapter.setPhoneNumbers(countryList);
            if (adapter.getCount() == 0) {
                this.showEmpty();
            } else {
                this.showList();
            }
        }
        if (message.what == 802) {
            // Without a network no request is made, and 811 is posted before countryList has been
            // filled. The empty view therefore appears rather than the built-in entries.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showToast(activity, activity.getString(AppResourceIds.StringIds.network_disabled));
                messageSender.sendEmptyMessage(811);
            } else {
                this.requestCountryList();
            }
        }
    }

    /**
     * Runs on the worker thread. Appends the server entries, if any, to defaultCountryList and
     * groups the combined list by initial into countryList, passing indexMap to the sorter for the
     * index bar. It then posts 811 to show the result. A null list, as on a failed request, groups
     * only the built-ins.
     */
    private void mergeCountries(ArrayList<PhoneNumberBean> serverList) {
        if (serverList != null) {
            defaultCountryList.addAll(serverList);
        }
        countryList.addAll(PhoneNumberSorter.getInstance().groupByInitial(defaultCountryList, indexMap));
        this.sendUpdateMessage();
    }

    private void sendUpdateMessage() {
        if (messageSender != null) {
            messageSender.sendEmptyMessage(811);
        }
    }

    /**
     * Shows the loading view and queues an uncached POST that carries the shared request headers.
     * A success with errno 0 stores the response and its version, then passes it to the worker as
     * 702. A non-zero errno, a null parse result or a network error sends an empty 702, so the
     * worker still merges the built-in entries.
     */
    private void requestCountryList() {
        if (requesting) {
            return;
        }
        requesting = true;
        this.showLoading();
        try {
            String url = ServerHosts.UserApiUrls.getCountriesAndRegionsUrl;
            String finalUrl = NetworkUtils.appendParams(url, null);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, finalUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                private void handleResponse(JSONObject json) {
                    // The body is decoded by EncryptBean.parseJson into a BaseBean; a null body or
                    // a null parse result takes the failure branch below.
                    BaseBean responseBean = json == null ? null : (BaseBean) EncryptBean.parseJson(json, BaseBean.class);
                    if (responseBean != null) {
                        int errorNo = responseBean.errno;
                        if (errorNo == 0) {
                            Gson gson = new Gson();
                            // The bean is serialised back to JSON text, and that text is both what
                            // gets cached and what PhoneNumberBean.parseString reads on the
                            // worker.
                            String result = gson.toJson(responseBean);
                            if (!TextUtils.isEmpty(result)) {
                                PreferenceManager.putString(countryListKey, result);
                                int version = PhoneNumberBean.parseStringVersion(result);
                                PreferenceManager.putInt(countryListVersionKey, version);
                                // 702: parse the list on the worker thread
                                Message msg = handler.obtainMessage();
                                msg.what = 702;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            } else {
                                messageSender.sendEmptyMessage(702);
                            }
                        } else {
                            // Clearing requesting lets the reload button retry, and the empty 702
                            // still makes the worker show the built-ins.
                            PhoneNumberListView.this.requesting = false;
                            if (!destroyed) {
                                handler.sendEmptyMessage(702);
                            }
                        }
                    } else {
                        PhoneNumberListView.this.requesting = false;
                        if (!destroyed) {
                            handler.sendEmptyMessage(702);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PhoneNumberListView.this.requesting = false;
                    if (!destroyed) {
                        handler.sendEmptyMessage(702);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return NetworkUtils.getRequestHeaders();
                }
            };
            request.setTag(PhoneNumberListView.this);
            request.setShouldCache(false);
            VolleyHttpClient.getInstance().addToQueue(request);
        } catch (Exception ignore) {
        }
    }

    /**
     * After each of showList, showEmpty and showLoading exactly one of the list, empty, error or
     * loading views is visible, and the index bar is visible only together with the list.
     */
    private void showList() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        indexView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoading() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        indexView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Handler on the worker thread that holds the view only weakly, so a pending message does not
     * keep a discarded view alive.
     */
    private static class PhoneNumberHandler extends Handler {

        private WeakReference<PhoneNumberListView> viewRef;

        public PhoneNumberHandler(PhoneNumberListView view, Looper looper) {
            super(looper);
            this.viewRef = new WeakReference<PhoneNumberListView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() is called again inside each branch; if the view is collected in between, it
            // returns null, and the resulting NullPointerException is caught and the message
            // dropped.
            if (viewRef != null && viewRef.get() != null) {
                try {
                    if (msg.what == 702) {
                        String result = (String) msg.obj;
                        if (!TextUtils.isEmpty(result)) {
                            // A non-empty result string is parsed into entries; an empty one
                            // merges only the built-ins.
                            ArrayList<PhoneNumberBean> serverList = PhoneNumberBean.parseString(result);
                            viewRef.get().mergeCountries(serverList);
                        } else {
                            viewRef.get().mergeCountries((ArrayList<PhoneNumberBean>) null);
                        }
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }
}
