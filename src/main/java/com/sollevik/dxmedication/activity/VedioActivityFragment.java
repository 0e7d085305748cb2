/*
 * Shows a scrolling list of videos fetched from the server and auto-plays the one that ends up
 * fully on screen. onAttach reads the bundle from the hosting VedioActivity and, when it carries a
 * KEY, requests the list. A valid 200 reply is reordered so the video named by the bundle's id
 * comes first, then handed to VideoListAdapter, whose getView binds each row's player, text and
 * buttons. When scrolling stops, autoPlayVideo starts the first fully visible player or releases
 * all players. A praise tap asks for the phone permission and then sends a like request through
 * the same AsyncHttpClient whose requests are cancelled in onDetach.
 */
package com.sollevik.dxmedication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.sollevik.dxmedication.R;
import com.sollevik.dxmedication.adapter.PermissionAdapter;
import com.sollevik.dxmedication.app.constans.HttpConstants;
import com.sollevik.dxmedication.application.MyApplication;
import com.sollevik.dxmedication.bean.Categorya;
import com.sollevik.dxmedication.bean.ResponseData;
import com.sollevik.dxmedication.util.DeviceUtil;
import com.sollevik.dxmedication.util.GsonUtil;
import com.sollevik.dxmedication.util.JsonValidator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

/**
 * 视屏主页页面
 */
public class VedioActivityFragment extends Fragment {
    @Bind(R.id.videoList)
    ListView videoList;
    /**
     * Set in onAttach from the hosting VedioActivity. Its KEY selects the list to fetch, and its
     * id names the video to move first, auto-play, and show cvideoView on row 1 for.
     */
    Bundle bundlefrommian;
    /**
     * List from the latest successful reply; the adapter keeps a reference to this same instance,
     * so the reordering done here is the order the rows show.
     */
    ArrayList<Categorya> categorya_video;
    /**
     * Shared by the list request and every praise request, so cancelling it in onDetach stops both
     * kinds.
     */
    public AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    /**
     * Scroll figures written by onScroll; autoPlayVideo reads visibleCount to know how many
     * on-screen child rows to check.
     */
    public int firstVisible = 0;
    public int visibleCount = 0;
    public int totalCount = 0;

    String praisenum;
    View view;

    /**
     * 获取视屏列表
     */
    public void getAllStatusList(String key) {
        // The request runs asynchronously with HttpConstants.indexpic(key) as its parameters;
        // nothing is shown until a valid 200 reply arrives, and a failure leaves the list as it
        // was.
        asyncHttpClient.get(getActivity(), HttpConstants.articlec, HttpConstants.indexpic(key),

                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                        // The body is decoded with the platform default charset.
                        String json = new String(responseBody);
                        JsonValidator jsonValidator = new JsonValidator();
                        boolean isValidated = jsonValidator.validate(json);
                        // A body that fails JsonValidator is dropped without any message.
                        if (isValidated) {

                            ResponseData statusList = GsonUtil.fromJson(json, ResponseData.class);

                            if (statusList.getResultcode().equals("200")) {
                                categorya_video = statusList.getResultvalue().getCategorya();
                                // move the requested video to the top of the list
                                if (bundlefrommian.getString("id") != null && categorya_video.size() > 1) {
                                    // Each matching entry is removed and reinserted at index 0,
                                    // and the items before it shift up by one, so the loop never
                                    // revisits it. For example [A, B, C] with the id of C becomes
                                    // [C, A, B] at i = 2. A single-item list is skipped since its
                                    // item is already on top.
                                    for (int i = 0; i < categorya_video.size(); i++) {
                                        if (categorya_video.get(i).getId().equals(bundlefrommian.getString("id"))) {
                                            Categorya temp = categorya_video.get(i);
                                            categorya_video.remove(i);
                                            categorya_video.add(0, temp);
                                        }
                                    }
                                }
                                // A new adapter is created for each reply, replacing any earlier
                                // one.
                                videoList.setAdapter(new VideoListAdapter(getActivity(), categorya_video));
                            }

                        }

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a VedioActivity.
        bundlefrommian = ((VedioActivity) activity).getbundle_video();
        // Without a KEY no request is made and the list stays empty.
        if (bundlefrommian.getString("KEY") != null)
            getAllStatusList(bundlefrommian.getString("KEY"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The list and praise replies need the activity and the list, so they must not arrive now.
        asyncHttpClient.cancelAllRequests(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vedio, container, false);
        // Fills videoList through the generated ViewBinder; onDestroyView unbinds it back to null.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the idle state drives playback: once a touch scroll or fling settles, the visible
        // rows are checked.
        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Log.e("videoTest", "SCROLL_STATE_FLING");
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        Log.e("videoTest", "SCROLL_STATE_IDLE");
                        // view is an AbsListView here, so the overload that scans all visible rows
                        // is chosen.
                        autoPlayVideo(view);

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Log.e("videoTest", "SCROLL_STATE_TOUCH_SCROLL");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per scroll. The counts are stored on every call; the
                // first visible position is stored only when it changes.
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
                if (firstVisible == firstVisibleItem) {
                    return;
                }
                firstVisible = firstVisibleItem;
            }
        });
    }

