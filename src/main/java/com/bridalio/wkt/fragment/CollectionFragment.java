/*
 * Shows the user's collected coursewares in a paged pull-to-refresh list, with title search,
 * removal of one entry by long press and removal of all entries. Each server call runs on a new
 * background thread. The thread builds a URL from the page and from the id and validateCode read
 * from shared preferences, parses the reply through the json helpers, and posts a message code to
 * handler. handler then updates weikeMsgList and the adapter on the thread that created the
 * fragment. The fields updateFlag, loadFlag and flag carry the kind of pending request from the
 * listener that started it to handler, which resets them after every message.
 */
package com.bridalio.wkt.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bridalio.adapter.WeikeListAdapter;
import com.bridalio.entity.WeikeItemEntity;
import com.bridalio.json.CollectionJson;
import com.bridalio.json.RemoveCollectionJson;
import com.bridalio.wkt.MainActivity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.view.XListView;
import com.bridalio.wkt.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener for the search button and the delete-all button, which initView
 * registers.
 */
public class CollectionFragment extends Fragment implements OnClickListener {
    // 消息类型
    private static final int TIP_NO_NETWORK = 273;
    /**
     * Each code names one outcome that a worker thread reports to handler. The TIP_ codes are
     * failures and the NOTIFY_ codes are results.
     */
    private static final int NOTIFY_DATA_NO = 274;
    private static final int TIP_LOADING_NO = 275;
    private static final int TIP_SERVER_ERROR = 276;
    private static final int NOTIFY_DATA_SET = 277;
    private static final int NOTIFY_DATA_SEARCH_SET = 278;
    private static final int NOTIFY_DATA_REMOVE_OK_SET = 279;
    /**
     * Also sent when removing all entries fails, so both removal kinds share the same failure
     * toast.
     */
    private static final int NOTIFY_DATA_REMOVE_NO_SET = 280;
    /**
     * Sent only by the delete-all worker, after the server answers with the success code "0".
     */
    private static final int NOTIFY_REMOVE_ALL_SET = 281;

