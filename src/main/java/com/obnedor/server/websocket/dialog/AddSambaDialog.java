/*
 * Collects an SMB host, share path, user name, password and shortcut name, checks that the share
 * can be listed, and stores it as a MainStartBean through MainStartBeanDao. OK builds an smb URL
 * with escaped credentials, then a worker thread probes the directory. On success it compares that
 * URL with the stored paths. On the UI thread it then either adds the entry, sets RESULT_OK and
 * finishes the host Activity, or shows an "already exists" toast. The context must be an Activity,
 * because it is cast for the WindowManager, runOnUiThread, setResult and finish.
 */
package com.obnedor.server.websocket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obnedor.server.R;
import com.obnedor.server.bean.MainStartBean;
import com.obnedor.server.dbase.MainStartBeanDao;

import java.sql.SQLException;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class AddSambaDialog extends Dialog implements View.OnClickListener {
    Context mContext;
    EditText et_ip, et_dir, et_username, et_pwd, et_shortcut;
    String str_ip, str_dir, str_username, str_pwd, str_shortcut;
    /**
     * Written by the worker thread and then read by the runnable it posts to the UI thread; the
     * post comes after the loop, so the loop's final value is what is read.
     */
    boolean isExist = true;

    /**
     * Builds the dialog and shows it before returning, so callers do not call show().
     */
    public AddSambaDialog(final Context context) {
        super(context, R.style.UpdataDialog);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_samba, null);
        view.requestFocus();
        et_ip = (EditText) view.findViewById(R.id.dialog_et_ip);
        et_dir = (EditText) view.findViewById(R.id.dialog_et_dir);
        et_username = (EditText) view.findViewById(R.id.dialog_et_username);
        et_pwd = (EditText) view.findViewById(R.id.dialog_et_pwd);
        et_shortcut = (EditText) view.findViewById(R.id.dialog_et_shutdown);
        FrameLayout bt_cancel = (FrameLayout) view.findViewById(R.id.dialog_add_samba_bt_cancle);
        FrameLayout bt_ok = (FrameLayout) view.findViewById(R.id.dialog_add_samba_bt_ok);
        Drawable d_ip = context.getResources().getDrawable(R.drawable.icon_dialog_ip);// 定义drawable对象
        // setCompoundDrawables draws using the bounds already set on the drawable, so each icon is
        // given a 32x32 pixel box first; the same step repeats for every field below.
        d_ip.setBounds(0, 0, 32, 32);
        et_ip.setCompoundDrawables(d_ip, null, null, null);

        Drawable d_dir = context.getResources().getDrawable(R.drawable.icon_dialog_dir);// 定义drawable对象
        d_dir.setBounds(0, 0, 32, 32);
        et_dir.setCompoundDrawables(d_dir, null, null, null);

        Drawable d_user = context.getResources().getDrawable(R.drawable.icon_dialog_user_name);// 定义drawable对象
        d_user.setBounds(0, 0, 32, 32);
        et_username.setCompoundDrawables(d_user, null, null, null);

        Drawable d_pwd = context.getResources().getDrawable(R.drawable.icon_dialog_pwd);// 定义drawable对象
        d_pwd.setBounds(0, 0, 32, 32);
        et_pwd.setCompoundDrawables(d_pwd, null, null, null);

        Drawable d_shortcut = context.getResources().getDrawable(R.drawable.icon_dialog_shutdown);// 定义drawable对象
        d_shortcut.setBounds(0, 0, 32, 32);
        et_shortcut.setCompoundDrawables(d_shortcut, null, null, null);


        bt_cancel.setOnClickListener(this);
        bt_ok.setOnClickListener(this);

        setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        WindowManager m = ((Activity) context).getWindowManager();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        // For example, a display 1920 pixels wide gives a dialog width of (int)(1920 * 0.3) = 576.
        lp.width = (int) (d.getWidth() * 0.3); // 宽度设置为屏幕的0.3
        dialogWindow.setAttributes(lp);
        show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_add_samba_bt_ok:
                str_ip = et_ip.getText().toString().trim();
                str_dir = et_dir.getText().toString().trim();
                str_username = et_username.getText().toString().trim();
                str_pwd = et_pwd.getText().toString().trim();
                str_shortcut = et_shortcut.getText().toString().trim();
                // All five trimmed fields must be non-empty; if any is empty, OK does nothing and
                // shows no message.
                if (!str_ip.isEmpty() && !str_dir.isEmpty() && !str_username.isEmpty() && !str_pwd.isEmpty() && !str_shortcut.isEmpty()) {
                    downloadViaShare(str_ip, str_dir, str_username, str_pwd, str_shortcut);
                }
                break;
            case R.id.dialog_add_samba_bt_cancle:
                cancel();
                break;
        }

    }

    /**
     * Returns as soon as the thread starts. The result is reported later, either as a toast or by
     * finishing the host Activity.
     */
    public void downloadViaShare(final String ip, final String dir, final String user, final String password, final String shortcut) {
        String dirWithSlash;
        if (!dir.endsWith("/")) {
            dirWithSlash = dir + "/";
        } else {
            dirWithSlash = dir;
        }
        // jcifs unescapes %XX in the user and password, so characters that would end them early are escaped.
        String url = "smb://" + escape(user) + ":" + escape(password) + "@" + ip + "/" + dirWithSlash;
        try {
            // Only parses the URL. A malformed URL lands in the outer catch, which prints it and
            // shows no toast.
            SmbFile shareDir = new SmbFile(url);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only a reachable directory goes on, on a worker thread. An SmbException
                            // here shows a "connection failed" toast on the UI thread.
                            SmbFile[] fileArr = shareDir.isDirectory() ? shareDir.listFiles() : null;
                            // When the path exists but is not a directory, fileArr is null and
                            // nothing further happens, with no message.
                            if (fileArr != null) {
                                try {
                                    final MainStartBean mainStartBean = new MainStartBean();
                                    // The full URL, credentials included, is stored and is also
                                    // the key compared in the duplicate check below.
                                    mainStartBean.path = url;
                                    mainStartBean.type = 2;
                                    mainStartBean.ip = ip;
                                    mainStartBean.name = "SMB:" + shortcut;
                                    final List<MainStartBean> mListMain = MainStartBeanDao.getInstance().queryForAll();
                                    // When the table is empty there is nothing to compare against,
                                    // so the else branch adds the entry straight away on this
                                    // worker thread.
                                    if (mListMain.size() != 0) {
                                        // A match sets true and breaks. Otherwise every pass sets
                                        // false. Because the list is not empty, isExist ends true
                                        // exactly when some stored path equals the new URL.
                                        for (int i = 0; i < mListMain.size(); i++) {
                                            if (mainStartBean.path.equals(mListMain.get(i).path)) {
                                                isExist = true;
                                                break;
                                            } else {
                                                isExist = false;

                                            }
                                        }
                                        ((Activity) mContext).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (!isExist) {
                                                    try {
                                                        // In this branch the insert runs on the UI thread,
                                                        // inside the posted runnable.
                                                        MainStartBeanDao.getInstance().add(mainStartBean);
                                                        cancel();
                                                        ((Activity) mContext).setResult(Activity.RESULT_OK);
                                                        ((Activity) mContext).finish();
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Toast.makeText(mContext, "已存在", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    } else {
                                        // In the empty-table branch the insert runs on the worker
                                        // thread, and only the closing steps go to the UI thread.
                                        MainStartBeanDao.getInstance().add(mainStartBean);
                                        ((Activity) mContext).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                cancel();
                                                ((Activity) mContext).setResult(Activity.RESULT_OK);
                                                ((Activity) mContext).finish();
                                            }
                                        });
                                    }
                                } catch (SQLException e) {
                                    // A SQLException from queryForAll or from the worker-thread
                                    // add is only printed; the user sees no message and the dialog
                                    // stays open.
                                    e.printStackTrace();
                                }
                            }
                        } catch (SmbException e) {
                            e.printStackTrace();
                            ((Activity) mContext).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "连接失败，请重试！", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                }).start();
        } catch (Exception smbe) {
            smbe.printStackTrace();
        }
    }

    /**
     * Percent-encodes each of % : @ / ? # as "%" plus two uppercase hex digits of its char code
     * and leaves every other char as it is. For example "a:b@c" becomes "a%3Ab%40c". A literal "%"
     * becomes "%25", so jcifs unescaping gives back the original text.
     */
    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            out.append("%:@/?#".indexOf(c) < 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
        }
        return out.toString();
    }
}
