/*
 * Shows a settings screen with two left-hand entries, storage and about, and focusing either one
 * swaps the right-hand panel between a list of storage volumes and an about panel with an update
 * button. refreshDownloadFolder gathers volumes by one of several device-dependent routes and
 * fills in their sizes. On most routes it then checks the saved "pref_video_storage" path against
 * the volumes, picks a replacement if the path is gone, and reloads download data. getStorgePath
 * rebuilds one SizeViewLayout row per volume, and clicking a row pauses downloads and makes that
 * volume the new saved path. Focus changes are reported to the host through
 * OnFragmentInteractionListener, so the host can decide whether focus may leave left or down.
 */
package com.obnedor.server.websocket.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.api.KKOpenAPI;
import com.rd.tools.MountInfo;
import com.rd.tools.RDTools;
import com.obnedor.server.App;
import com.obnedor.server.FileDownload.MyFileDownloaderManager;
import com.obnedor.server.R;
import com.obnedor.server.bean.StorageBean;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.bean.VideoInfo;
import com.obnedor.server.dbase.DBConfig;
import com.obnedor.server.dbase.MyDatabaseHelper;
import com.obnedor.server.dbase.VideoDao;
import com.obnedor.server.server.ApkDownloadService;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.websocket.base.BaseFragment;
import com.obnedor.server.websocket.dialog.SwitchDefaultDownloadDirDialog;
import com.obnedor.server.websocket.util.HimdiaStorageUtil;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.obnedor.server.websocket.util.TextUtilSuper;
import com.obnedor.server.websocket.view.SizeViewLayout;
import com.obnedor.server.websocket.view.UpdataDialog;