    private ImageButton rightBtn=null;
    private EditText titleEt=null;
    private XListView collectionListView = null;
    /**
     * Reset to 1 by flushData and by the search button.
     */
    private int pageIndex = 1;
    /**
     * Only ever set to 10, here and again on each refresh or search.
     */
    private int pageSize = 10;
    /**
     * Read once in initView from the "WKT" preferences. If the key is absent the value stays null,
     * and string concatenation then puts the text null into the request URLs.
     */
    private String validateCode = null;
    private String userId = null;
    /**
     * True while no refresh or load-more is waiting for a reply. flushData starts a reload only
     * when it is true. onLoadMore and flushData set it false, and the tail of handleMessage sets
     * it back.
     */
    private boolean updateFlag = true;
    /**
     * True from a started load-more until the next handled message. It blocks a second load-more
     * and tells handler to step pageIndex back when the page did not arrive.
     */
    private boolean loadFlag = false;
    /**
     * Set false by flushData so that the next data message replaces weikeMsgList instead of
     * appending to it.
     */
    private boolean flag = true;
    /**
     * The list the adapter shows. A list-view position p maps to index p - POSITION_NUM.
     */
    private List<WeikeItemEntity> weikeMsgList = new ArrayList<WeikeItemEntity>();
    private WeikeListAdapter adapter = null;
    /**
     * Total record count reported by the server. initSetPullLoad compares it with the adapter's
     * count.
     */
    private int count = 0;
    /**
     * The page most recently parsed by a worker thread. handler merges it into weikeMsgList.
     */
    private List<WeikeItemEntity> pageList = new ArrayList<WeikeItemEntity>();
    private SharedPreferences preferences = null;
    /**
     * Set only by the find button, after the dialog has assigned titleEt, so code that reads
     * titleEt when search is true finds it set. The broadcast clears it.
     */
    private boolean search = false;
    /**
     * Number of list-view positions before the first entry. Both click listeners ignore positions
     * below it.
     */
    private final int POSITION_NUM = 1;
    /**
     * Set by the single-removal worker before it sends NOTIFY_DATA_REMOVE_OK_SET. It survives that
     * message so the reload that follows shows the removal text in place of the no-data toast.
     */
    private boolean isRemove = false;
    private Button deleteAllBtn = null;
    /**
     * Created on first use and reused by search, remove-one and remove-all. handler dismisses it
     * on every outcome except NOTIFY_DATA_REMOVE_OK_SET, whose reload dismisses it later.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The search dialog, kept so handler can cancel it once search results arrive.
     */
    private AlertDialog alertDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so no container's layout parameters apply to the root.
        View collect = inflater.inflate(R.layout.collection_fragment, null);
        initView(collect);
        // Runs after initView because the worker reads userId and validateCode, and handler uses
        // the adapter and list view set up there.
        getServiceData("");
        // 注册广播
        if (isAdded()) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("com.bridalio.collect");
            // Registered on the activity, so onDestroy must unregister it from the same activity.
            getActivity().registerReceiver(updateDataReceiver, myIntentFilter);
        }
        return collect;
    }

    private void initView(View view) {
        // When the fragment is not attached, every field set here stays null.
        if (isAdded()) {
            preferences = getActivity().getSharedPreferences("WKT", Context.MODE_PRIVATE);
            userId = preferences.getString("id", null);
            validateCode = preferences.getString("validateCode", null);
            rightBtn=(ImageButton) view.findViewById(R.id.right_imgBtn);
            collectionListView = (XListView) view
                    .findViewById(R.id.collection_listview);
            deleteAllBtn = (Button) view.findViewById(R.id.deleteAll_button);
            // The adapter wraps weikeMsgList itself, so clearing or appending to the list followed
            // by notifyDataSetChanged changes the rows.
            adapter = new WeikeListAdapter(getActivity(), weikeMsgList,
                    GlobalConstants.COLLECTION);
            collectionListView.setAdapter(adapter);
            rightBtn.setOnClickListener(this);
            deleteAllBtn.setOnClickListener(this);
            // 刷新加载
            refreshAndLoad();
            // 单点ListView选项
            setListViewClick();
        }
    }

    // 初始化数据
    private void getServiceData(final String title) {
        // Each call starts its own thread. Results reach the UI only through handler messages,
        // never by touching views from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When the fragment has been detached by the time the thread runs, nothing is sent
                // and the caller's flags are not reset.
                if (isAdded()) {
                    // A null from NetworkCheck.check is handled as having no network.
                    if (NetworkCheck.check(getActivity()) == null) {
                        // In search mode the previous page and total are dropped, so
                        // initSetPullLoad in handler compares against a total of zero.
                        if (search) {
                            pageList.clear();
                            count = 0;
                        }
                        handler.sendEmptyMessage(TIP_NO_NETWORK);
                        return;
                    }
                    // The typed title goes in the form body, encoded, as the other search screens
                    // send it.
                    String tempUrl = ServerUrl.VIDEO_COLLECTION_SERVICE
                            + "CoursewareCollection?pageIndex=" + pageIndex
                            + "&pageSize=" + pageSize
                            + "&userID=" + userId + "&validateCode=" + validateCode;
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("title", title));
                    // A null or empty reply counts as a failed load, and handler then shows
                    // loadingNo.
                    String xml = GetXML.doPost(tempUrl, params);
                    if (xml == null || "".equals(xml)) {
                        handler.sendEmptyMessage(TIP_LOADING_NO);
                        return;
                    }
                    // count comes from a static field of CollectionJson that the parse call fills,
                    // so it must be read after getCollectionJson returns.
                    pageList = CollectionJson.getCollectionJson(xml);
                    count = CollectionJson.totalRecords;
                    // A null list means the reply carried no rows. An empty CollectionJson.result
                    // means a server error. Any other result text is shown to the user through
                    // NOTIFY_DATA_NO, with the total forced to 0.
                    if (pageList != null) {
                        // Search results use their own code so handler also closes the search
                        // dialog.
                        if (search) {
                            handler.sendEmptyMessage(NOTIFY_DATA_SEARCH_SET);
                        } else {
                            handler.sendEmptyMessage(NOTIFY_DATA_SET);
                        }
                    } else {
                        if ("".equals(CollectionJson.result)) {
                            handler.sendEmptyMessage(TIP_SERVER_ERROR);
                        } else {
                            count = 0;
                            handler.sendEmptyMessage(NOTIFY_DATA_NO);
                        }
                    }
                }

            }
        }).start();
    }

    // 判断数据是否设置为自动加载
    private void initSetPullLoad() {
        // Load-more is offered only while fewer rows are shown than the server total. For example,
        // with 25 records and 10 per page, pages 1 and 2 leave it enabled (10 and 20 rows), and
        // page 3 reaches 25 and disables it.
        if (adapter.getCount() == count) {
            collectionListView.setPullLoadEnable(false);
        } else {
            collectionListView.setPullLoadEnable(true);
        }
    }

    // 刷新加载
    private void refreshAndLoad() {
        // Pull-down refresh reloads from page 1. Pull-up loads the next page with the same filter.
        collectionListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                flushData();
            }

            @Override
            public void onLoadMore() {
                // loadFlag is left false here, so handler does not step pageIndex back for a page
                // that was never requested. Setting updateFlag false makes handler's tail call
                // stopRefresh.
                if (NetworkCheck.check(getActivity()) == null) {
                    updateFlag = false;
                    collectionListView.stopLoadMore();
                    handler.sendEmptyMessage(TIP_NO_NETWORK);
                    return;
                }
                // Ignores a second pull-up while one page is still pending.
                if (!loadFlag) {
                    loadFlag = true;
                    // Clearing updateFlag also stops flushData from starting a refresh while this
                    // page loads.
                    updateFlag = false;
                    // pageIndex is 1-based and advances before the request. A failed load gives
                    // it back in the handler; flushData resets it to 1.
                    pageIndex++;
                    if (search) {
                        getServiceData(titleEt.getText().toString().trim());
                    } else {
                        getServiceData("");
                    }
                }
            }
        });
    }

    private BroadcastReceiver updateDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Leaves search mode and shows the full list. When a request is already pending,
            // flushData drops this reload.
            if (intent.getAction().equals("com.bridalio.collect")) {
                search = false;
                flushData();
            }
        }
    };

    // 刷新数据
    private void flushData() {
        // Skipped while any refresh or load-more is still waiting for its reply.
        if (updateFlag) {
            // Makes the next data message replace the list rather than extend it.
            flag = false;
            updateFlag = false;
            pageIndex = 1;
            pageSize = 10;
            // A refresh in search mode keeps the current dialog text as the filter.
            if (search) {
                getServiceData(titleEt.getText().toString().trim());
            } else {
                getServiceData("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_imgBtn:
                if (isAdded()) {
                    // The dialog view is inflated on every button press, so titleEt always points
                    // at the most recent dialog's field.
                    View view = LayoutInflater.from(
                            (MainActivity) getActivity()).inflate(
                            R.layout.collection_dialog, null);
                    titleEt = (EditText) view.findViewById(R.id.title_editText);
                    Button findBtn = (Button) view.findViewById(R.id.find_button);
                    // 创建一个dialog
                    alertDialog = new AlertDialog.Builder((MainActivity) getActivity()).create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    Window window = alertDialog.getWindow();
                    // 设置视图及边距
                    alertDialog.setView(view, 0, 0, 0, 0);
                    // 设置位置参数
                    window.setGravity(Gravity.TOP);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // With Gravity.TOP, y is the offset in pixels down from the top of the screen.
                    lp.y = 100;
                    window.setAttributes(lp);
                    alertDialog.show();
                    findBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // One progress dialog is shared by all actions. Touching outside does
                            // not close it, so it stays until handler dismisses it.
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setCanceledOnTouchOutside(false);
                            }
                            // show() can throw if the activity window is gone. The exception is
                            // printed and the request still starts.
                            try {
                                progressDialog.setMessage(getString(R.string.loading));
                                progressDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            search = true;
                            // An empty title behaves like the full list and may be pulled to
                            // refresh. For example, "abc" disables pull-refresh while its results
                            // are shown.
                            if (titleEt.getText().toString().trim().equals("")) {
                                collectionListView.setPullRefreshEnable(true);
                            } else {
                                collectionListView.setPullRefreshEnable(false);
                            }
                            // The list is emptied now and flag stays true, so handler appends the
                            // first result page to an already empty list.
                            pageIndex = 1;
                            pageSize = 10;
                            weikeMsgList.clear();
                            adapter.notifyDataSetChanged();
                            getServiceData(titleEt.getText().toString().trim());
                        }
                    });
                }
                break;
            case R.id.deleteAll_button:
                // Asks for confirmation before removing every collected entry.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.remove_all);
                builder.setPositiveButton(R.string.find_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (progressDialog == null) {
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setCanceledOnTouchOutside(false);
                                }
                                try {
                                    progressDialog.setMessage(getString(R.string.removing));
                                    progressDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs the delete-all request off the main thread and reports only
                                // a message code.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (NetworkCheck.check(getActivity()) == null) {
                                            handler.sendEmptyMessage(TIP_NO_NETWORK);
                                            return;
                                        }
                                        // All parameters go in the URL, and the form body is left
                                        // empty.
                                        String url = ServerUrl.REMOVE_ALL_COUESEWARE_COLLECT
                                                + "userId=" + userId
                                                + "&validateCode=" + validateCode;
                                        List<NameValuePair> params = new ArrayList<NameValuePair>();

                                        String result = GetXML.doPost(url, params);
                                        if (result == null || "".equals(result)) {
                                            handler.sendEmptyMessage(TIP_LOADING_NO);
                                            return;
                                        }
                                        String retu = RemoveCollectionJson
                                                .getRemoveCollectionJson(result);
                                        // "0" is the only reply handled as success. Any other
                                        // value, including a null parse result, shows
                                        // RemoveCollectionJson.result.
                                        if ("0".equals(retu)) {
                                            handler.sendEmptyMessage(NOTIFY_REMOVE_ALL_SET);
                                        } else {
                                            handler.sendEmptyMessage(NOTIFY_DATA_REMOVE_NO_SET);
                                        }

                                    }
                                }).start();
                            }
                        });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
                break;
            default:
                break;
        }
    }

    // 长按删除 短按看视频详情
    private void setListViewClick() {
        collectionListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // Tapping list-view position 3 opens weikeMsgList.get(2), because
                        // POSITION_NUM is 1. Position 0 does nothing.
                        if (arg2 > POSITION_NUM - 1) {
                            Intent intent = new Intent(getActivity(),
                                    WeikeDetailsActivity.class);
                            intent.putExtra("videoId", weikeMsgList.get(arg2
                                    - POSITION_NUM).getId());
                            startActivity(intent);
                        }
                    }
                });
        collectionListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, final int arg2, long arg3) {
                        // Positions below POSITION_NUM open no dialog.
                        if (arg2 > POSITION_NUM - 1) {
                            // Read now, on the main thread, so a list reloaded meanwhile cannot
                            // change which entry is removed.
                            final String videoId = weikeMsgList.get(arg2 - POSITION_NUM).getId();
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    getActivity());
                            builder.setTitle(R.string.remove_ok);
                            builder.setPositiveButton(R.string.find_sure,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            if (progressDialog == null) {
                                                progressDialog = new ProgressDialog(
                                                        getActivity());
                                                progressDialog
                                                        .setCanceledOnTouchOutside(false);
                                            }
                                            try {
                                                progressDialog
                                                        .setMessage(getString(R.string.removing));
                                                progressDialog.show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            new Thread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (NetworkCheck
                                                            .check(getActivity()) == null) {
                                                        handler.sendEmptyMessage(TIP_NO_NETWORK);
                                                        return;
                                                    }
                                                    // The video id captured above, the user id and the
                                                    // validateCode all go in the URL, with an empty form
                                                    // body.
                                                    String url = ServerUrl.REMOVE_COURSEWARE_COLLECT
                                                            + "videoId="
                                                            + videoId
                                                            + "&userId="
                                                            + userId
                                                            + "&validateCode="
                                                            + validateCode;
                                                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                                                    String result = GetXML.doPost(
                                                            url, params);
                                                    if (result == null
                                                            || "".equals(result)) {
                                                        handler.sendEmptyMessage(TIP_LOADING_NO);
                                                        return;
                                                    }
                                                    String retu = RemoveCollectionJson
                                                            .getRemoveCollectionJson(result);
                                                    // isRemove is set before the message is sent, so
                                                    // handler sees it when NOTIFY_DATA_REMOVE_OK_SET is
                                                    // handled.
                                                    if ("0".equals(retu)) {
                                                        isRemove = true;
                                                        handler.sendEmptyMessage(NOTIFY_DATA_REMOVE_OK_SET);
                                                    } else {
                                                        handler.sendEmptyMessage(NOTIFY_DATA_REMOVE_NO_SET);
                                                    }

                                                }
                                            }).start();

                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel, null);
                            builder.create().show();
                        }
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. All list and adapter changes happen here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIP_NO_NETWORK:
                    // Re-evaluates load-more against count, which a search-mode worker may have
                    // set to 0.
                    initSetPullLoad();
                    if (isAdded()) {
                        MainActivity activity=(MainActivity)getActivity();
                        // These toasts appear only when the host activity's flag field equals 2.
                        if(activity.flag==2){
                            Toast.makeText(getActivity(), R.string.noNetwork,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case TIP_LOADING_NO:
                    if (isAdded()) {
                        MainActivity activity=(MainActivity)getActivity();
                        if(activity.flag==2){
                            Toast.makeText(getActivity(), R.string.loadingNo,
                                    Toast.LENGTH_SHORT).show();
                            // The indicators are stopped together with the toast. The tail below
                            // still stops refresh when a request had cleared updateFlag.
                            collectionListView.stopLoadMore();
                            collectionListView.stopRefresh();
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case TIP_SERVER_ERROR:
                    if (isAdded()) {
                        MainActivity activity=(MainActivity)getActivity();
                        if(activity.flag==2){
                            Toast.makeText(getActivity(), R.string.serverError,
                                    Toast.LENGTH_SHORT).show();
                            collectionListView.stopLoadMore();
                            collectionListView.stopRefresh();
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case NOTIFY_DATA_SET:
                    if (isAdded()) {
                        // After flushData, flag is false and the page replaces the list. A
                        // load-more keeps flag true and appends, so page 2 of 10 rows takes the
                        // list from 10 to 20.
                        if (!flag) {
                            weikeMsgList.clear();
                        }
                        weikeMsgList.addAll(pageList);
                        collectionListView.requestLayout();
                        // The adapter is handed the same list again before the change notice.
                        adapter.flushData(weikeMsgList,
                                GlobalConstants.COLLECTION);
                        adapter.notifyDataSetChanged();
                        initSetPullLoad();
                        // After a single removal, the removal text is shown instead of the no-data
                        // toast, even when the reload comes back empty.
                        if (!isRemove) {
                            if (pageList.size() == 0) {
                                MainActivity activity=(MainActivity)getActivity();
                                if(activity.flag==2){
                                    Toast.makeText(getActivity(), R.string.noData,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        if (isRemove) {
                            Toast.makeText(getActivity(),
                                    RemoveCollectionJson.result,
                                    Toast.LENGTH_SHORT).show();
                            isRemove = false;
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case NOTIFY_DATA_SEARCH_SET:
                    // Search results close the search dialog before the rows are updated.
                    if(alertDialog!=null&&alertDialog.isShowing()){
                        alertDialog.cancel();
                    }
                    if (isAdded()) {
                        if (!flag) {
                            weikeMsgList.clear();
                        }
                        weikeMsgList.addAll(pageList);
                        collectionListView.requestLayout();
                        adapter.flushData(weikeMsgList,
                                GlobalConstants.COLLECTION);
                        adapter.notifyDataSetChanged();
                        initSetPullLoad();
                        if (!isRemove) {
                            if (pageList.size() == 0) {
                                // Unlike the full-list case, this no-data toast does not depend on
                                // the activity's flag.
                                Toast.makeText(getActivity(), R.string.noData,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (isRemove) {
                            Toast.makeText(getActivity(),
                                    RemoveCollectionJson.result,
                                    Toast.LENGTH_SHORT).show();
                            isRemove = false;
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case NOTIFY_DATA_NO:
                    initSetPullLoad();
                    if (isAdded()) {
                        MainActivity activity=(MainActivity)getActivity();
                        if(activity.flag==2){
                            // Shows the text that CollectionJson left in result when the reply had
                            // no rows.
                            Toast.makeText(getActivity(), CollectionJson.result,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case NOTIFY_DATA_REMOVE_OK_SET:
                    // The list is cleared here because the tail below sets flag back to true, so
                    // the reload's data message appends to this empty list. flushData also clears
                    // updateFlag, and the tail sets it back to true.
                    weikeMsgList.clear();
                    adapter.notifyDataSetChanged();
                    // The progress dialog stays open until the reload's own message dismisses it.
                    flushData();
                    break;
                case NOTIFY_DATA_REMOVE_NO_SET:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (isAdded()) {
                        Toast.makeText(getActivity(),
                                RemoveCollectionJson.result, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case NOTIFY_REMOVE_ALL_SET:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    weikeMsgList.clear();
                    // With the total set to 0 and the adapter emptied, initSetPullLoad finds 0 ==
                    // 0 and disables load-more.
                    count = 0;
                    collectionListView.requestLayout();
                    adapter.flushData(weikeMsgList,
                            GlobalConstants.COLLECTION);
                    adapter.notifyDataSetChanged();
                    initSetPullLoad();
                    if (isAdded()) {
                        Toast.makeText(getActivity(),
                                RemoveCollectionJson.result, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                default:
                    break;
            }
            // Any request started by refresh or load-more cleared updateFlag, so every outcome
            // ends the pull-refresh indicator.
            if (!updateFlag) {
                collectionListView.stopRefresh();
            }
            // A load-more whose page did not arrive asks for the same page next time.
            if (loadFlag && msg.what != NOTIFY_DATA_SET && msg.what != NOTIFY_DATA_SEARCH_SET) {
                pageIndex--;
            }
            // A removal's toast belongs to the reload that follows it, whatever that reload brings.
            if (msg.what != NOTIFY_DATA_REMOVE_OK_SET) {
                isRemove = false;
            }
            // These resets run for every message, failures included, so the next refresh or
            // load-more can start.
            updateFlag = true;
            loadFlag = false;
            flag = true;
        }
    };

    @Override
    public void onDestroy() {
        if (updateDataReceiver != null) {
            // Undoes the registration made in onCreateView on the same activity.
            getActivity().unregisterReceiver(updateDataReceiver);
        }
        super.onDestroy();
    }

}
