/*
 * Hosts the app's two main tabs, the share popups and the update check. initData fills the tab
 * arrays, the FragmentManager and the UpdateManager; initView then reads them to build a
 * FragmentTabHost and a ViewPager that keep each other on the same index; setAttribute finishes
 * the header and starts an automatic version check. The version check builds a URL, hands it to
 * UpdateManager, and its listener routes the result to the response or error handler, which may
 * open an update dialog. The share button opens a drop-down popup whose link item swaps it for a
 * centered popup that copies a URL to the clipboard.
 */
package com.bralatro.user.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.charlie.lee.androidcommon.update.OnUpdateListener;
import com.charlie.lee.androidcommon.update.UpdateError;
import com.charlie.lee.androidcommon.update.UpdateManager;
import com.bralatro.user.R;
import com.bralatro.user.adapter.TabFragmentPagerAdapter;
import com.bralatro.user.bean.CheckUpdateResponse;
import com.bralatro.user.bean.result.CheckUpdateResult;
import com.bralatro.user.ui.fragment.InComeManageFragment;
import com.bralatro.user.ui.fragment.PersonalCenterFragment;
import com.bralatro.user.util.AndroidUtils;
import com.bralatro.user.util.ChannelUtil;
import com.bralatro.user.util.HttpUrlConstants;

import java.util.ArrayList;