import java.io.File;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The host activity must implement OnFragmentInteractionListener, or onAttach throws; the focus
 * listeners call mListener without a null check, so they rely on the fragment being attached.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
  private static final String ARG_PARAM1="param1";
  private static final String ARG_PARAM2="param2";
  private static final String TAG=SettingFragment.class.getSimpleName();
  private String mParam1;
  private String mParam2;
  private ImageView img_updata, img_updata_about;
  /**
   * When true, onActivityCreated does not give the storage entry initial focus; setClearFocus must
   * be called before the activity is created to have an effect.
   */
  private boolean isClearFocus;
  private Button tv_update;
  /**
   * Rows currently placed in ll_size after its first child; getStorgePath uses this count to know
   * how many children to remove before rebuilding.
   */
  private ArrayList<SizeViewLayout> mSizeViews=new ArrayList<SizeViewLayout>();
  private String version;
  private String apkUrl;
  /**
   * Set by setHaveNewVersion; it gates the update badges in onActivityCreated and the dialog in
   * onClick.
   */
  private boolean newVersion=false;
  private TextView tv_storage, tv_about;
  private RelativeLayout rl_about, rl_storage;
  /**
   * 0 after the storage entry gains focus and 1 after the about entry does.
   */
  private int rlLastFocusType=0;
  private LinearLayout scrollView, ll_about, ll_size;
  private TextView title;

  private List<StorageBean> ZDeviceList =new ArrayList<>();

  /**
   * Latest volume list; refreshDownloadFolder either clears it, replaces it with a new list, or
   * assigns it the list returned by getMntPath, depending on the device route.
   */
  private List<StorageBean> mStorageBeanList=new ArrayList<StorageBean>();
  private OnFragmentInteractionListener mListener;

  /**
   * Stores both strings in the argument bundle so they survive fragment re-creation; onCreate
   * reads them back.
   */
  public static SettingFragment newInstance (String param1, String param2) {
    SettingFragment fragment=new SettingFragment();
    Bundle args=new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public static SettingFragment newInstance () {
    return new SettingFragment();
  }

  public SettingFragment () {
    // Required empty public constructor
  }

  @Override
  public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null when the fragment comes from the no-argument newInstance, and then both
    // params stay null.
    if (getArguments() != null) {
      mParam1=getArguments().getString(ARG_PARAM1);
      mParam2=getArguments().getString(ARG_PARAM2);
    }

  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view=inflater.inflate(R.layout.fragment_setting, container, false);
    ll_size=(LinearLayout) view.findViewById(R.id.ll_size);
    tv_storage=(TextView) view.findViewById(R.id.tv_storage);
    rl_about=(RelativeLayout) view.findViewById(R.id.rl_about);
    rl_storage=(RelativeLayout) view.findViewById(R.id.rl_storage);
    scrollView=(LinearLayout) view.findViewById(R.id.scrollview);
    ll_about=(LinearLayout) view.findViewById(R.id.ll_about);
    tv_update=(Button) view.findViewById(R.id.tv_update);
    tv_about=(TextView) view.findViewById(R.id.tv_about);
    title=(TextView) view.findViewById(R.id.title);
    try {
      if ("http://www.example".contains("http://test.example")) {
        title.setText(getVersonName() + " (测试)");
      } else {
        title.setText(getVersonName());
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    tv_update.setOnClickListener(this);
    // While the update button holds focus, the host is told that moving down is allowed; losing
    // focus revokes that.
    tv_update.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange (View v, boolean hasFocus) {
        mListener.onSettingFragmentCanDown(hasFocus);
      }
    });
    img_updata_about=(ImageView) view.findViewById(R.id.img_updata_about);
    img_updata=(ImageView) view.findViewById(R.id.img_updata);

    //存储
    rl_storage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange (View v, boolean hasFocus) {
        // Storage entry gaining focus records type 0, lets focus leave to the left, highlights the
        // row with translucent grey, and shows the storage panel; losing focus restores
        // translucent black.
        if (hasFocus) {
          rlLastFocusType=0;
          mListener.onSettingFragmentCanLeft(true);
          rl_storage.setBackgroundColor(Color.parseColor("#7F252525"));
          switchContent(false);
        } else {
          mListener.onSettingFragmentCanLeft(false);
          rl_storage.setBackgroundColor(Color.parseColor("#7F000000"));
        }
      }
    });
    //关于
    rl_about.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange (View v, boolean hasFocus) {
        // Unlike the storage entry, the about entry reports down-navigation on every focus change,
        // both gaining and losing.
        mListener.onSettingFragmentCanDown(hasFocus);
        if (hasFocus) {
          rlLastFocusType=1;
          switchContent(true);
          mListener.onSettingFragmentCanLeft(true);
          rl_about.setBackgroundColor(Color.parseColor("#7F252525"));
        } else {
          mListener.onSettingFragmentCanLeft(false);
          rl_about.setBackgroundColor(Color.parseColor("#7F000000"));
        }
      }
    });
    return view;
  }

  /**
   * Reads versionName of this app's own package; getActivity must be non-null, so it can only run
   * while the fragment is attached.
   */
  private String getVersonName () throws PackageManager.NameNotFoundException {
    PackageManager packageManager=getActivity().getPackageManager();
    PackageInfo packageInfo=packageManager.getPackageInfo(getActivity().getPackageName(), 0);
    return packageInfo.versionName;
  }

  @Override
  public void onActivityCreated (@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    ALog.e("onActivityCreated");
    // The first volume scan runs here because it needs both the activity and the views inflated in
    // onCreateView.
    refreshDownloadFolder();
    if (!isClearFocus) {
      rl_storage.requestFocus();
    }
    rl_storage.setOnClickListener(this);
    rl_about.setOnClickListener(this);
    // Badges appear only if setHaveNewVersion(true, ...) ran before this point; a later call only
    // affects what the update button does.
    if (newVersion) {
      img_updata.setVisibility(View.VISIBLE);
      img_updata_about.setVisibility(View.VISIBLE);
    }


  }

  public void onButtonPressed (Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  public void setClearFocus (boolean isClearFocus) {
    this.isClearFocus=isClearFocus;
  }

  @Override
  public void onAttach (Context context) {
    ALog.e("onAttach");
    super.onAttach(context);
    // Any other context type fails fast here, rather than failing on the first focus change.
    if (context instanceof OnFragmentInteractionListener) {
      mListener=(OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
        + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach () {
    super.onDetach();
    mListener=null;
  }

  @Override
  public void onDestroyView () {
    super.onDestroyView();

  }

  /**
   * Lets the host learn of focus moves inside the fragment so it can allow or block D-pad moves
   * down and to the left.
   */
  public interface OnFragmentInteractionListener {

    void onFragmentInteraction (Uri uri);

    void onSettingFragmentCanDown(boolean isFocus);

    void onSettingFragmentCanLeft(boolean isFocus);
  }

  @Override
  public void onClick (View v) {
    // rl_storage and rl_about also send clicks here, but only the update button has a case; it
    // does nothing unless a newer version was reported.
    switch (v.getId()) {
      case R.id.tv_update://弹出框
        if (newVersion) {
          showUpdataDialog();
        }
        break;
    }
  }

  /**
   * 切换存储/关于内容
   *
   * @param isAbout 是否显示关于
   */
  private void switchContent (boolean isAbout) {
    // INVISIBLE rather than GONE keeps both panels' layout space, so swapping does not shift the
    // layout; the active tab text turns white and the other takes tv_size_color.
    if (isAbout) {
      tv_storage.setTextColor(getResources().getColor(R.color.tv_size_color));
      tv_about.setTextColor(getResources().getColor(R.color.white));
      scrollView.setVisibility(View.INVISIBLE);
      ll_about.setVisibility(View.VISIBLE);
    } else {

      tv_storage.setTextColor(getResources().getColor(R.color.white));
      tv_about.setTextColor(getResources().getColor(R.color.tv_size_color));
      scrollView.setVisibility(View.VISIBLE);
      ll_about.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * fragment获取焦点(默认存储项获取焦点)
   */
  public void onGetFocus () {
    // rl_storage is null before onCreateView, so calls made earlier are ignored.
    if (rl_storage != null) {
      rl_storage.requestFocus();
    }
  }

  /**
   * USB插拔状态变化时刷新存储列表
   */
  public void usbStutaChange () {
    // The refresh needs getActivity for its platform calls, so plug events that arrive while
    // detached are dropped.
    if (getActivity() != null) {
      refreshDownloadFolder();
    }
  }

  /**
   * 获取SD卡和USB盘符
   */
  public void refreshDownloadFolder () {
    // On one specific device model the scan waits 500 ms on a Handler bound to the calling
    // thread's Looper, then lists mount points, fills sizes and rebuilds the rows; this route
    // never checks or resets the saved storage path.
    if (Build.MODEL.equals("HD920B二代")) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run () {

          NumberFormat nf=NumberFormat.getNumberInstance();
          nf.setMaximumFractionDigits(2);
          mStorageBeanList=HimdiaStorageUtil.getMntPath();//获取USB和TF卡

          ALog.d("HD920B二代_获取硬盘个数==" + mStorageBeanList.size());
          for (int i=0; i < mStorageBeanList.size(); i++) {
            mStorageBeanList.get(i).blockSize=String.valueOf(HimdiaStorageUtil.getTotalSize(mStorageBeanList.get(i).path));
            mStorageBeanList.get(i).aliveSize=String.valueOf(HimdiaStorageUtil.getAvailableSize(mStorageBeanList.get(i).path));
            ALog.d("HD920B二代==path==" + mStorageBeanList.get(i).path + "   ,blockSize==" + mStorageBeanList.get(i).blockSize + "   aliveSize==" + mStorageBeanList.get(i).aliveSize);
          }
          getStorgePath(mStorageBeanList);
        }
      }, 500);
    } else {
      // When KKOpenAPI reports a matching TV, the scan runs synchronously on the calling thread
      // and lists every volume path except primary external storage, labelled 硬盘.
      if (KKOpenAPI.getInstance(getActivity()).isSelnolixTV()) {
        mStorageBeanList.clear();
        boolean reset=true;

        String[] kkpath=KKOpenAPI.getInstance(getActivity()).getVolumePaths();
        for (int i=0; i < kkpath.length; i++) {
          if (kkpath[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            continue;
          } else {//获取除手机存储外的存储
            StorageBean storageBean=new StorageBean();
            storageBean.path=kkpath[i];
            storageBean.blockSize=String.valueOf(KKOpenAPI.getInstance(getActivity()).getVolumeTotalSize(storageBean.path));
            storageBean.aliveSize=String.valueOf(KKOpenAPI.getInstance(getActivity()).getVolumeFreeSize(storageBean.path));
            storageBean.type="硬盘";
            mStorageBeanList.add(storageBean);
          }
        }
        // Rows are built before the saved path is checked, so after a reset the choice marks still
        // reflect the old value until the next refresh.
        getStorgePath(mStorageBeanList);
        String sd_absolutePath=App.SHAR_PREF.getString("pref_video_storage", null);
        ALog.d("设置页默认路径" + sd_absolutePath);
        for (StorageBean bean : mStorageBeanList) {
          ALog.d("设置页存在的路径" + bean.path);
          if (!TextUtilSuper.isEmpty(sd_absolutePath) && sd_absolutePath.equals(bean.path)) {
            reset=false;
            break;
          }
        }
        // Example: volumes /mnt/a and /mnt/b with saved path /mnt/c leave reset true; the
        // preference is first set to the four-letter string "null", then the first non-primary
        // entry of kkpath, /mnt/a, is saved and download data is reloaded. If every path is
        // primary storage, the string "null" remains.
        if (reset) {
          App.SHAR_PREF.edit().putString("pref_video_storage", "null").commit();
          for (int i=0; i < kkpath.length; i++) {
            if (kkpath[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
              continue;
            } else {
              ALog.d("设置页重新获取默认路径==" + kkpath[i]);
              App.SHAR_PREF.edit().putString("pref_video_storage", kkpath[i]).commit();
              ProInitConfig.getDownloadVideoInfoToDB(getActivity(), true, true);

              break;
            }
          }
        }

      } else {

        // Other devices build the list on an io thread and rebuild the rows in onNext on the main
        // thread; call never signals completion, so onCompleted does not run.
        Observable.create(new Observable.OnSubscribe<List<StorageBean>>() {
          @Override
          public void call (Subscriber<? super List<StorageBean>> subscriber) {
            boolean reset=true;
            // a new list, as the main thread may still be handling the one an earlier refresh passed on
            mStorageBeanList=new ArrayList<StorageBean>();
            // On this model every available storage except primary external storage is listed,
            // labelled USB when the path contains "usb" and TF otherwise.
            if (Build.MODEL.equals("GOOVIS G1")) {

              List<StorageInfo> mStorgeInfoList=StorageUtil.listAvaliableStorage(getActivity());
              for (int i=0; i < mStorgeInfoList.size(); i++) {

                StorageBean storageBean=new StorageBean();
                if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(mStorgeInfoList.get(i).path)) {
                  storageBean.path=mStorgeInfoList.get(i).path;
                  if (storageBean.path.contains("usb")) {
                    storageBean.type="USB";

                  } else {
                    storageBean.type="TF";

                  }
                  mStorageBeanList.add(storageBean);
                }
              }


            } else {
              // In this RDTools device mode, mount type 1 is listed as USB and type 2 as 硬盘; type
              // 0 and any other value are left out.
              if (RDTools.getDeviceMode().equals("HDEngine")) {

                // The io thread may run after the fragment detaches; then getActivity is null and
                // no volumes are listed.
                if (getActivity() != null) {

                  List<MountInfo> mountInfos=RDTools.getMountInfos(getActivity());
                  for (int i=0; i < mountInfos.size(); i++) {
                    StorageBean storageBean=new StorageBean();
                    storageBean.path=mountInfos.get(i).getMountPath();
                    if (mountInfos.get(i).getMountType() == 0) {
                      // 类型0不列出
                    } else if (mountInfos.get(i).getMountType() == 1) {

                      storageBean.type="USB";
                      mStorageBeanList.add(storageBean);

                    } else if (mountInfos.get(i).getMountType() == 2) {

                      storageBean.type="硬盘";
                      mStorageBeanList.add(storageBean);
                    }


                  }

                }

              } else {

                // The fallback route takes the mount points from HimdiaStorageUtil and drops the
                // entry equal to primary external storage.
                mStorageBeanList=HimdiaStorageUtil.getMntPath();

                for (int i=0; i < mStorageBeanList.size(); i++) {
                  ALog.d("setting-storage-path==" + mStorageBeanList.get(i).path);
                  if (mStorageBeanList.get(i).path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    mStorageBeanList.remove(i);
                  }
                }
              }
            }

            // Every listed volume gets its total and free sizes as decimal strings, and reset
            // becomes false if any path equals the saved one.
            String sd_absolutePath=App.SHAR_PREF.getString("pref_video_storage", null);
            ALog.d("设置页默认路径" + sd_absolutePath);
            for (StorageBean bean : mStorageBeanList) {
              ALog.d("设置页存在的路径" + bean.path);
              bean.blockSize=String.valueOf(HimdiaStorageUtil.getTotalSize(bean.path));
              bean.aliveSize=String.valueOf(HimdiaStorageUtil.getAvailableSize(bean.path));
              if (!TextUtilSuper.isEmpty(sd_absolutePath) && sd_absolutePath.equals(bean.path)) {
                reset=false;
              }
            }


            // The replacement is chosen per route: the first non-primary volume on the specific
            // model, the first volume with nonzero total size in the RDTools mode, and otherwise
            // StorageUtil's default external path. If that yields an empty path, the preference
            // stays as the string "null" and no reload happens.
            if (reset) {
              App.SHAR_PREF.edit().putString("pref_video_storage", "null").commit();
              if (Build.MODEL.equals("GOOVIS G1")) {
                for (int i=0; i < mStorageBeanList.size(); i++) {
                  if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(mStorageBeanList.get(i).path)) {
                    continue;
                  } else {
                    sd_absolutePath=mStorageBeanList.get(i).path;
                    break;
                  }
                }
              } else if (RDTools.getDeviceMode().equals("HDEngine")) {
                App.SHAR_PREF.edit().putString("pref_video_storage", "null").commit();
                for (int i=0; i < mStorageBeanList.size(); i++) {
                  if (HimdiaStorageUtil.getTotalSize(mStorageBeanList.get(i).path) != 0) {
                    sd_absolutePath=mStorageBeanList.get(i).path;
                    break;
                  }
                }

              } else {
                sd_absolutePath=StorageUtil.getDefaultExternalStoragePath();
              }


              if (!TextUtilSuper.isEmpty(sd_absolutePath)) {
                ALog.d("设置页重新获取默认路径==" + sd_absolutePath);
                App.SHAR_PREF.edit().putString("pref_video_storage", sd_absolutePath).commit();
                ProInitConfig.getDownloadVideoInfoToDB(getActivity(), true, true);
              }


            } else {
              // When the saved path is still present, download data is reloaded anyway, so every
              // refresh on this route triggers a reload.
              ProInitConfig.getDownloadVideoInfoToDB(getActivity(), true, true);
            }
            ALog.d("设置页最后路径集合" + mStorageBeanList.size());
            // The emitted list is the field object itself, so the zero-size filtering in onNext
            // also changes mStorageBeanList.
            subscriber.onNext(mStorageBeanList);
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<List<StorageBean>>() {
            @Override
            public void onCompleted () {

            }

            @Override
            public void onError (Throwable e) {
              e.printStackTrace();
            }

            @Override
            public void onNext (List<StorageBean> listPath) {

              // Zero-capacity volumes are dropped; i-- rechecks the element that shifted into slot
              // i. Example: totals [0, 0, 5] remove index 0 twice and then keep the third entry.
              for (int i=0; i < listPath.size(); i++) {
                if (HimdiaStorageUtil.getTotalSize(listPath.get(i).path) == 0) {
                  listPath.remove(i);
                  i--;
                }
              }

              getStorgePath(listPath);
              ALog.d("设置页默认路径" + App.SHAR_PREF.getString("pref_video_storage", null));
            }
          });
      }
    }
  }


  /**
   * 移除存储地址
   */
  public void refreshDownloadFolderOff () {
    // Runs on an io thread: it re-reads the mount points, fills their sizes, and if the saved path
    // is still among them, clears the database path and closes the database helper. The main
    // thread then drops zero-capacity volumes and rebuilds the rows. The saved preference is not
    // changed.
    Observable.create(new Observable.OnSubscribe<List<StorageBean>>() {
      @Override
      public void call (Subscriber<? super List<StorageBean>> subscriber) {

        List<StorageBean> listPath=HimdiaStorageUtil.getMntPath();
        String sd_absolutePath=App.SHAR_PREF.getString("pref_video_storage", null);
        ALog.d("默认路径:::" + sd_absolutePath);
        for (StorageBean bean : listPath) {
          ALog.d("存在的路径:" + bean.path);
          bean.blockSize=String.valueOf(HimdiaStorageUtil.getTotalSize(bean.path));
          bean.aliveSize=String.valueOf(HimdiaStorageUtil.getAvailableSize(bean.path));

          if (!TextUtilSuper.isEmpty(sd_absolutePath) && sd_absolutePath.equals(bean.path)) {
            DBConfig.getInstance().setDbPath(null);
            MyDatabaseHelper.getHelper(getActivity()).close();
          }

        }
        subscriber.onNext(listPath);
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Subscriber<List<StorageBean>>() {
        @Override
        public void onCompleted () {

        }

        @Override
        public void onError (Throwable e) {
          e.printStackTrace();
        }

        @Override
        public void onNext (List<StorageBean> listPath) {

          for (int i=0; i < listPath.size(); i++) {
            if (HimdiaStorageUtil.getTotalSize(listPath.get(i).path) == 0) {
              listPath.remove(i);
              i--;
            }
          }
          getStorgePath(listPath);
          ALog.d("listPath" + listPath.size());
        }
      });
  }

  /**
   * Rebuilds the volume rows; blockSize and aliveSize must hold decimal numbers, which every
   * refresh route sets, because Long.valueOf throws on anything else.
   */
  public void getStorgePath (List<StorageBean> listPath) {
    int viewSizes=mSizeViews.size();
    ALog.d("viewSizes" + viewSizes);
    // ll_size's first child is kept, and the earlier rows start at index 1; for a single row,
    // removeViewAt(1) is the same as removeViews(1, 1).
    if (viewSizes == 1) {
      ll_size.removeViewAt(1);
    } else if (viewSizes > 1) {
      ll_size.removeViews(1, viewSizes);
    }

    mSizeViews.clear();

    final int size=listPath.size();
    int pos=1;
    SizeViewLayout sizeViewLayout=null;
    for (final StorageBean bean : listPath) {
      // Rows are skipped while detached, because SizeViewLayout needs an activity context.
      if (getActivity() == null) {
        continue;
      }
      sizeViewLayout=new SizeViewLayout(getActivity());
      sizeViewLayout.setTag(bean.path);
      //点击事件，切换存储设备
      sizeViewLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (final View v) {
          // Clicking the volume that is already the default does nothing; the comparison here is
          // case-sensitive.
          if (!bean.path.equals(App.SHAR_PREF.getString("pref_video_storage", null))) {
            final SwitchDefaultDownloadDirDialog switchDefaultDownloadDirDialog=new SwitchDefaultDownloadDirDialog(getActivity());
            switchDefaultDownloadDirDialog.setSwitchDirListener(new SwitchDefaultDownloadDirDialog.SwitchDirListener() {
              @Override
              public void switchDir () {
                //1.状态切换
                for (SizeViewLayout sizeViewLayout : mSizeViews) {
                  sizeViewLayout.setChooseed(false);
                  sizeViewLayout.changeStatus();
                }
                SizeViewLayout s=(SizeViewLayout) v;
                //只切换到容量不为0的存储
                if (HimdiaStorageUtil.getTotalSize((String) s.getTag()) != 0) {
                  s.setChooseed(true);
                  s.changeStatus();
                  //2.停止下载，切换数据库
                  try {
                    // Active tasks are paused in the downloader and saved as paused, and waiting
                    // tasks are only saved as paused. Then the new path is stored and download
                    // data is reloaded. An SQLException raised before the preference write leaves
                    // the old default in place.
                    List<VideoInfo> videoInfos=VideoDao.getInstance().queryForAll();
                    for (int i=0; i < videoInfos.size(); i++) {
                      if (videoInfos.get(i).state.equals("active")) {
                        MyFileDownloaderManager.getInstance().pause(videoInfos.get(i).id);
                        videoInfos.get(i).state="paused";
                        VideoDao.getInstance().update(videoInfos.get(i));
                        Log.e("切换盘符", "暂停任务：" + videoInfos.get(i).file);
                      } else if (videoInfos.get(i).state.equals("waiting")) {
                        videoInfos.get(i).state="paused";
                        VideoDao.getInstance().update(videoInfos.get(i));
                        Log.e("切换盘符", "暂停任务：" + videoInfos.get(i).file);
                      }
                    }
                    App.SHAR_PREF.edit().putString("pref_video_storage", (String) s.getTag()).commit();
                    ALog.e("切换盘符后，新默认路径==" + s.getTag());
                    ProInitConfig.getDownloadVideoInfoToDB(getActivity(), true, true);
                  } catch (SQLException e) {
                    e.printStackTrace();
                  }

                }

              }
            });
          }
        }
      });
      // The initial choice mark compares paths ignoring case, unlike the case-sensitive check in
      // the click handler.
      String curStoragePath=App.SHAR_PREF.getString("pref_video_storage", null);
      if (curStoragePath != null && curStoragePath.equalsIgnoreCase(bean.path)) {
        sizeViewLayout.setChooseed(true);
        sizeViewLayout.img_choice.setImageResource(R.drawable.gray_choose);
      }
      ll_size.addView(sizeViewLayout);
      mSizeViews.add(sizeViewLayout);
      sizeViewLayout.tv_type.setText(bean.type);
      // The displayed name is the text after the last slash, so "/mnt/usb_sda1" shows "usb_sda1";
      // a path with no slash gives lastIndexOf -1 and is shown whole.
      final String path=bean.path.substring(bean.path.lastIndexOf("/") + 1);
      ALog.d("设置path==" + bean.toString());
      sizeViewLayout.tv_name.setText(path);
      sizeViewLayout.tv_size.setText(Formatter.formatFileSize(getContext(), Long.valueOf(bean.blockSize)));
      sizeViewLayout.tv_leaving.setText(Formatter.formatFileSize(getContext(), Long.valueOf(bean.aliveSize)));
      // Only the last built row reports its focus to the host, telling it whether moving down is
      // allowed. pos counts from 1, so with three volumes the third row gets the listener.
      if (pos == size) {
        sizeViewLayout.setViewFocusChange(new SizeViewLayout.IViewFocusChange() {
          @Override
          public void onViewHaveFocus (boolean hasFocus) {
            ALog.d("onViewHaveFocus:" + hasFocus);
            mListener.onSettingFragmentCanDown(hasFocus);
          }
        });
      }
      pos++;

    }
  }

  /**
   * Wraps the path in a File and runs the .aria2 cleanup on it.
   */
  public static void deleteDir (String pPath) {
    File dir=new File(pPath);
    deleteDirWihtFile(dir);
  }

  /**
   * Only the top level of dir is scanned. For each regular file ending in ".aria2", every file in
   * its parent (dir itself) is deleted, subdirectories are handled recursively, and then the
   * parent is deleted. A null, missing or non-directory argument returns at once.
   */
  public static void deleteDirWihtFile (File dir) {
    if (dir == null || !dir.exists() || !dir.isDirectory())
      return;
    for (File file : dir.listFiles()) {
      if (file.isFile()) {
        if (file.getName().endsWith(".aria2")) {
          String parent=file.getParent();
          File dir_parent=new File(parent);
          File[] files=dir_parent.listFiles();
          for (int i=0; i < files.length; i++) {
            if (files[i].isFile()) {
              files[i].delete();
            } else if (files[i].isDirectory()) {
              deleteDirWihtFile(files[i]);
            }
          }
          // File.delete removes a directory only if it is empty, so this succeeds only when
          // everything above was removed.
          dir_parent.delete();
        }
      }
    }
  }


  /**
   * Records whether an update exists plus its version and APK URL; the dialog reads version and
   * apkUrl when it is shown.
   */
  public void setHaveNewVersion (boolean b, String version, String apkurl) {
    this.newVersion=b;
    this.version=version;
    this.apkUrl=apkurl;
  }

  /**
   * The positive button starts ApkDownloadService with the URL under "downloadurl" and tells the
   * builder to start its download. Dismissing the dialog releases the builder; the listener is
   * attached after show but still fires on the later dismissal.
   */
  public void showUpdataDialog () {
    final UpdataDialog.Builder builder=new UpdataDialog.Builder(getActivity());
    builder.setTitle("发现新版本" + version);
    builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
      @Override
      public void onClick (DialogInterface Dialog, int which) {
        Intent intent=new Intent(getActivity(), ApkDownloadService.class);
        intent.putExtra("downloadurl", apkUrl);
        getActivity().startService(intent);
        builder.startDownload();
      }
    });
    final UpdataDialog updataDialog=builder.create();
    updataDialog.show();
    updataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss (DialogInterface Dialog) {
        builder.release();
      }
    });
  }

}
