/*
 * Drives a home-screen fragment with a QR code image and three focusable advert tiles (left, right
 * top, right bottom). Once the host activity exists it shows bundled drawables in the tiles, then
 * starts two independent loads. The QR code URL comes from shared preferences if it was saved less
 * than two hours ago; otherwise it is fetched through NewHttpMethodsManager and saved with a
 * timestamp. The advert list comes from an OkHttp GET; its entries 0, 1 and 2 replace the three
 * tile images and decide what each tile's click opens. Focus changes toggle tile borders, and the
 * host activity must implement OnFragmentInteractionListener to receive bottom-right focus events.
 */
package com.obnedor.server.websocket.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.obnedor.server.App;
import com.obnedor.server.NewHttpMethodsManager;
import com.obnedor.server.R;
import com.obnedor.server.bean.Advert;
import com.obnedor.server.bean.QrCodeBean;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.activity.VideoDetialActivity;
import com.obnedor.server.websocket.base.BaseFragment;
import com.obnedor.server.websocket.json.ParseNormalJson;
import com.obnedor.server.websocket.util.ViewUtil;
import com.obnedor.server.websocket.view.ImageViewSubClass;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends BaseFragment implements View.OnFocusChangeListener,View.OnClickListener{
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Bundle keys used by the two-argument newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // 两小时毫秒数
    private static final int CALLBACK_INTERVAL = 2*60*60*1000;

    /**
     * Copied from the arguments bundle in onCreate; they stay null when the no-argument factory
     * created the fragment.
     */
    private String mParam1;
    private String mParam2;

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private ImageView imageView;
    /**
     * Tiles whose setShowBorder is driven by onFocusChange; the same instance receives click and
     * focus events for all three and dispatches on view id.
     */
    private ImageViewSubClass iv_left, iv_right_top, iv_right_bottom, iv_qrcode_down;
    private RequestQueue mQueue;
    /**
     * Holds App.md5Sn at the moment a QR request is made; an empty value stops the request.
     */
    private String mImei;
    /**
     * Adverts parsed from the getAdvert response, in tile order: index 0 is the left tile, 1 the
     * right top, 2 the right bottom. It stays null until a successful response, and onClick then
     * falls back to fixed videos.
     */
    private List<Advert> mListAdvert;
    /**
     * Kept in a field so onDestroy can unsubscribe a QR request that is still pending.
     */
    private Subscriber<QrCodeBean> qrCodeBeanSubscriber;


    public MainFragment() {


        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MainFragment.
     */
    public static MainFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments bundle, so they are restored with the fragment
        // and read in onCreate.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No arguments are set here, so getArguments() returns null in onCreate and both params stay
     * null.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_left, container, false);
        // Views are looked up once here; the other methods of this class reach them through these
        // fields.
        imageView = (ImageView) view.findViewById(R.id.iv_qrcode);
        iv_left = (ImageViewSubClass) view.findViewById(R.id.iv_left);
        iv_right_top = (ImageViewSubClass) view.findViewById(R.id.iv_right_top);
        iv_right_bottom = (ImageViewSubClass) view.findViewById(R.id.iv_right_bottom);
        iv_left.setOnFocusChangeListener(this);
        iv_right_top.setOnFocusChangeListener(this);
        iv_right_bottom.setOnFocusChangeListener(this);
        iv_left.setOnClickListener(this);
        iv_right_top.setOnClickListener(this);
        iv_right_bottom.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundled drawables fill the tiles first, so they are not blank while the advert request
        // is in flight. The remote loads start here rather than in onCreateView because both use
        // getActivity().
        ImageLoaderUtils.displayImage(getActivity().getApplicationContext(), iv_left, R.drawable.left_ad2);
        ImageLoaderUtils.displayImage(getActivity().getApplicationContext(), iv_right_top, R.drawable.iv_right_top_one);
        ImageLoaderUtils.displayImage(getActivity().getApplicationContext(), iv_right_bottom, R.drawable.iv_right_bottom);
        getWxQRcodeNew();
        // Requests the adverts with place 2 and App.md5Sn as sn; the result lands in mListAdvert
        // asynchronously.
        getAdvert(2, App.md5Sn);
    }

    /**
     * Forwards to the host only while attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that lacks OnFragmentInteractionListener throws at once, so
        // every later mListener call assumes the host implements both interface methods.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached activity from receiving callbacks.
        mListener = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Each tile shows a border exactly while it holds focus. The bottom-right tile also
        // reports its focus state to the host through onRightViewHasFoucs.
        switch (v.getId()) {
            case R.id.iv_left:
                iv_left.setShowBorder(hasFocus);
                break;
            case R.id.iv_right_top:
                iv_right_top.setShowBorder(hasFocus);
                break;
            case R.id.iv_right_bottom:
                iv_right_bottom.setShowBorder(hasFocus);
                mListener.onRightViewHasFoucs(hasFocus);
                ALog.d("iv_right_bottom焦点"+hasFocus);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops onNext from writing preferences or loading an image into this
        // fragment after it is destroyed.
        if (qrCodeBeanSubscriber != null && !qrCodeBeanSubscriber.isUnsubscribed()) {
            qrCodeBeanSubscriber.unsubscribe();
        }
        // Releases the image resources held by the three tiles when the fragment itself is
        // destroyed.
        ViewUtil.releaseImageViewResouce(iv_left);
        ViewUtil.releaseImageViewResouce(iv_right_top);
        ViewUtil.releaseImageViewResouce(iv_right_bottom);
        super.onDestroy();
    }

    private void getWxQRcodeNew() {
        //读取本地二维码地址
        String url = App.SHAR_PREF.getString("qrcode_url", null);
        // A missing or empty cached URL (TextUtils.isEmpty treats null as empty) always goes to
        // the network.
        if (TextUtils.isEmpty(url)) {
            //请求网络获取
            getWxQRcode();
        } else {
            //2小时需要重新刷新
            long timeStart = App.SHAR_PREF.getLong("qrcode_time", 0);
            // A missing qrcode_time defaults to 0, so the elapsed time is huge and a network fetch
            // follows.
            long timeEnd = System.currentTimeMillis();
            // CALLBACK_INTERVAL is 2*60*60*1000 = 7,200,000 ms and is widened to long here. A URL
            // saved 7,300,000 ms ago is fetched again, while one saved 7,000,000 ms ago is reused.
            if ((timeEnd - timeStart) > CALLBACK_INTERVAL) {
                //请求网络获取
                getWxQRcode();
            } else {
                ALog.d("加载本地二维码");
                // Both the cached path and the fresh-fetch path end in getQrCodeImage.
                getQrCodeImage(url);
            }
        }
    }

    private void getWxQRcode() {
        ALog.d("在线获取二维码");
        // App.md5Sn identifies the device to the QR request; if it is empty, the else branch shows
        // a toast and sends nothing.
        mImei = App.md5Sn;
        Log.d("md5Sn", String.valueOf(mImei));
        if (!TextUtils.isEmpty(mImei)) {
            // A new subscriber replaces the field on each fetch, so onDestroy only ever
            // unsubscribes the latest one.
            qrCodeBeanSubscriber = new Subscriber<QrCodeBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // A failed fetch shows a toast and leaves the cached URL and timestamp
                    // untouched, so the next call tries the network again.
                    ToastUtil.showToastText("获取二维码失败，请重试");
                    e.printStackTrace();
                }

                @Override
                public void onNext(QrCodeBean qrCodeBean) {
                    // commit() writes the URL and the current time together and synchronously;
                    // getWxQRcodeNew compares this timestamp against CALLBACK_INTERVAL to decide
                    // whether to reuse the URL.
                    App.SHAR_PREF.edit().putString("qrcode_url", qrCodeBean.url).putLong("qrcode_time", System.currentTimeMillis()).commit();
                    getQrCodeImage(qrCodeBean.url);
                }
            };
            // The request runs asynchronously; results arrive through the subscriber above.
            NewHttpMethodsManager.getInstance().getMainQrCode(mImei, qrCodeBeanSubscriber);
        } else {
            ToastUtil.showToastText("获取二维码失败，请重试.");
        }
    }

    /**
     * Loads the URL into the QR image view, passing the qrcode_def drawable and -1 to
     * ImageLoaderUtils alongside it.
     */
    private void getQrCodeImage(String url) {
        //加载imageview
        ImageLoaderUtils.displayImage(getActivity(), imageView, R.drawable.qrcode_def, -1, url);
    }


    @Override
    public void onDestroyView() {
        // Clears the tile drawables when the view hierarchy goes away; onDestroy later releases
        // their resources.
        super.onDestroyView();
        iv_left.setImageDrawable(null);
        iv_right_top.setImageDrawable(null);
        iv_right_bottom.setImageDrawable(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility changes are only logged; no loading or focus work depends on them.
        if (hidden) {
            ALog.e("不可见");
        } else {
            ALog.e("可见");
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Receives the bottom-right tile's focus state from onFocusChange.
         */
        void onRightViewHasFoucs(boolean hasFocus);
    }

    @Override
    public void onClick(View v) {
        // Each tile reads the advert at its own index (0, 1 or 2). Type "1" or "3" opens
        // VideoDetialActivity with the advert's play_id, url and type. Type "2" opens the advert's
        // link with a VIEW intent. Any other type does nothing. If the list is null or too short
        // for that index, a fixed video with type "3" opens instead. For example, with two adverts
        // loaded, the left and right-top tiles use the adverts while the right-bottom tile opens
        // its fixed video.
        switch (v.getId()) {
            case R.id.iv_left:
                if (mListAdvert != null && mListAdvert.size() > 0) {
                    if ((mListAdvert.get(0).type.equals("1")) || (mListAdvert.get(0).type.equals("3"))) {
                        Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                        intent.putExtra("playid", mListAdvert.get(0).play_id);
                        intent.putExtra("isVideo", true);
                        intent.putExtra("videoPath", mListAdvert.get(0).url);
                        intent.putExtra("type", mListAdvert.get(0).type);
                        startActivity(intent);
                    } else if (mListAdvert.get(0).type.equals("2")) {
                        Intent intent = new Intent();
                        // The action string equals Intent.ACTION_VIEW, so the system routes the
                        // link URI to an app registered to view it.
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(mListAdvert.get(0).link);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } else {
                    // Fallback used when no advert covers index 0, including before getAdvert's
                    // response arrives.
                    Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                    intent.putExtra("playid", "8027735");
                    intent.putExtra("isVideo", true);
                    intent.putExtra("videoPath", "http://cdn.example/yanshi/%5B4K%E6%BC%94%E7%A4%BA%5D%E6%96%B0%E5%88%BA%E5%AE%A2%E4%BF%A1%E6%9D%A1.ts");
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
                break;
            case R.id.iv_right_top:
                if (mListAdvert != null && mListAdvert.size() > 1) {
                    if ((mListAdvert.get(1).type.equals("1")) || (mListAdvert.get(1).type.equals("3"))) {
                        Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                        intent.putExtra("playid", mListAdvert.get(1).play_id);
                        intent.putExtra("isVideo", true);
                        intent.putExtra("videoPath", mListAdvert.get(1).url);
                        intent.putExtra("type", mListAdvert.get(1).type);
                        startActivity(intent);
                    } else if (mListAdvert.get(1).type.equals("2")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(mListAdvert.get(1).link);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } else {
                    // Fallback used when the list has fewer than two entries.
                    Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                    intent.putExtra("playid", "8027734");
                    intent.putExtra("isVideo", true);
                    intent.putExtra("videoPath", "http://cdn.example/yanshi/%5B4K%E6%BC%94%E7%A4%BA%5D%E6%9E%81%E4%B9%90%E7%A9%BA%E9%97%B4.mp4");
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
                break;
            case R.id.iv_right_bottom:
                if (mListAdvert != null && mListAdvert.size() > 2) {
                    if ((mListAdvert.get(2).type.equals("1")) || (mListAdvert.get(2).type.equals("3"))) {
                        Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                        intent.putExtra("playid", mListAdvert.get(2).play_id);
                        intent.putExtra("isVideo", true);
                        intent.putExtra("videoPath", mListAdvert.get(2).url);
                        intent.putExtra("type", mListAdvert.get(2).type);
                        startActivity(intent);
                    } else if (mListAdvert.get(2).type.equals("2")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(mListAdvert.get(2).link);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } else {
                    // Fallback used when the list has fewer than three entries.
                    Intent intent = new Intent(getActivity(), VideoDetialActivity.class);
                    intent.putExtra("playid", "8027747");
                    intent.putExtra("isVideo", true);
                    intent.putExtra("videoPath", "http://cdn.example/yanshi/%5B4K%E8%AF%95%E7%9C%8B%5D%E5%A8%81%E5%B0%94%E9%A1%BF%E6%96%AF%E8%88%AA%E6%8B%8D.mp4");
                    intent.putExtra("type", "3");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Builds a GET URL with place and sn as query parameters and enqueues it on a new
     * OkHttpClient. The callback runs on an OkHttp background thread. Only a JSON body whose
     * resultcode is "000000" is used: its row field is parsed into mListAdvert, and tile images
     * are then updated on the UI thread for as many of the first three entries as exist. For
     * example, one advert updates only the left tile.
     */
    public void getAdvert(int place, String sn) {
        String url = "http://ads.example/Hometheater/web/index.php?r=advert/index&place=" + place + "&sn=" + sn;
        ALog.d("家庭影院广告首页url==" + url);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body into memory; it can be consumed only once, so it
                // is kept in responseStr.
                String responseStr = response.body().string();
                ALog.e("家庭影院广告首页url=" + responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Any other result code leaves mListAdvert and the tiles as they were.
                    if (jsonObject.getString("resultcode").equals("000000")) {
                        String row = jsonObject.getString("row");
                        // mListAdvert is replaced here even if the activity is gone, so onClick
                        // still sees the latest list.
                        mListAdvert = ParseNormalJson.fromJsonAdvert(row);
                        // getActivity() returns null once the fragment is detached; a response
                        // arriving then skips the image update.
                        final Activity activity = getActivity();
                        if (mListAdvert != null && mListAdvert.size() > 0 && activity != null) {
                            // View changes must run on the UI thread, not on the OkHttp callback
                            // thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The size checks are repeated inside the Runnable because it
                                    // reads the field again when it runs on the UI thread.
                                    if (mListAdvert != null) {
                                        if (mListAdvert.size() > 0) {
                                            // Each tile gets the ad's pic URL, with its bundled
                                            // drawable from onActivityCreated passed in both
                                            // drawable slots.
                                            ImageLoaderUtils.displayImage(activity.getApplicationContext(), iv_left, R.drawable.left_ad2, R.drawable.left_ad2, mListAdvert.get(0).pic);
                                        }
                                        if (mListAdvert.size() > 1) {
                                            ImageLoaderUtils.displayImage(activity.getApplicationContext(), iv_right_top, R.drawable.iv_right_top_one, R.drawable.iv_right_top_one, mListAdvert.get(1).pic);
                                        }
                                        if (mListAdvert.size() > 2) {
                                            ImageLoaderUtils.displayImage(activity.getApplicationContext(), iv_right_bottom, R.drawable.iv_right_bottom, R.drawable.iv_right_bottom, mListAdvert.get(2).pic);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing resultcode or row key, is only logged; the
                    // tiles keep their current images.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 右下角控件设置焦点
     */
    public void imageRequestFoucs() {
        // Lets the host move focus onto the bottom-right tile. This needs onCreateView to have
        // run, since iv_right_bottom is assigned there.
        iv_right_bottom.requestFocus();
    }
}
