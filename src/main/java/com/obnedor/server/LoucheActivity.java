/*
 * Hosts the app's four tab pages (home, downloads, local storage, settings) as fragments and turns
 * remote-control D-pad keys into moves between the tab buttons and the page contents. The
 * fragments report where their focus sits through listener callbacks, which store flags in fields.
 * The four key handlers read those flags together with mCurrentFragmentIndex to decide whether to
 * switch pages or let the system move focus. On creation the activity works out a default video
 * storage path on a background thread and saves it in the "pref_video_storage" preference. It then
 * registers a storage-media or USB receiver, chosen by device, that refreshes the storage and
 * settings pages, and starts two services after a delay. On some devices it also asks the server
 * for version info and offers an update.
 */
package com.obnedor.server;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.api.KKOpenAPI;
import com.rd.tools.MountInfo;
import com.rd.tools.RDTools;
import com.obnedor.server.bean.AppInfo;
import com.obnedor.server.bean.StorageBean;
import com.obnedor.server.bean.StorageInfo;
import com.obnedor.server.receiver.UsbStateReceiver;
import com.obnedor.server.server.ObnedorService;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.StorageUtil;
import com.obnedor.server.util.ToastUtil;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.SocketService;
import com.obnedor.server.websocket.adapter.MainFragmentAdapter;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.dialog.MainUpdateDialog;
import com.obnedor.server.websocket.dialog.VendorDialog;
import com.obnedor.server.websocket.fragment.MainFragment;
import com.obnedor.server.websocket.fragment.MyDownloadFragment;
import com.obnedor.server.websocket.fragment.SettingFragment;
import com.obnedor.server.websocket.fragment.StorageSambaFragment;
import com.obnedor.server.websocket.util.HimdiaStorageUtil;
import com.obnedor.server.websocket.util.ProInitConfig;
import com.obnedor.server.websocket.util.TextUtilSuper;
import com.obnedor.server.websocket.util.ViewUtil;
import com.obnedor.server.websocket.view.ConstraintUpdataDialog;
import com.obnedor.server.websocket.view.DecoratorViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the listener interfaces of three fragments, so those fragments can push focus-state
 * flags into this activity. onClick and the focus listeners on the four tab buttons drive page
 * changes. onDestroy undoes the receiver registration and subscription made in onCreate.
 */