/**
 * 项目主界面
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, OnClickListener {

    /**
     * 返回键
     */
    private Button back_btn;

    /**
     * 分享
     */
    private Button right_btn;

    /**
     * 页面切换容器
     */
    private ViewPager viewPager;

    /**
     * 标题
     */
    private ImageView title_iv;

    /**
     * Shared by the FragmentTabHost setup and the pager adapter, so it must be set in initData
     * before initView runs.
     */
    private FragmentManager fragmentManager;

    private FragmentTabHost mTabHost;

    /**
     * TAB选项卡文字（R.array.tabnames）
     */
    private String tabNames[];

    /**
     * TAB选项卡图标<br>
     */
    private int[] tabResIds;

    /**
     * TAB选项卡Content
     */
    private Class<?>[] tabContents;

    /**
     * Page order matches tab order: index 0 is the income fragment and index 1 the personal
     * center, so a pager position and a tab index always mean the same page.
     */
    private ArrayList<Fragment> fragments;

    private TabFragmentPagerAdapter pagerAdapter;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long touchTime = 0;

    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private long waitTime = 2000;

    private UpdateManager updateManager;
    /**
     * Set only through setHandler; onNewIntent sends message 1 to it to ask for an income page
     * refresh.
     */
    private Handler mHandler;
    /**
     * Both popups are created on first use and then reused, so their listeners are wired once.
     */
    private PopupWindow sharePop;
    private PopupWindow linkPopup;
    /**
     * Remembers whether the running check was started by the user, so only such checks report that
     * the app is already up to date.
     */
    private boolean isManualCheck = false;

    @Override
    protected void initData() {
        // tabNames, tabResIds and tabContents are read by the same index in initView, so tabNames
        // must have at most two entries because the other two arrays hold two each.
        tabNames = getResources().getStringArray(R.array.tabnames);
        tabResIds = new int[]{R.drawable.income_icon_selector, R.drawable.center_icon_selector};
        tabContents = new Class[]{InComeManageFragment.class, PersonalCenterFragment.class};
        fragmentManager = getSupportFragmentManager();
        updateManager = new UpdateManager(this);
        updateManager.setOnUpdateListener(new OnUpdateListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(UpdateError error) {
                doHandleCheckNewVersionError(error);
            }

            @Override
            public void onCompleted(String result) {
                // Shows the up-to-date toast only for a manual check, then clears the flag; if an
                // update is found, the flag stays as it was.
                boolean isLatest = doHandleCheckNewVersionResponse(result);
                if (isLatest) {
                    if (isManualCheck) {
                        Toast.makeText(MainActivity.this, R.string.latest_version, Toast.LENGTH_LONG)
                                .show();
                        isManualCheck = false;
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.main);
        back_btn = (Button) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        title_iv = (ImageView) findViewById(R.id.title_iv);
        right_btn = (Button) findViewById(R.id.right_btn);

        right_btn.setEnabled(true);
        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
        // its minimum size first or the icon would not appear.
        Drawable drawable= getResources().getDrawable(R.drawable.share);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right_btn.setCompoundDrawables(null,null,drawable,null);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // The ViewPager's id is passed as the tab host's content container, and the tabs'
        // indicators come from getTabView.
        mTabHost.setup(this, fragmentManager, R.id.viewpager);
        for (int i = 0; i < tabNames.length; i++) {
            TabHost.TabSpec mTabSpect = mTabHost.newTabSpec(tabNames[i]).setIndicator(getTabView(tabNames[i], tabResIds[i]));
            mTabHost.addTab(mTabSpect, tabContents[i], null);
        }
        // These are separate fragment instances from the classes registered with the tab host; the
        // pager shows these, and the tab host only tracks which tab is current.
        fragments = new ArrayList<Fragment>();
        fragments.add(new InComeManageFragment());
        fragments.add(new PersonalCenterFragment());
        pagerAdapter = new TabFragmentPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // onPageSelected moves the tab host to the swiped-to page.
        viewPager.setOnPageChangeListener(this);
        // Tab clicks are replaced by listeners that only move the ViewPager; the page change then
        // selects the tab through onPageSelected, keeping both in step.
        mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);

            }
        });
        mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void setAttribute() {
        back_btn.setVisibility(View.INVISIBLE);
        title_iv.setImageResource(R.drawable.title_logo);
        right_btn.setOnClickListener(this);
        // Automatic check at startup; passing false means an up-to-date result stays silent.
        doCheckNewVersionTask(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取TAB页面按钮
     *
     * @param tabName 选项卡文字
     * @param resId   选项卡图标
     * @return 选项卡视图
     */
    private View getTabView(String tabName, int resId) {
        // Inflated without a parent because the tab host attaches the view as the tab indicator.
        View view = getLayoutInflater().inflate(R.layout.tab_item, null, false);
        final ImageView ivTabIcon = (ImageView) view.findViewById(R.id.tab_icon);
        final TextView tvTabName = (TextView) view.findViewById(R.id.tab_name);
        ivTabIcon.setImageResource(resId);
        tvTabName.setText(tabName);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first event of a back press counts, so holding the key does not count as a
        // second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 is
            // 1500 apart, not over 2000, so the activity finishes; a press at 12500 instead would
            // be 2500 apart and show the toast again.
            if ((currentTime - touchTime) > waitTime) {
                Toast.makeText(this, getResources().getString(R.string.click_again_exit), Toast.LENGTH_LONG).show();
                touchTime = currentTime;
            } else {
                finish();
            }
            // Back presses are always consumed here; every other key returns false and is not
            // handled.
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // A refresh is requested when the extra names the withdraw success page or when the
            // refresh flag is true.
            String fromPage = intent.getStringExtra("fromPage");
            boolean isRefreshIncome = intent.getBooleanExtra("isRefreshIncome", false);
            // 提现成功的时候刷新收入管理界面
            if (WithdrawCashSuccessActivity.class.getSimpleName().equals(fromPage) || isRefreshIncome) {
                mHandler.sendEmptyMessage(1);
            }
        }
        super.onNewIntent(intent);
    }

    public void setHandler(Handler hander) {
        mHandler = hander;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // ---------------------------检查软件更新-----------------------

    /**
     * 检查新版本
     *
     * @param isManualCheck 是否人工检查
     */
    public void doCheckNewVersionTask(boolean isManualCheck) {
        // Query values in order: platform, app type, channel and current version name;
        // HttpUrlConstants combines them with the check path.
        ArrayList<Object> objects = new ArrayList<>();
        objects.add("android");
        objects.add("user");
        objects.add(ChannelUtil.getChannel(this));
        objects.add(AndroidUtils.getVersionName(this));
        String getUrl = HttpUrlConstants.getUrl(this, "/system/checkversion", objects);

        // Stored before the request starts so that the listener's onCompleted sees the right
        // value.
        this.isManualCheck = isManualCheck;
        updateManager.checkVersion(getUrl);
    }

    /**
     * 成功处理得到的数据 自定义处理
     *
     * @param result 统一用String处理
     * @return boolean 是否已经是最新的
     */
    protected boolean doHandleCheckNewVersionResponse(String result) {
        // Starts as "already latest"; a null result, a missing result object or any parse
        // exception is not, so a manual check then shows no latest-version toast.
        boolean isLatest = true;
        try {
            // Any parse failure or a missing result object lands in the catch block and counts as
            // not latest.
            CheckUpdateResponse bean = JSON.parseObject(result, CheckUpdateResponse.class);
            CheckUpdateResult checkUpdateResult = bean.getResult();
            int hasNew = checkUpdateResult.getHasNew();
            // A hasNew of 1 means an update exists; any other value leaves isLatest true.
            if (hasNew == 1) {
                String size = checkUpdateResult.getSize();
                String apkURL = checkUpdateResult.getDownloadUrl();
                int mustUpdate = checkUpdateResult.getMustUpdate();
                // A mustUpdate of 1 builds a forced dialog whose message includes version, size
                // and content; otherwise the optional dialog shows only the size.
                if (mustUpdate == 1) {
                    String version = checkUpdateResult.getVersion();
                    String content = checkUpdateResult.getContent();
                    showUpdateDialog(true, getString(R.string.soft_update_title),
                        String.format(getString(R.string.soft_update_force_content), version, size, content),
                        getString(R.string.soft_update), getString(R.string.cancel), apkURL);
                } else {
                    showUpdateDialog(false, getString(R.string.soft_update_title),
                        String.format(getString(R.string.soft_update_default_content), size),
                        getString(R.string.soft_update_updatebtn), getString(R.string.soft_update_later), apkURL);
                }
                // Set after the dialog is shown so onCompleted shows no up-to-date toast.
                isLatest = false;
            }
        } catch (Exception e) {
            isLatest = false;
        }
        return isLatest;
    }

    /**
     * 处理错误信息
     *
     * @param error 错误
     */
    protected void doHandleCheckNewVersionError(UpdateError error) {
        // Codes 1, 3 and 4 get fixed toast texts; any other code shows the error's own message.
        int errorCode = error.getCode();
        switch (errorCode) {
            case 1:
                Toast.makeText(this, "URL地址错误", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this, "无SDScard存储器", Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                break;

        }
    }

    /**
     * 显示更新消息框
     *
     * @param isForce     是否强制更新
     * @param title       标题
     * @param content     内容
     * @param positive    更新按钮文字
     * @param nagetive    取消按钮文字
     * @param apkURL 下载地址
     */
    protected void showUpdateDialog(final boolean isForce, String title, String content, String positive,
        String nagetive, final String apkURL) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        // The positive slot gets the cancel text and the negative slot the update text, so in the
        // dialog the cancel action sits on the positive button and the download on the negative
        // one.
        builder.setPositiveButton(nagetive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // For a forced update, declining closes the activity and kills the process so the
                // old version cannot be used.
                if (isForce) {
                    MainActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }


        });
        builder.setNegativeButton(positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A forced update hands the URL to another app and then ends the process; an
                // optional one opens the URL and leaves the app running.
                if (isForce) {
                    downloadApkByOther(apkURL);
                    MainActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    downloadApkByOther(apkURL);
                }


            }
        });
        AlertDialog dialog = builder.create();
        // Touches outside do not close the dialog, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 交由其他应用打开下载地址
     *
     * @param apkURL 下载地址
     */
    private void downloadApkByOther(String apkURL) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the viewer start in its own task, which matters when the process is killed
        // right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(apkURL));
        startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar on the page the user swiped to.
        mTabHost.setCurrentTab(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                showSharePop();
                break;
            default:
                break;
        }
    }

    private void showSharePop() {
        // Built once; later calls only show it again.
        if (sharePop == null) {
            // 一个自定义的布局，作为显示的内容
            View contentView = LayoutInflater.from(this).inflate(R.layout.share_dialog, null);
            sharePop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景图片
            sharePop.setBackgroundDrawable(new BitmapDrawable());
            // 点击外围可消失
            sharePop.setOutsideTouchable(true);
            // The link item closes the share popup and opens the link popup in its place.
            TextView tv_share_link = (TextView) contentView.findViewById(R.id.tv_share_link);
            tv_share_link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePop.dismiss();
                    showLinkPop();
                }
            });

        }
        // Skips showing and dimming again if the popup is already open.
        if(!sharePop.isShowing()) {
            sharePop.showAsDropDown(right_btn);
            backgroundAlpha(0.5f);
        }
        // Restores full window brightness whenever the popup closes, whether by an outside touch
        // or by the link item.
        sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 dims it while a popup is open, and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void showLinkPop() {
        // Built once, with its abort and copy buttons wired to dismiss it.
        if (linkPopup == null) {
            // 一个自定义的布局，作为显示的内容
            View contentView = LayoutInflater.from(this).inflate(R.layout.link_pop, null);
            linkPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景图片
            linkPopup.setBackgroundDrawable(new BitmapDrawable());
            // 点击外围可消失
            linkPopup.setOutsideTouchable(true);

            Button btn_abort_share = (Button) contentView.findViewById(R.id.btn_abort_share);
            Button btn_copy = (Button) contentView.findViewById(R.id.btn_copy);
            final TextView tv_url = (TextView) contentView.findViewById(R.id.tv_url);
            btn_abort_share.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linkPopup.dismiss();
                    }
                }
            );
            btn_copy.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the text currently shown in the popup's URL view; the label
                        // passed to ClipData is only the clip's description.
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        //创建ClipData对象
                        ClipData clipData = ClipData.newPlainText("复制成功",tv_url.getText().toString());
                        //添加ClipData对象到剪切板中
                        clipboardManager.setPrimaryClip(clipData);
                        linkPopup.dismiss();
                    }
                }
            );

        }
        // Shown centered over the decor view, with the same dimming as the share popup.
        if(!linkPopup.isShowing()) {
            linkPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
        // Dismissal by either button or an outside touch resets the window alpha to 1.
        linkPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }
}
