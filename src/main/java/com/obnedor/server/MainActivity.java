/*
 * Splash screen that asks for storage permissions and starts a LAN scan for SMB servers. Once
 * permissions are granted, it loads a launch advert, refreshes the token and moves on to
 * LoucheActivity after three seconds; if they are denied, a toast is shown and the screen closes.
 * The scan presenter reports back through two callbacks: upLocalData records this device's IP, and
 * upListData reloads the saved Samba rows. When the device list has changed, upListData resolves
 * each found IP's NetBIOS names on a background thread and adds or updates database rows. mList,
 * localIP and isSame are shared between these callbacks and that thread.
 */
package com.obnedor.server;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obnedor.server.bean.Advert;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.bean.Samba;
import com.obnedor.server.dbase.MainStartBeanDao;
import com.obnedor.server.dbase.SambaDao;
import com.obnedor.server.smb.AreaDeviceBean;
import com.obnedor.server.smb.AreaDevicePresent;
import com.obnedor.server.smb.IAreaDeviceView;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.Network;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;
import com.obnedor.server.websocket.base.BaseActivity;
import com.obnedor.server.websocket.json.ParseNormalJson;
import com.obnedor.server.websocket.util.ViewUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import jcifs.netbios.NbtAddress;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rebus.permissionutils.AskAgainCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;
import rebus.permissionutils.SmartCallback;

public class MainActivity extends BaseActivity implements IAreaDeviceView {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageView = (ImageView) findViewById(R.id.imageView);
        ImageLoaderUtils.displayImageNoDiskcache(getApplicationContext(), imageView, R.drawable.xzgjl);

        // The permission result arrives asynchronously, so the scan and the database dump below
        // start without waiting for it.
        checkPermission();

        sambaSearch();  //开始搜索samba协议的IP地址