public class LoucheActivity extends BaseActivity implements View.OnClickListener
        , MainFragment.OnFragmentInteractionListener
        ,SettingFragment.OnFragmentInteractionListener
        ,MyDownloadFragment.OnFragmentInteractionListener{

    private static final String TAG = LoucheActivity.class.getSimpleName();
    private static final int SOCKET_ON_LINE = 100;
    private static final int SOCKET_OFF_LINE = 200;
    private  ImageView imageView;
    /**
     * Counts BACK presses in the current five-second window. It is 0 or 1, because the second
     * press finishes the activity and resets it.
     */
    private int backClickTime;
    /**
     * Filled and cleared only by conn's callbacks.
     */
    private  SocketService mSocketService;
    /**
     * Update badge. It becomes visible once the server reports a higher version than the installed
     * one.
     */
    private   ImageView img_updata;

    // fragment
    private MainFragmentAdapter mMainFragmentAdapter;

    private DecoratorViewPager mViewPage;
    /**
     * These indicator views are toggled only by showLeftIndicatorOld; indicator_local is looked up
     * but never changed there.
     */
    private View indicator_left,indicator_right,indicator_setting,indicator_local;
    private MainFragment mainFragment;
    private MyDownloadFragment myDownloadFragment;
    private SettingFragment mSettingFragment;
    private StorageSambaFragment storageFragment;
    private FragmentManager mFragmentMan;
    /**
     * The fragment shown now. switchContent hides it before showing the next one, so it must
     * always point at a fragment already added to R.id.content.
     */
    private Fragment mContent;
    /**
     * Set first thing in onDestroy, so focus changes during teardown do not start fragment
     * transactions from the first-page focus listener.
     */
    private boolean isDestroying;

    // tabbar  fragemnt
    private static final int MAIN_VIEW = 301;
    /**
     * The four page ids are the values of mCurrentFragmentIndex, and each D-pad handler branches
     * on them.
     */
    private static final int DOWNLOAD_VIEW = 302;
    private static final int SETTING_VIEW = 303;
    private static final int STORAGE_VIEW=304;//本地视频

    /**
     * Holds the page that key handling treats as current. Every path that calls switchContent also
     * updates this field, so the two stay in step.
     */
    private int mCurrentFragmentIndex = MAIN_VIEW; // 标示当前选择页面
    private Button tv_first_page,tv_my_download,tv_setting,tv_local_video;
    ConstraintUpdataDialog updataDialog;


    // 判断焦点离开了右边位置
    private boolean mDownloadViewCanLeft = false; // 判断在myDownladView 中是否正在移动焦点
    /**
     * The download-view flags are written by the MyDownloadFragment callbacks and reset by the
     * download tab's focus listener.
     */
    private boolean mDownloadViewCanRight = false; // myDownladView 中 焦点靠右
    /**
     * Set by onRightViewHasFoucs. When it is true on the home page, Right moves to downloads and
     * Down moves to the first-page tab.
     */
    private boolean mLeftViewNeedChange = false; // TabbarView 条目改变
    private boolean mStorageViewCanLeft = false;

    /**
     * Reset when leaving storage to the right, and reset together with mStorageViewCanLeft in the
     * local-video tab focus listener.
     */
    private boolean mStorageViewCanRight = false;

    // 判断SettingFragment 向下移动焦点
    private boolean settingFragmentCanDown = false;
    //判断Settingfragment向左移动焦点
    private boolean settingFragmentCanLeft = true;


    /**
     * Zero-based tab position (0 home, 1 downloads, 2 storage, 3 settings) of the last page passed
     * to switchContent. The next switch compares against it to pick the slide direction.
     */
    private int anim_orientation = 0;

    /**
     * Used only on devices that fail the media-receiver check in onCreate. onDestroy repeats that
     * check to unregister the matching receiver.
     */
    private UsbStateReceiver usbStateReceiver;
    /**
     * Mount paths, rebuilt by setDefaultPath on an io thread and by mReceiver on the main thread.
     * The default-path logic checks the saved preference against this list.
     */
    private List<StorageBean> mStorageBeanList=new ArrayList<>();
    private List<StorageBean> ZDeviceList=new ArrayList<>();
    public static final int vserion = 116;
    private TextView tips;
    /**
     * True after a key handler has switched pages itself. While it is set, focus landing on the
     * first-page tab does not switch back to home. Focus on any other tab button clears it.
     */
    private boolean flag;//是否屏蔽按键
    boolean isFirstUSB = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setDefaultPath runs before initView and does not touch the fragments. Both receivers and
        // the update subscriber do touch the fragments, so they must be set up after initView has
        // created them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lanuche);
        setDefaultPath();
        initView();
        // Devices matching this mode or model listen for the system media broadcasts. All others
        // use UsbStateReceiver. onDestroy must evaluate the same condition so it unregisters the
        // receiver that was actually registered.
        if (RDTools.getDeviceMode().equals("HDEngine") || Build.MODEL.equals("HD920B二代")) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file URI as their data. Without this scheme the filter
            // would not match them.
            intentFilter.addDataScheme("file");
            registerReceiver(mReceiver, intentFilter);
        }else {
            usbStateReceiver = new UsbStateReceiver(this, new UsbStateReceiver.IUsbState() {
                @Override
                public void OnUsbStateOn(int delayMillis) {
                    // Both callbacks end in the same SHOW_TOAST message on the main-thread
                    // handler.
                    ALog.d("OnUsbStateOn=="+delayMillis);
                    // SHOW_TOAST refreshes the storage and setting pages.
                    // The mount case waits delayMillis, presumably to give the volume time to
                    // appear, while removal refreshes at once.
                    handler.sendEmptyMessageDelayed(SHOW_TOAST, delayMillis);
                }

                @Override
                public void OnUsbStateOff() {
                    // Unplugging needs no settling time, so the refresh is queued at once.
                    handler.sendEmptyMessage(SHOW_TOAST);
                }
            });

            usbStateReceiver.registerReceiver();
        }

        // The ObnedorService and SocketService start 1 s after creation, and the download info is
        // loaded into the database after 3 s, so layout and the first fragment come up first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread, so the runnable already runs there
                // and runOnUiThread executes it right away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Starts ObnedorService, then SocketService, one second after creation.
                        autoStart();
                        //启动socket服务
                        Intent startIntent = new Intent(getApplicationContext(), SocketService.class);
                        startService(startIntent);
                    }
                });
            }
        },1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, three seconds after creation.
                        ProInitConfig.getDownloadVideoInfoToDB(LoucheActivity.this,false,true);
                    }
                });
            }
        },3000);
        // Receives the server's AppInfo, with sys_version in dotted form, and compares it with the
        // installed versionName one number at a time from the left. For example, installed 1.2.3
        // against server 1.3.0 gives equal first numbers, then 3 > 2, so an update is offered.
        // Equal versions never set bUpdate. This subscriber must exist before cooperationVendorUse
        // hands it to the request.
        appInfosub = new Subscriber<AppInfo>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ALog.d(e.toString());
            }

            @Override
            public void onNext(AppInfo appInfo) {

                ALog.d("AppInfo=="+appInfo);
                PackageManager packageManager = getPackageManager();
                PackageInfo packageInfo;
                try {
                    packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    // split takes a regular expression, so the dot is escaped. An unescaped "."
                    // would match every character.
                    String[] versionNameArr = packageInfo.versionName.split("\\.");
                    String[] server_version_Arr = appInfo.sys_version.split("\\.");
                    //版本号大三位分别对应的int型version
                    int version_one = Integer.parseInt(versionNameArr[0]);
                    // The second and third numbers are parsed only when the numbers before them
                    // are equal. A version with fewer parts is read only as far as the comparison
                    // gets.
                    int version_one_ser = Integer.parseInt(server_version_Arr[0]);

                    if (version_one_ser>version_one){
                        bUpdate=true;
                    }else if (version_one_ser==version_one){
                        int version_tow=Integer.parseInt(versionNameArr[1]);
                        int version_tow_ser= Integer.parseInt(server_version_Arr[1]);

                        if (version_tow_ser>version_tow){
                            bUpdate=true;
                        }else if (version_tow_ser==version_tow){
                            // Reached only when the first two numbers match. For example, 2.0.9
                            // against 2.0.10 compares 10 > 9 as integers, not as text.
                            int version_three=Integer.parseInt(versionNameArr[2]);
                            int version_three_ser= Integer.parseInt(server_version_Arr[2]);

                            if (version_three_ser>version_three){
                                bUpdate=true;
                            }
                        }

                    }

                    // bUpdate is a field with no reset in this class, so once set it stays true
                    // for any later emission in this activity instance.
                    if (bUpdate){
                        img_updata.setVisibility(View.VISIBLE);
                        // Hands the version and download URL to the settings page, so it can also
                        // offer the update.
                        mSettingFragment.setHaveNewVersion(true,appInfo.sys_version,appInfo.url);
                        ALog.d("appInfo.url=="+appInfo.url);
                        showUpdataDialog(appInfo.sys_version,appInfo.url);
                    }


                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        cooperationVendorUse();

    }

    /**
     * 使用合作厂商
     */
    private void cooperationVendorUse() {

        // Devices matching any of these display, model or mode checks, or reporting themselves as
        // KKOpenAPI TVs, request update info. For the RDTools mode match the query uses a fixed
        // package name instead of this app's own. Every other device only gets a VendorDialog
        // constructed; whether it shows is up to that class.
        if (Build.DISPLAY.contains("HMD") || Build.DISPLAY.contains("hmd") || Build.MODEL.contains("Q5四代")
                || Build.MODEL.equals("HC100") || Build.MODEL.equals("M330")
                || RDTools.getDeviceMode().equals("HDEngine") || Build.MODEL.equals("GOOVIS G1")
                || Build.MODEL.equals("MiBOX3_PRO") || Build.MODEL.contains("MiBOX")
                || KKOpenAPI.getInstance(this).isSelnolixTV()) {

            if (RDTools.getDeviceMode().equals("HDEngine")) {
                NewHttpMethodsManager.getInstance().getAppUpdataInfo("com.kuke.hdengine", appInfosub);
            } else {
                NewHttpMethodsManager.getInstance().getAppUpdataInfo(getPackageName(), appInfosub);
            }
            ALog.d("包名=" + getPackageName());
            //获取本地版本号 和 版本号返回数据对比
        } else {
            // The reference is not kept, so this activity cannot dismiss or release the dialog
            // later.
            VendorDialog vendorDialog = new VendorDialog(this);
        }
    }
    private  boolean bUpdate=false;
    /**
     * Raw-typed Subscriber, assigned in onCreate and unsubscribed in onDestroy if still active.
     */
    private Subscriber appInfosub;

    /**
     *  usb 检测
     */
    private static final int SHOW_TOAST=0;
    /**
     * Main-thread handler. Its only handled message, SHOW_TOAST (0), shows no toast: it tells the
     * storage and settings fragments that storage state changed. Both fragments must already
     * exist, which initView ensures before any message can be sent.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TOAST:
                    ALog.d("handleMessage==USB插拔监听");
                    storageFragment.usbStutaChange();
                    mSettingFragment.usbStutaChange();
                    break;
                default:
                    break;
            }
        };
    };


   /**
    * Starts ObnedorService with an explicit intent. Calling it again while the service runs does
    * not create a second instance, which is standard startService behavior.
    */
   private void autoStart() {
        Intent intent = new Intent();
        intent.setClass(this, ObnedorService.class);
        startService(intent);

    }

    /**
     * The cast only works when the binder is the in-process SocketBinder that SocketService
     * returns. onServiceDisconnected clears the reference so it never points at a dead service.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSocketService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSocketService = ((SocketService.SocketBinder) service).getService();
        }
    };
    /**
     * Builds the update dialog for the given version and APK URL. Whether it appears is up to
     * MainUpdateDialog. The dismiss listener frees the dialog's resources through release().
     */
    public void showUpdataDialog(String version, final String apkUrl) {
        final MainUpdateDialog mainUpdateDialog=new MainUpdateDialog(this,version, apkUrl);
        mainUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               mainUpdateDialog.release();
            }
        });
    }


    /**
     *  初始化 view
     */

    private void initView() {
        // Wires the tab bar and creates the four fragments. Only the home fragment is added now,
        // and without animation, so mContent and anim_orientation (0) start out matching the home
        // page.
        findViewById(R.id.tv_first_page).setOnClickListener(this);
        findViewById(R.id.tv_my_download).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.tv_local_video).setOnClickListener(this);
        imageView= (ImageView) findViewById(R.id.imageView);
        ImageLoaderUtils.displayImage(getApplicationContext(),imageView, R.drawable.main_bg);
        tips= (TextView) findViewById(R.id.tv_title_tips);

        // tabbar fragment view
        indicator_left = findViewById(R.id.indicator_left);
        indicator_right = findViewById(R.id.indicator_right);
        indicator_setting = findViewById(R.id.indicator_setting);
        indicator_local=findViewById(R.id.indicator_local);

        tv_first_page= (Button) findViewById(R.id.tv_first_page);
        // On a TV remote, moving focus onto a tab button switches pages without a click. This is
        // why each tab has a focus listener as well as onClick.
        tv_first_page.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The flag check stops the first-page tab from pulling the view back to home when
                // a key handler has just moved focus through it. isDestroying guards teardown.
                if (b&& !flag && !isDestroying){

                    switchContent(mainFragment,true, 0);
                    showLeftIndicator(1);
                    mCurrentFragmentIndex = MAIN_VIEW;

                }
            }
        });
       tv_my_download= (Button) findViewById(R.id.tv_my_download);
        tv_my_download.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus resets this page's edge flags and clears focus inside the fragment
                // before switching. That way the next Right or Down decision starts from the tab
                // button rather than stale list state.
                if (b){
                    flag=false;
                    mDownloadViewCanLeft = false;
                    mDownloadViewCanRight = false;
                    settingFragmentCanLeft=false;

                    // setClearFocus(true) comes before switchContent, so the fragment presumably
                    // drops its own focus as it appears.
                    myDownloadFragment.setClearFocus(true);
                    myDownloadFragment.recyleViewNotFousce();
                    switchContent(myDownloadFragment,false, 1);
                    showLeftIndicator(2);
                    mCurrentFragmentIndex = DOWNLOAD_VIEW;
                }
            }
        });
        tv_local_video= (Button) findViewById(R.id.tv_local_video);
        tv_local_video.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same sequence as the download tab, for the storage page and its own edge flags.
                if (b){
                    flag=false;
                    mStorageViewCanLeft=false;
                    mStorageViewCanRight = false;
                    settingFragmentCanLeft=false;

                    storageFragment.setClearFocus(true);
                    storageFragment.recyleViewNotFousce();
                    switchContent(storageFragment,false, 2);
                    showLeftIndicator(3);
                    mCurrentFragmentIndex = STORAGE_VIEW;

                }
            }
        });
      tv_setting= (Button) findViewById(R.id.tv_setting);
        tv_setting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus blocks Left-to-storage until focus leaves this button.
                if (b){
                    flag=false;
                    settingFragmentCanLeft=false;
                    mSettingFragment.setClearFocus(true);
                    switchContent(mSettingFragment,false, 3);
                    showLeftIndicator(4);
                    mCurrentFragmentIndex = SETTING_VIEW;


                }else {
                    // Once focus has left the settings tab, for example into the settings content,
                    // Left is allowed to go back to the storage page.
                    settingFragmentCanLeft=true;
                }
            }
        });

        mFragmentMan = getSupportFragmentManager();
        mainFragment = MainFragment.newInstance();
        myDownloadFragment = MyDownloadFragment.newInstance();
        mSettingFragment = SettingFragment.newInstance();
        storageFragment=StorageSambaFragment.newInstance();
        // mContent must point at the fragment added on the next line, because the first
        // switchContent hides mContent.
        mContent = mainFragment;
        getSupportFragmentManager().beginTransaction().add(R.id.content, mainFragment).commit();
        // Gives the download fragment the title TextView, so it can write its own tips there.
        myDownloadFragment.setTitleTips(tips);
        img_updata= (ImageView) findViewById(R.id.img_updata);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first_page:
                switchContent(mainFragment,true, 0);
                showLeftIndicator(1);
                mCurrentFragmentIndex = MAIN_VIEW;

                break;

            case R.id.tv_my_download:
                switchContent(myDownloadFragment,false, 1);
                showLeftIndicator(2);
                mCurrentFragmentIndex = DOWNLOAD_VIEW;
                break;
            case R.id.tv_local_video:
                switchContent(storageFragment,false,2);
                showLeftIndicator(3);
                mCurrentFragmentIndex=STORAGE_VIEW;
                break;
            case R.id.tv_setting:
                switchContent(mSettingFragment,false, 3);
                showLeftIndicator(4);
                mCurrentFragmentIndex = SETTING_VIEW;
                break;
            default:
                break;
        }
    }

    /*
        界面更换
     */
    public void switchContent(Fragment to, boolean animalLeft, int anim) {
        // Switching to the page already shown does nothing, not even change the animation state.
        if (mContent != to) {
            FragmentTransaction transaction = null;
            // Slide direction comes from comparing tab positions. For example, going from settings
            // (3) to home (0) gives 0 < 3, so the new page slides in from the left. Going from
            // downloads (1) to storage (2) uses the right-hand pair.
            if (anim!=anim_orientation){
                if (anim < anim_orientation) {
                    // 左划顶出
                    transaction = mFragmentMan.beginTransaction().setCustomAnimations(
                            android.R.anim.slide_in_left, R.anim.slide_out_left);
                } else if (anim > anim_orientation) {
                    transaction = mFragmentMan.beginTransaction().setCustomAnimations(
                            R.anim.slide_in_right, R.anim.slide_out_right);
                }
            }
            // Recorded before the commit, so the next switch compares against this page.
            anim_orientation = anim;

            // A page is added on first use and shown on later visits. Hidden fragments keep their
            // views and state, so the lists keep their contents across tab changes.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mContent).add(R.id.content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            mContent = to;


        }
    }

    /**
     * Required by the fragment listener interfaces. Nothing is done with the URI.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    // 下边栏移动
    private void showLeftIndicatorOld(int position) {
        // Positions 1, 2 and 4 each show one of the three indicators. Position 3 hides all of
        // them, and indicator_local is never changed here.
        switch (position) {
            case 1:
                indicator_left.setVisibility(View.VISIBLE);
                indicator_right.setVisibility(View.INVISIBLE);
                indicator_setting.setVisibility(View.INVISIBLE);

                break;
            case 2:
                indicator_left.setVisibility(View.INVISIBLE);
                indicator_right.setVisibility(View.VISIBLE);
                indicator_setting.setVisibility(View.INVISIBLE);
                break;
            case 3:
                indicator_left.setVisibility(View.INVISIBLE);
                indicator_right.setVisibility(View.INVISIBLE);
                indicator_setting.setVisibility(View.INVISIBLE);
                break;
            case 4:
                indicator_left.setVisibility(View.INVISIBLE);
                indicator_right.setVisibility(View.INVISIBLE);
                indicator_setting.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }

    }
    /**
     * Takes a one-based tab position, 1 to 4, matching switchContent's zero-based index plus one.
     * It makes that tab's text white and fake-bold and puts the other three back in the
     * tv_size_color resource without bold. Positions outside 1 to 4 change nothing.
     */
    private  void showLeftIndicator( int position){
        switch (position) {
            case 1:

                tv_first_page.setTextColor(Color.WHITE);
                // Fake bold is set on the button's own TextPaint, so it stays until one of the
                // other cases turns it off.
                TextPaint tp = tv_first_page.getPaint();
                tp.setFakeBoldText(true);

                tv_my_download.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp2 = tv_my_download.getPaint();
                tp2.setFakeBoldText(false);

                tv_setting.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp3 = tv_setting.getPaint();
                tp3.setFakeBoldText(false);

                tv_local_video.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp4 = tv_local_video.getPaint();
                tp4.setFakeBoldText(false);

                break;
            case 2:

                tv_first_page.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp5 = tv_first_page.getPaint();
                tp5.setFakeBoldText(false);

                tv_my_download.setTextColor(Color.WHITE);
                TextPaint tp6 = tv_my_download.getPaint();
                tp6.setFakeBoldText(true);

                tv_setting.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp7 = tv_setting.getPaint();
                tp7.setFakeBoldText(false);
                tv_local_video.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp8 = tv_local_video.getPaint();
                tp8.setFakeBoldText(false);

                break;
            case 3:
                tv_first_page.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tpl = tv_first_page.getPaint();
                tpl.setFakeBoldText(false);

                tv_local_video.setTextColor(Color.WHITE);
                TextPaint tp9 = tv_local_video.getPaint();
                tp9.setFakeBoldText(true);

                tv_setting.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp10 = tv_setting.getPaint();
                tp10.setFakeBoldText(false);

                tv_my_download.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tp11 = tv_my_download.getPaint();
                tp11.setFakeBoldText(false);
                break;
            case 4:

                tv_first_page.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tpa = tv_first_page.getPaint();
                tpa.setFakeBoldText(false);

                tv_my_download.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tpb = tv_my_download.getPaint();
                tpb.setFakeBoldText(false);

                tv_setting.setTextColor(Color.WHITE);
                TextPaint tpc = tv_setting.getPaint();
                tpc.setFakeBoldText(true);

                tv_local_video.setTextColor(getResources().getColor(R.color.tv_size_color));
                TextPaint tpd = tv_local_video.getPaint();
                tpd.setFakeBoldText(false);

                break;
            default:
                break;
        }
    }

    /**
     * settingFragment >下> 如果指示位移动到 play 信号量发送
     * @param b setting 判断指示位在download上面
     */
    @Override
    public void onSettingFragmentCanDown(boolean b) {
        // Read only by dealDownKeyDown on the settings page: true sends focus down to the settings
        // tab button.
        settingFragmentCanDown = b;
    }

    /**
     * Read only by dealLeftKeyDown on the settings page. The settings tab focus listener also
     * overwrites it.
     */
    @Override
    public void onSettingFragmentCanLeft(boolean left) {
        settingFragmentCanLeft=left;
    }

    /**
     * Stores the download fragment's left-edge report; dealLeftKeyDown checks the fragment's own
     * lists instead.
     */
    @Override
    public void onMyDownloadFragment2Left(boolean left) {
        mDownloadViewCanLeft = left;
    }

    /**
     * Stores the download fragment's right-edge report; dealRightKeyDown checks the fragment's own
     * lists instead.
     */
    @Override
    public void onMyDownloadFragment2Right(boolean right) {
        mDownloadViewCanRight = right;
    }
    /**
     * The flag that lets Right and Down leave the home page. dealRightKeyDown and dealDownKeyDown
     * read it only while the home page is current.
     */
    @Override
    public void onRightViewHasFoucs(boolean hasFocus) {
        mLeftViewNeedChange = hasFocus;
    }

    /**
     *  生命周期
     */
    @Override
    protected void onDestroy() {
        // Set before anything else, so focus events fired while views are torn down cannot start a
        // transaction.
        isDestroying=true;
        if (RDTools.getDeviceMode().equals("HDEngine") || Build.MODEL.equals("HD920B二代")) {
            unregisterReceiver(mReceiver);
        }else {
            usbStateReceiver.unRegisterReceiver();
        }
        // Later uses of the field would see null. Messages already in the queue still hold the
        // Handler object itself.
        handler=null;
        // Stops any pending update-info request from calling onNext, which touches views, after
        // the activity is gone.
        if (!appInfosub.isUnsubscribed()) {
            ALog.d("释放消息");
            appInfosub.unsubscribe();
        }
        ViewUtil.releaseImageViewResouce(imageView);
        super.onDestroy();

    }


    /**
     *  返回键退出
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key. Returning false lets the framework's default focus
        // search move focus as usual.
        boolean isDeal;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exit needs two BACK presses within five seconds. The first shows a toast and sets
            // the count to 1. A second press inside the window finishes the activity. Otherwise
            // the timer sets the count back to 0.
            if (backClickTime == 1) {
                backClickTime = 0;
                finish();
            } else {
                ToastUtil.showToastText("再按一下 退出应用");
                backClickTime++;
                // Each first press starts a new Timer. Its task runs on the timer's own thread and
                // only writes backClickTime.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backClickTime = 0;
                    }
                }, 5 * 1000);
            }
            isDeal = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // Left
            // Each D-pad handler returns whether it took over the move. A false result falls
            // through to the default focus search.
            isDeal = dealLeftKeyDown();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // right
            isDeal = dealRightKeyDown();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // down
            isDeal = dealDownKeyDown();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { //up
            isDeal = dealUpKeyDown();
        }else {
            // MENU on the visible storage page calls delateItem. The key is still passed to the
            // base class afterwards.
            if (keyCode==KeyEvent.KEYCODE_MENU){
                if (storageFragment.isVisible()){
                    storageFragment.delateItem();
                }
            }
            isDeal = super.onKeyDown(keyCode, event);
        }
        return isDeal;
    }

    // left
    private boolean dealLeftKeyDown() {
        // Left walks the pages from right to left: settings, then storage, then downloads, then
        // home. Each step also sets flag, so focus landing on a tab button on the way does not
        // trigger a second switch.
        boolean isDeal = false;
        // Leaving settings is allowed only while settingFragmentCanLeft is true. When the settings
        // tab gains focus it sets the flag to false; losing focus sets it back to true.
        if (mCurrentFragmentIndex == SETTING_VIEW) {
            if (settingFragmentCanLeft) {
                storageFragment.restorePos();
                switchContent(storageFragment,true, 2);
                showLeftIndicator(3);
                mCurrentFragmentIndex = STORAGE_VIEW;
                isDeal = true;
                flag=true;
            }

        } else if (mCurrentFragmentIndex == STORAGE_VIEW) {

            // Focus inside the storage content, rather than on a tab button, moves into the
            // download page's content. Focus on a tab button only moves along the tab bar.
            if (!tv_local_video.hasFocus() && !tv_setting.hasFocus()) {

                // With no downloaded videos, the video grid has nothing to focus, so focus goes to
                // the type list instead.
                if (myDownloadFragment.playInfosList.size() == 0) {
                    myDownloadFragment.restorePos();
                    switchContent(myDownloadFragment,true, 1);
                    showLeftIndicator(2);
                    mCurrentFragmentIndex = DOWNLOAD_VIEW;
                    myDownloadFragment.recyleViewHasFousceType();
                    isDeal = true;
                    flag=true;
                    ALog.d("焦点落在我的下载列表页  size() == 0");
                } else {
                    switchContent(myDownloadFragment,true, 1);
                    showLeftIndicator(2);
                    mCurrentFragmentIndex = DOWNLOAD_VIEW;
                    myDownloadFragment.recyleViewHasFousce();
                    isDeal = true;
                    flag=true;
                    ALog.d("焦点落在我的下载列表页");
                }

            } else {
                // Tab-bar path: the download fragment keeps its inner focus cleared and the
                // download tab button takes focus.
                myDownloadFragment.setClearFocus(false);
                switchContent(myDownloadFragment,false, 1);
                tv_my_download.requestFocus();
                showLeftIndicator(2);
                mCurrentFragmentIndex = DOWNLOAD_VIEW;
                isDeal = true;
                flag=true;
            }
        } else if (mCurrentFragmentIndex == DOWNLOAD_VIEW) {
            // Focus in the type list, the left column of the download page, leaves for home and
            // hands focus to the home page's image.
            if (myDownloadFragment.mTypeRecycleView.getFocusedChild() != null) {
                switchContent(mainFragment,true, 0);
                showLeftIndicator(1);
                mCurrentFragmentIndex = MAIN_VIEW;
                mainFragment.imageRequestFoucs();
                isDeal = true;
                flag=true;

            } else if (null != myDownloadFragment.mVideoRecyclerView.getFocusedChild()
                    && (int) myDownloadFragment.mVideoRecyclerView.getFocusedChild().getTag() % 5 == 0) {
                // Reached when the focused tag is a multiple of 5. Each row holds five videos and
                // the tag is the item index, so tags 0, 5 and 10 are the first column, and Left
                // moves focus to the type list. Other columns return false, so the grid moves
                // focus itself.
                ALog.d("myDownloadFragment==dealLeftKeyDown");
                myDownloadFragment.recyleViewHasFousceType();
                isDeal = true;

            } else if (tv_my_download.hasFocus()) {
                // From the download tab button, Left moves to the first-page tab. flag keeps that
                // tab's focus listener from switching a second time.
                switchContent(mainFragment,true, 0);
                showLeftIndicator(1);
                mCurrentFragmentIndex = MAIN_VIEW;
                tv_first_page.requestFocus();
                isDeal = true;
                flag=true;
            }

        }
        // Stays false when none of the cases matched, which leaves the move to the framework.
        return isDeal;
    }

    /**
     * True when any one of the four tab buttons holds focus itself. A focused child inside a tab
     * does not count, because isFocused is used rather than hasFocus.
     */
    public boolean isTabFocus() {
        boolean firstPageFocused = tv_first_page.isFocused();
        boolean localVideoFocused = tv_local_video.isFocused();
        boolean myDownloadFocused = tv_my_download.isFocused();
        boolean settingFocused = tv_setting.isFocused();


        return firstPageFocused || localVideoFocused || myDownloadFocused || settingFocused;
    }

    // right
    private boolean dealRightKeyDown() {
        // Right walks the pages from left to right, mirroring dealLeftKeyDown. A page switch
        // happens only at a right edge: the tab button, the last grid column, or the last item.
        boolean isDeal = false;
        // Home can be left only once the home fragment has reported, through mLeftViewNeedChange,
        // that its focus sits at the right side.
        if (mCurrentFragmentIndex == MAIN_VIEW) {
            if (mLeftViewNeedChange) {
                myDownloadFragment.setClearFocus(false);
                switchContent(myDownloadFragment,false,1);
                myDownloadFragment.recyleViewHasFousceType();
                showLeftIndicator(2);
                mCurrentFragmentIndex = DOWNLOAD_VIEW;
                isDeal = true;
                flag=true;
            }

        } else if (mCurrentFragmentIndex == DOWNLOAD_VIEW) {
            // From the download tab button, Right goes to the local-video tab and the storage
            // page.
            if (tv_my_download.hasFocus()) {
                storageFragment.setClearFocus(false);
                switchContent(storageFragment,false,2);
                showLeftIndicator(3);
                mCurrentFragmentIndex = STORAGE_VIEW;
                tv_local_video.requestFocus();
                isDeal=true;
                flag=true;
            } else if (null != myDownloadFragment.mVideoRecyclerView.getFocusedChild()&&
                    (((int) myDownloadFragment.mVideoRecyclerView.getFocusedChild().getTag() + 1) % 5 == 0  ||  (int) myDownloadFragment.mVideoRecyclerView.getFocusedChild().getTag() + 1==myDownloadFragment.playInfosList.size()) ) {
                // The right edge of the video grid is the last column or the last item. With rows
                // of five, tag 4 gives (4 + 1) % 5 == 0. With seven videos, tag 6 gives 6 + 1 ==
                // 7, the list size. Either case moves focus into the storage content.
                storageFragment.setClearFocus(false);
                switchContent(storageFragment,false,2);
                storageFragment.recyleViewHasFousce();
                showLeftIndicator(3);
                mCurrentFragmentIndex=STORAGE_VIEW;
                isDeal = true;
                flag=true;
            } else if (null != myDownloadFragment.mTypeRecycleView.getFocusedChild()&&myDownloadFragment.playInfosList.size()>0) {
                // From the type list with videos present, focus moves into the grid. isDeal stays
                // false here, so the key also reaches the base class.
                myDownloadFragment.recyleViewHasFousce();
            } else if (myDownloadFragment.mTypeRecycleView.getFocusedChild()!=null) {

                // From the type list with no videos, the key is consumed, so focus cannot leave
                // the page to the right.
                isDeal =true;
            }

        }else if (mCurrentFragmentIndex==STORAGE_VIEW){
            // From the local-video tab, Right moves to the settings tab. From the storage content,
            // it moves into the settings content through onGetFocus.
            if (tv_local_video.hasFocus()) {
                tv_setting.requestFocus();
                mStorageViewCanRight = false;
                mSettingFragment.setClearFocus(true);
                switchContent(mSettingFragment,false, 3);
                showLeftIndicator(4);
                mCurrentFragmentIndex = SETTING_VIEW;
                isDeal = true;
                flag=true;
            } else {
                mStorageViewCanRight = false;
                mSettingFragment.setClearFocus(false);
                mSettingFragment.onGetFocus();
                switchContent(mSettingFragment,false, 3);
                showLeftIndicator(4);
                mCurrentFragmentIndex = SETTING_VIEW;
                isDeal = true;
                flag = true;
            }
        }
        // Returns false only when no branch claimed the key.
        return isDeal;
    }

    // down
    private boolean dealDownKeyDown() {
        // Down from a page's last row or last item returns focus to that page's tab button. Any
        // other Down is left to the framework.
        boolean isDeal = false;
        // On the home page the fragment's mLeftViewNeedChange report decides whether Down goes to
        // the first-page tab.
        if (mCurrentFragmentIndex == MAIN_VIEW) {
            if (mLeftViewNeedChange) {
                tv_first_page.requestFocus();
                isDeal = true;
            }
        } else if (mCurrentFragmentIndex == DOWNLOAD_VIEW) {

            // Finds the last grid row from the video count, with five videos per row. resultLine
            // is the number of full rows and result is what is left over.
            int videoCount = myDownloadFragment.playInfosList.size();
            int result = videoCount % 5;
            int resultLine = videoCount / 5;

            // With an exact multiple of five, the last row is full. For 10 videos, resultLine is
            // 2, so tags whose tag + 1 is greater than 5, that is 5 to 9, count as the last row.
            if (result == 0) {
                // Type-list tag 10 is treated as the list's last entry, so Down from it goes to
                // the download tab.
                if (null != myDownloadFragment.mTypeRecycleView.getFocusedChild() && (int) myDownloadFragment.mTypeRecycleView.getFocusedChild().getTag() == 10) { // 判断是否最后一个条目
                    myDownloadFragment.recyleViewNotFousce();
                    tv_my_download.requestFocus();
                    isDeal = true;
                } else if (null != myDownloadFragment.mVideoRecyclerView.getFocusedChild() && (int) myDownloadFragment.mVideoRecyclerView.getFocusedChild().getTag() + 1 > (resultLine - 1) * 5) {// 判断是否最后一排的条目
                    // The last-row test for the full-row case matched, so focus returns to the
                    // download tab.
                    myDownloadFragment.recyleViewNotFousce();
                    tv_my_download.requestFocus();
                    isDeal = true;

                }

            } else {
                // With a partial last row, only the remainder is on it. For 12 videos, resultLine
                // is 2, so tags 10 and 11 (tag + 1 greater than 10) go to the tab. Tags 5 to 9
                // return false and move down a row.
                if (null != myDownloadFragment.mTypeRecycleView.getFocusedChild() && (int) myDownloadFragment.mTypeRecycleView.getFocusedChild().getTag() == 10) { // 判断是否最后一个条目
                    myDownloadFragment.recyleViewNotFousce();
                    tv_my_download.requestFocus();
                    isDeal = true;
                } else if (null != myDownloadFragment.mVideoRecyclerView.getFocusedChild() && (int) myDownloadFragment.mVideoRecyclerView.getFocusedChild().getTag() + 1 > resultLine * 5) {// 判断是否最后一排的条目
                    // Focus inside the grid is released before the tab button takes it, so the
                    // grid does not keep a focused child.
                    myDownloadFragment.recyleViewNotFousce();
                    tv_my_download.requestFocus();
                    isDeal = true;
                }

            }

        } else if (mCurrentFragmentIndex==STORAGE_VIEW){
            // 焦点在最后一项时回到本地视频标签
            if (storageFragment.mPosition==storageFragment.mList.size()-1) {
                // Storage position equals the last index, so the list releases focus to the
                // local-video tab.
                storageFragment.recyleViewNotFousce();
                tv_local_video.requestFocus();
                isDeal=true;
            }else {
                isDeal=false;
            }

        }else if (mCurrentFragmentIndex==SETTING_VIEW){
            // The settings fragment's report decides whether Down leaves its content for the
            // settings tab.
            if (settingFragmentCanDown) {
                tv_setting.requestFocus();
                isDeal = true;
            }
        }
        return isDeal;
    }

    // up
    private boolean dealUpKeyDown() {
        // Up from a tab button moves focus into that page's content. Up from anywhere else is left
        // to the framework.
        boolean isDeal = false;
        if (mCurrentFragmentIndex == DOWNLOAD_VIEW) {
            // The download page enters at its type list, matching the empty-list path in
            // dealLeftKeyDown.
            if (tv_my_download.isFocused()) {
                myDownloadFragment.recyleViewHasFousceType();
                isDeal = true;
            }
        }else if (mCurrentFragmentIndex==STORAGE_VIEW){
            if (tv_local_video.isFocused()) {
                storageFragment.recyleViewHasFousce();
                isDeal = true;
            }
        }else if (mCurrentFragmentIndex==SETTING_VIEW){

            // The settings page enters through onGetFocus but returns false, so the default focus
            // search also runs.
            if (tv_setting.isFocused()) {
                mSettingFragment.onGetFocus();
            }

        }
        return isDeal;
    }
    /**
     * Used only on devices that pass the media-receiver check in onCreate. On mount and unmount it
     * rebuilds mStorageBeanList from the RDTools mount list, keeping entries whose mount type is
     * not 0. It then checks whether the saved storage path is still usable. Removed and
     * bad-removal actions skip that and only refresh the two pages.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean insert=true;

            // The mount and unmount branches run the same steps and differ only in their log text.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                mStorageBeanList.clear();
                List<MountInfo> mList= RDTools.getMountInfos(LoucheActivity.this);
                for (int i = 0; i <mList.size() ; i++) {
                    StorageBean storageBean=new StorageBean();
                    storageBean.path=mList.get(i).getMountPath();
                    // Mount type 0 entries are left out of the list and so are never picked as a
                    // storage default.
                    if (mList.get(i).getMountType()!=0){
                        mStorageBeanList.add(storageBean);
                    }
                }

                // The saved path stays only if it is one of the listed paths and its total size is
                // not zero. For example, a saved USB path whose drive is unplugged, or whose size
                // reads 0, clears insert and no longer keeps the saved choice.
                String cur_path= App.SHAR_PREF.getString("pref_video_storage",null);
                ALog.d("挂载-默认路径"+cur_path);
                for (StorageBean bean:mStorageBeanList) {
                    ALog.d("挂载-存在的路径:"+bean.path);
                    if (!TextUtilSuper.isEmpty(cur_path)&&cur_path.equals(bean.path)&&HimdiaStorageUtil.getTotalSize(cur_path)!=0){
                            insert=false;
                    }
                }

                // A new default is chosen only on devices matching this check, and only when the
                // saved path was rejected.
                if (RDTools.getDeviceMode().equals("HDEngine") || Build.MODEL.equals("HD920B二代")){

                    if (insert){
                        // The preference is first set to the text "null". It is replaced by the
                        // first listed path with a non-zero size. If none has space, the text
                        // "null" stays.
                        App.SHAR_PREF.edit().putString("pref_video_storage","null").commit();
                        cur_path=null;
                        for (int i = 0; i <mStorageBeanList.size() ; i++) {
                            long size= HimdiaStorageUtil.getTotalSize(mStorageBeanList.get(i).path);
                            if (size!=0){
                                cur_path=mStorageBeanList.get(i).path;
                                break;
                            }
                        }
                        if (!TextUtilSuper.isEmpty(cur_path)){
                            App.SHAR_PREF.edit().putString("pref_video_storage",cur_path).commit();
                        }
                        Log.e("挂载-路径HDEngine",App.SHAR_PREF.getString("pref_video_storage",null));

                    }
                }
                ALog.d("onReceive==挂载,存储个数"+mStorageBeanList.size());

            }else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
                // Mount-info lookup, filtering and saved-path check as in the mount branch above.
                mStorageBeanList.clear();

                List<MountInfo> mList=RDTools.getMountInfos(LoucheActivity.this);
                for (int i = 0; i <mList.size() ; i++) {
                    StorageBean storageBean=new StorageBean();
                    storageBean.path=mList.get(i).getMountPath();
                    if (mList.get(i).getMountType()!=0){
                        mStorageBeanList.add(storageBean);
                    }
                }


                String  cur_path=App.SHAR_PREF.getString("pref_video_storage",null);
                ALog.d("卸载-默认路径"+cur_path);
                for (StorageBean bean:mStorageBeanList) {
                    ALog.d("卸载-存在的路径:"+bean.path);
                    if (!TextUtilSuper.isEmpty(cur_path)&&cur_path.equals(bean.path)&&HimdiaStorageUtil.getTotalSize(cur_path)!=0){
                        insert=false;
                    }
                }

                if (RDTools.getDeviceMode().equals("HDEngine") || Build.MODEL.equals("HD920B二代")){
                    if (insert){
                        App.SHAR_PREF.edit().putString("pref_video_storage","null").commit();
                        cur_path=null;
                        for (int i = 0; i <mStorageBeanList.size() ; i++) {
                            long size= HimdiaStorageUtil.getTotalSize(mStorageBeanList.get(i).path);
                            if (size!=0){
                                cur_path=mStorageBeanList.get(i).path;
                                break;
                            }
                        }
                        if (!TextUtilSuper.isEmpty(cur_path)){
                            App.SHAR_PREF.edit().putString("pref_video_storage",cur_path).commit();
                        }
                        Log.e("卸载-路径HDEngine",App.SHAR_PREF.getString("pref_video_storage",null));

                    }
                }
                ALog.d("onReceive==卸载，,存储个数"+mStorageBeanList.size());


            }

            // Runs for all four actions, so the storage and settings pages redraw whatever the
            // storage list now holds.
            storageFragment.usbStutaChange();
            mSettingFragment.usbStutaChange();


        }
    };

    /**
     * Finds the storage volumes for this device and makes sure "pref_video_storage" holds a usable
     * path, all inside an Observable subscribed on Schedulers.io. Its effects are the filled
     * mStorageBeanList and the written preference; the main-thread subscriber does nothing with
     * the emitted list.
     */
    public void setDefaultPath(){

         Observable.create(new Observable.OnSubscribe<List<StorageBean>>(){

             @Override
             public void call (Subscriber <? super List<StorageBean>> subscriber){
                 boolean insert=true;
                 // Each device family gets its own volume source. One model reads StorageUtil's
                 // list without the primary storage, the RDTools mode match reads mount infos,
                 // KKOpenAPI TVs read their volume paths, and everything else uses
                 // HimdiaStorageUtil.getMntPath.
                 if (Build.MODEL.equals("GOOVIS G1")) {

                     List<StorageInfo> mStorgeInfoList = StorageUtil.listAvaliableStorage(LoucheActivity.this);
                     for (int i = 0; i < mStorgeInfoList.size(); i++) {
                         StorageBean storageBean=new StorageBean();
                         // The primary external storage is left out. For the rest, a path
                         // containing "usb" is typed USB and any other path TF.
                         if (!Environment.getExternalStorageDirectory().getAbsolutePath().equals(mStorgeInfoList.get(i).path)) {
                             storageBean.path=mStorgeInfoList.get(i).path;
                             if (storageBean.path.contains("usb")){
                                 storageBean.type="USB";
                             }else {
                                 storageBean.type="TF";
                             }
                             mStorageBeanList.add(storageBean);
                         }
                     }

                 }else if (RDTools.getDeviceMode().equals("HDEngine")){
                     List<MountInfo> mList= RDTools.getMountInfos(LoucheActivity.this);
                     for (int i = 0; i <mList.size() ; i++) {
                         StorageBean storageBean=new StorageBean();
                         storageBean.path=mList.get(i).getMountPath();
                         if (mList.get(i).getMountType()!=0){
                             mStorageBeanList.add(storageBean);
                         }
                     }
                 }else if (KKOpenAPI.getInstance(LoucheActivity.this).isSelnolixTV()){

                     // Every volume path is kept here, the primary storage included. It is
                     // filtered out later, when a default is picked.
                     String[] kkpath=KKOpenAPI.getInstance(LoucheActivity.this).getVolumePaths();

                     for (int i = 0; i <kkpath.length ; i++) {
                         StorageBean storageBean = new StorageBean();
                         storageBean.path = kkpath[i];
                         mStorageBeanList.add(storageBean);
                     }
                 } else {
                     // Replaces the field with a new list object rather than filling the existing
                     // one.
                     mStorageBeanList= HimdiaStorageUtil.getMntPath();
                 }

                 // insert stays true unless the saved path is among the found volumes and reports
                 // a non-zero total size. A missing or unusable saved path therefore always leads
                 // to a new default below.
                 String  cur_path=App.SHAR_PREF.getString("pref_video_storage",null);
                 ALog.d("初始化默认路径"+cur_path);
                 for (StorageBean bean:mStorageBeanList) {
                     ALog.d("初始化存在的路径:"+bean.path);
                     if (!TextUtilSuper.isEmpty(cur_path)&&cur_path.equals(bean.path)&&HimdiaStorageUtil.getTotalSize(cur_path)!=0){
                         insert=false;
                     }
                 }

                 //GOOVIS G1 默认选择第一个可用的外部存储
                 if (Build.MODEL.equals("GOOVIS G1")){


                     // Same rule as the media receiver: reset to "null", then save the first
                     // volume with a non-zero size, if any.
                     if (insert){
                         App.SHAR_PREF.edit().putString("pref_video_storage","null").commit();
                         cur_path=null;
                         for (int i = 0; i <mStorageBeanList.size() ; i++) {
                             long size= HimdiaStorageUtil.getTotalSize(mStorageBeanList.get(i).path);
                             if (size!=0){
                                 cur_path=mStorageBeanList.get(i).path;
                                 break;
                             }
                         }
                         if (!TextUtilSuper.isEmpty(cur_path)){
                             App.SHAR_PREF.edit().putString("pref_video_storage",cur_path).commit();
                         }
                         ALog.e("默认路径=GOOVIS G1=" + App.SHAR_PREF.getString("pref_video_storage", null));

                     }
                 }else if (RDTools.getDeviceMode().equals("HDEngine")){

                     // The RDTools mode-matched devices follow the same first-non-empty-volume
                     // rule.
                     if (insert){
                         App.SHAR_PREF.edit().putString("pref_video_storage","null").commit();
                         cur_path=null;
                         for (int i = 0; i <mStorageBeanList.size() ; i++) {
                             long size= HimdiaStorageUtil.getTotalSize(mStorageBeanList.get(i).path);
                             if (size!=0){
                                 cur_path=mStorageBeanList.get(i).path;
                                 break;
                             }
                         }
                         if (!TextUtilSuper.isEmpty(cur_path)){
                             App.SHAR_PREF.edit().putString("pref_video_storage",cur_path).commit();
                         }
                         ALog.e("默认路径=HDEngine=" + App.SHAR_PREF.getString("pref_video_storage", null));

                     }
                 } else if (KKOpenAPI.getInstance(LoucheActivity.this).isSelnolixTV()) {
                     // Resets the preference to "null" before looking for a replacement volume.
                     if (insert){
                         App.SHAR_PREF.edit().putString("pref_video_storage","null").commit();
                         // Selnolix TVs take the first volume that is not the primary external
                         // storage, without checking its size. If none qualifies, the preference
                         // keeps the text "null".
                         String[] kkpath=KKOpenAPI.getInstance(LoucheActivity.this).getVolumePaths();
                         for (int i = 0; i <kkpath.length ; i++) {
                             if (!kkpath[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
                                 App.SHAR_PREF.edit().putString("pref_video_storage",kkpath[i]).commit();
                                 break;
                             }
                         }

                         ALog.e("默认路径=Selnolix=" + App.SHAR_PREF.getString("pref_video_storage", null));
                     }
                 }else{

                     if (insert){
                         App.SHAR_PREF.edit().putString("pref_video_storage","null").commit();
                         // All remaining devices take StorageUtil's default external storage path,
                         // with no size check. If that path is empty, the preference keeps the
                         // text "null".
                         cur_path= StorageUtil.getDefaultExternalStoragePath();
                         if (!TextUtilSuper.isEmpty(cur_path)){
                             App.SHAR_PREF.edit().putString("pref_video_storage",cur_path).commit();
                         }
                         ALog.e("默认路径==" + App.SHAR_PREF.getString("pref_video_storage", null));
                     }
                 }
                 // Emits once and never calls onCompleted. The main-thread subscriber ignores the
                 // value.
                 subscriber.onNext(mStorageBeanList);
             }
         }).subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Subscriber<List<StorageBean>>() {
                     // Errors thrown in the io work, such as a failed volume query, end up in
                     // onError and are only printed.
                     @Override
                     public void onCompleted() {

                     }

                     @Override
                     public void onError(Throwable e) {
                         e.printStackTrace();
                     }

                     @Override
                     public void onNext(List<StorageBean> listPath) {

                     }
                 });
    }

    /**
     * Only request code 1000 with RESULT_OK is passed on to the storage fragment. Every other
     * result stops at the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The storage fragment receives exactly the code and data the activity got, so it can
        // match them against its own request.
        if (requestCode==1000
                && resultCode==RESULT_OK) {
            ALog.d("MainNewActivity_onActivityResult");
            storageFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
}