    void autoPlayVideo(AbsListView view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        // getChildAt indices are relative to the first visible row, so 0 to visibleCount - 1
        // covers just the rows on screen; rows without a videoplayer view are skipped.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.videoplayer) != null) {
                JCVideoPlayerStandard jcVideoPlayerStandard = view.getChildAt(i).findViewById(R.id.videoplayer);

                Rect rect = new Rect();
                // getLocalVisibleRect gives the on-screen part of the player in its own
                // coordinates, so it is fully visible only when that part runs from 0 to its full
                // height. For a 400 px player, top 0 and bottom 400 plays; scrolled 120 px off the
                // top gives top 120 and the row is passed over.
                jcVideoPlayerStandard.getLocalVisibleRect(rect);
                int videoheight = jcVideoPlayerStandard.getHeight();
                Log.e("videoTest", "i=" + i + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
                // the player is fully visible
                if (rect.top == 0 && rect.bottom == videoheight) {
                    // Only a normal or failed player is started. A player in any other state is left alone,
                    // but the method still returns, so nothing is released.
                    if (jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                        Log.e("videoTest", jcVideoPlayerStandard.currentState + "======================performClick======================");

                        // Playback is started by clicking the player's own start button, and the
                        // started player is recorded in MyApplication.VideoPlaying.
                        jcVideoPlayerStandard.startButton.performClick();
                        MyApplication.getInstance().VideoPlaying = jcVideoPlayerStandard;
                    }
                    return;
                }
            }
        }
        // Reached only when no visible row has a fully visible player: all players are released
        // and the recorded player is cleared.
        Log.e("videoTest", "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        MyApplication.getInstance().VideoPlaying = null;
    }