        try {

            // Only logs the stored start entries; a failed query is printed and ignored.
            List<MainStartBean> mainStartBeanList = MainStartBeanDao.getInstance().queryForAll();
            for(int i=0;i<mainStartBeanList.size();i++){
                ALog.d( "mainStartBeanList==name=="+mainStartBeanList.get(i).name+"   ,path=="+mainStartBeanList.get(i).path+"   ,type=="+mainStartBeanList.get(i).type+"   ,ip=="+mainStartBeanList.get(i).ip+"   ,id=="+mainStartBeanList.get(i).id);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    //权限6.0以上请求本地存储权限
    private void checkPermission() {
        // The key identifies this request when the system result is passed to handleResult in
        // onRequestPermissionsResult.
        PermissionManager.with(this)
                .key(2100)
                .permission(PermissionEnum.WRITE_EXTERNAL_STORAGE, PermissionEnum.READ_EXTERNAL_STORAGE)
                .askAgain(true)
                .askAgainCallback(new AskAgainCallback() {
                    @Override
                    public void showRequestPermission(final AskAgainCallback.UserResponse response) {
                        // When a permission was refused, the user is asked through showDialog
                        // whether to be prompted again.
                        showDialog(response);
                    }
                })
                .callback(new SmartCallback() {
                    @Override
                    public void result(boolean allPermissionsGranted, boolean somePermissionsDeniedForever) {
                        // Both storage permissions are required to continue; otherwise the screen
                        // closes.
                        if (allPermissionsGranted) {
                            jump2Main();
                        } else {
                            Toast.makeText(MainActivity.this, "必要权限被拒绝,应用无法使用", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }).ask();
    }


    private void showDialog(final AskAgainCallback.UserResponse response) {
        // Because the dialog is not cancelable, back press and outside touches cannot dismiss it,
        // so one of the two buttons always answers the response.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("程序运行需要这些必要的权限，是否再次授予这些权限?")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // true lets the library request the permissions again; false declines.
                        response.result(true);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        response.result(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Hands the system result to the library, which then invokes the askAgain callback or the
        // SmartCallback set in checkPermission.
        PermissionManager.handleResult(requestCode, permissions, grantResults);
    }


    /**
     * Place 1 is passed as the launch-page slot. md5Sn is the token read in App.onCreate, or empty
     * if none was saved.
     */
    public void jump2Main() {

        //启动页   广告调用
        getAdvert(1,App.md5Sn);


        try {
            // A failed token refresh is only printed, so the navigation below still happens.
            Network.getTokenNew(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 跳转
        Handler handler = new Handler();
        // After 3000 ms the activity opens LoucheActivity and finishes itself, whether or not the
        // advert and token calls have completed. The Handler is created on the main thread and
        // posts there, so the runOnUiThread call inside runs its task at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      startActivity(new Intent(MainActivity.this, LoucheActivity.class));
                      MainActivity.this.finish();
                    }
                });
            }
        }, 3000);
    }

    //拿到广告并填充到对应ImageView

    /**家庭影院广告广告页
     */
    public void getAdvert( int place,   String sn) {

        String url = "http://wx.service.example/Hometheater/web/index.php?r=advert/index&place=" + place + "&sn=" + sn;
        ALog.d( "家庭影院广告广告页url==" + url);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request
        final Request.Builder requestBuilder = new Request.Builder().url(url);
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        //new call    ---->发起请求
        Call mcall= mOkHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's own threads. Failures are ignored, which leaves the
        // default drawable showing.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // body().string() reads the whole body and can be called only once. A reply that
                // is not JSON is caught below as a JSONException.
                String responseStr =response.body().string();
                ALog.e("家庭影院广告广告页url="+responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // Only result code "000000" counts as success; any other code leaves the image
                    // unchanged. getString throws when a key is missing, and the catch below
                    // handles that.
                    if(jsonObject.getString("resultcode").equals(ApiException.CODE_SUC)) {

                        String row = jsonObject.getString("row");
                        final List<Advert> mList = ParseNormalJson.fromJsonAdvert(row);
                        // Views may only be touched on the main thread, hence the switch back; the
                        // first advert's picture replaces the default image, and an empty list
                        // changes nothing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mList.size()>0){
                                    //有广告时填充到图片中去
                                    ImageLoaderUtils.displayImage(getApplicationContext(), imageView,mList.get(0).pic);
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Frees the image and clears the root background before the base class teardown.
        ViewUtil.releaseImageViewResouce(imageView);
        imageView = null;
        RelativeLayout lr_root = (RelativeLayout) findViewById(R.id.lr_root);
        lr_root.setBackground(null);
        super.onDestroy();
    }

    private AreaDevicePresent mPresent;
    private String localIP;
    private List<Samba> mList = null;

    //---------------------开始内网搜索------------------------

    //IP搜索,搜到IP地址以后挨着发请求看下是不是
    private void sambaSearch() {
        //初始化服务器客户端(在同一网络下扫描的)
        mPresent = new AreaDevicePresent(this, this);
        for (int i = 0; i < 3; i++) {
            mPresent.initOtherDevice();
        }
    }

    @Override
    public void upLocalData(AreaDeviceBean localBean) {

        // Stored so that the scan results can skip this device's own address.
        localIP = localBean.getIp();
    }
    private boolean isSame = false;

    @Override
    public void upListData(boolean isChange, final int numDevice, final List<AreaDeviceBean> list) {
        try {
            // Reloads the saved servers on every callback, so the comparison below sees the
            // current database. On SQLException, mList keeps its previous value, which is null
            // before the first successful load.
            mList = SambaDao.getInstance().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        //设备列表有变化时更新数据库中的服务器记录
        if (isChange) {
            // NetBIOS lookups do network I/O, so they run on a new thread for each change
            // notification.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list.size(); i++) {
                        Samba serverBean = new Samba();
                        AreaDeviceBean area = list.get(i);
                        try {
                            // Resolves the device's NetBIOS names. If the lookup throws, the catch
                            // below skips that device and the loop continues with the next one.
                            NbtAddress nbtAddress = NbtAddress.getByName(area.getIp());
                            serverBean.serverIp = area.getIp();
                            serverBean.firstCalledName = nbtAddress.firstCalledName();
                            serverBean.nextCalledName = nbtAddress.nextCalledName();
                            serverBean.path = "";
                            if (serverBean.nextCalledName != null &&
                                    !serverBean.serverIp.equals(localIP) &&
                                    !serverBean.nextCalledName.equals("LOCALHOST") &&
                                    !serverBean.nextCalledName.equals("WORKGROUP")) {
                                //服务器名不为空，不是本机地址，不是LOCALHOST或WORKGROUP
                                if (mList.size() > 0) {
                                    //数据库已存有服务器地址   判断是否有该条记录，没有就添加

                                    for (int j = 0; j < mList.size(); j++) {
                                        //遍历方式判断是否有该条相同记录，有了就更新，没有就添加
                                        if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName)) {  //服务器名相同

                                            // isSame ends true if any saved row shares either the
                                            // name or the IP, because the loop breaks at the first
                                            // match.
                                            isSame = true;
                                            break;

                                        } else if (mList.get(j).serverIp.equals(serverBean.serverIp)) {  //服务器IP相同
                                            isSame = true;
                                            break;
                                        } else {
                                            isSame = false;
                                        }

                                    }

                                    if (!isSame) {
                                        //不相同 ---> 服务器名不一样，Ip地址不一样
                                        SambaDao.getInstance().add(serverBean);
                                    } else {
                                        //有相同的记录就判断IP是否改变，IP改了就更新该条数据

                                        for (int j = 0; j < mList.size(); j++) {

                                            if (mList.get(j).nextCalledName.equals(serverBean.nextCalledName) &&
                                                    !mList.get(j).serverIp.equals(serverBean.serverIp)) {   //服务器名相同   IP不相同

                                                Samba samba = mList.get(j);

                                                samba.serverIp = serverBean.serverIp;  //改变IP地址

                                                SambaDao.getInstance().update(samba);   //更新该条数据
                                            }
                                        }
                                    }
                                    // isSame is a field, not a local, so it is reset here to stop
                                    // it carrying over into the next device.
                                    isSame = false;
                                } else {
                                    //没有就执行添加该条数据操作
                                    SambaDao.getInstance().add(serverBean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

}