    /**
     * Single-row variant called from getView for row 0; unlike the list scan it releases nothing
     * when the player is not fully visible, and it expects the row to hold a videoplayer view.
     */
    void autoPlayVideo(View view) {
        Log.e("videoTest", "firstVisiblePos  =  " + firstVisible + "visibleItemCount =  " + visibleCount);
        if (view != null) {

            JCVideoPlayerStandard jcVideoPlayerStandard = view.findViewById(R.id.videoplayer);

            Rect rect = new Rect();
            jcVideoPlayerStandard.getLocalVisibleRect(rect);
            int videoheight = jcVideoPlayerStandard.getHeight();
            Log.e("videoTest", "i=" + 0 + "===videoheight3:" + videoheight + "===rect.top:" + rect.top + "===rect.bottom:" + rect.bottom);
            if (rect.top == 0 && rect.bottom == videoheight) {
                if (jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_NORMAL || jcVideoPlayerStandard.currentState == JCVideoPlayer.CURRENT_STATE_ERROR) {
                    Log.e("videoTest", jcVideoPlayerStandard.currentState + "======================performClick======================");

                    jcVideoPlayerStandard.startButton.performClick();
                    MyApplication.getInstance().VideoPlaying = jcVideoPlayerStandard;
                }
                return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Rows reuse convertView through VideoHolder, and each row's buttons capture that row's data
     * at bind time.
     */
    public class VideoListAdapter extends BaseAdapter {
        public MyApplication appContext = (MyApplication) MyApplication.getContext();
        LayoutInflater mInflater;
        ArrayList<Categorya> categorya_video;
        Context context;

        private MyApplication appContextVA;

        public VideoListAdapter(Context context, ArrayList<Categorya> categorya_video) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.categorya_video = categorya_video;
            appContextVA = (MyApplication) MyApplication.getContext();
        }

        @Override
        public int getCount() {
            return categorya_video.size();
        }

        class VideoHolder {
            JCVideoPlayerStandard jcVideoPlayer;
            TextView titleView;
            TextView desView;
            TextView pubtimeView;
            TextView cvideoView;
            Button praise_red1;
            Button booking_vedio;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            VideoHolder holder;
            // A recycled row still holds the player of the row it showed before, so that player is
            // released before the view is rebound to another video.
            if (convertView != null && convertView.getTag() != null &&
                    convertView.getTag() instanceof VideoHolder) {
                ((VideoHolder) convertView.getTag()).jcVideoPlayer.release();
            }
            if (convertView != null && convertView.getTag() != null &&
                    convertView.getTag() instanceof VideoHolder) {
                holder = (VideoHolder) convertView.getTag();
            } else {
                holder = new VideoHolder();
                // Inflated without a parent; the holder caches each child view and is stored as
                // the tag so the check above can recognise it on reuse.
                convertView = mInflater.inflate(R.layout.item_videoview, null);
                holder.jcVideoPlayer = convertView.findViewById(R.id.videoplayer);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.desView = convertView.findViewById(R.id.desc);
                holder.pubtimeView = convertView.findViewById(R.id.public_time);
                holder.cvideoView = convertView.findViewById(R.id.commendvideo);
                holder.praise_red1 = convertView.findViewById(R.id.praise_red1);
                holder.booking_vedio = convertView.findViewById(R.id.booking_vedio);
                convertView.setTag(holder);
            }
            // Set anew on every bind. It opens WebViewActivity with the addressip property as its
            // link and a fixed title under KEY.
            holder.booking_vedio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VedioActivityFragment.this.getActivity(),
                        WebViewActivity.class);
                intent.putExtra("link",
                        VedioMainActivity.appContext
                                .getProperty("addressip"));
                intent.putExtra("KEY", "在线咨询");
                VedioActivityFragment.this.getActivity().startActivity(intent);

                }
            });
            holder.praise_red1.setText(categorya_video.get(position).getClicknum() + "人点赞");
            // The listener captures the position, click count and id at bind time; rebinding a
            // recycled view replaces it with one for the new row.
            holder.praise_red1.setOnClickListener(new MyOnclickListener(position, categorya_video.get(position).getClicknum(), categorya_video.get(position).getId()));
            // setUp reports whether the video was set; only then is the thumbnail loaded with
            // Glide below.
            boolean Setted = holder.jcVideoPlayer.setUp(categorya_video.get(position).getVideourl(), 0, "");
            holder.titleView.setText(categorya_video.get(position).getTitle());
            holder.desView.setText(categorya_video.get(position).getDescribe());
            holder.pubtimeView.setText(categorya_video.get(position).getTime());
            // When the bundle's video is found it is moved to position 0, so that row tries to
            // auto-play as soon as it is bound; convertView is a View, so the single-row overload
            // is used.
            if (position == 0 && bundlefrommian.getString("id") != null) {
                autoPlayVideo(convertView);
            }
            // Every other bind hides cvideoView, which also resets a recycled view that showed it
            // before.
            if (position == 1 && bundlefrommian.getString("id") != null) {
                holder.cvideoView.setVisibility(View.VISIBLE);
            } else {
                holder.cvideoView.setVisibility(View.GONE);
            }
            if (Setted) {
                Glide.with(getActivity())
                        .load(categorya_video.get(position).getVideoimgurl())
                        .into(holder.jcVideoPlayer.thumbImageView);
            }
            return convertView;
        }

        class MyOnclickListener implements View.OnClickListener {

            private int position;
String clicknum,titleid;
            public MyOnclickListener(int position, String clicknum, String id) {
                this.position = position;
                this.clicknum = clicknum;
                this.titleid = id;
            }

            @Override
            public void onClick(final View v) {
                // The like request is sent only after the phone permission is granted; a denial
                // opens the settings reminder dialog instead.
                PermissionAdapter.getInstance(getActivity()).requestPhonePermission(new PermissionAdapter.PermissionVerifyCallBack() {
                    @Override
                    public void onPermissionGet() {
                        // The app id from DeviceUtil and this row's id make up the request
                        // parameters.
                        praise(DeviceUtil.getInstance(appContext).getAppId(),v,clicknum,titleid);
                    }

                    @Override
                    public void onPermissionLost() {
                        showMissingPermissionDialog();
                    }

                });
            }
        }
    }

    /**
     * Because the dialog is not cancelable, the user must either finish the activity with the
     * negative button or go to the app's settings.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.system_settings_reminder));
        builder.setMessage(getString(R.string.system_settings_message));
        // 拒绝（退出应用）
        builder.setNegativeButton(getString(R.string.system_settings_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });

        // 设置（跳转到系统设置界面）
        builder.setPositiveButton(getString(R.string.system_settings), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        // Opens this app's details page in system settings, addressed by a package: URI built from
        // the package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(intent);
    }

    /**
     * Each response updates the button that was tapped for it, with the count captured at bind.
     */
    protected void praise(String AppId, View v, String clicknum, String titleid) {
        this.view = v;
        this.praisenum = clicknum;
        // Uses the shared client, so a pending like is cancelled along with everything else in
        // onDetach.
        asyncHttpClient.get(getActivity(), HttpConstants.clicklike, HttpConstants.kidexpertsco(AppId, titleid),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                        String result = new String(responseBody);
                        JsonValidator jsonValidator = new JsonValidator();
                        boolean isValidated = jsonValidator.validate(result);
                        if (isValidated) {
                            ResponseData json = GsonUtil.fromJson(result, ResponseData.class);
                            // On a 200 result the button shows the bound count plus one, for
                            // example clicknum "12" gives "13人点赞"; no count is read back from the
                            // server.
                            if (json != null && json.getResultcode() != null && "200".equals(json.getResultcode())) {
                                ((Button) v).setText(Integer.parseInt(clicknum) + 1 + "人点赞");
                                Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();

                            } else {
                                // Any other result shows the server's message, while a null parse
                                // shows nothing.
                                if (json != null) {
                                    Toast.makeText(getActivity(), json.getResultmsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Invalid JSON gets a fixed server-error toast.
                            Toast.makeText(getActivity(), "服务器json格式错误,正在抢修", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Network failures are ignored and the button keeps its old text.
                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });


    }
}
