/*
 * Launch screen that shows a fixed advisory and licensing text, checks two runtime permissions
 * and, once both are granted, opens the Unity player activity after a 5-second delay. onCreate
 * builds the layout in code and starts the permission check only when KdTool.isMain returns true.
 * next can be reached from onCreate or from the permission result, and its isNext guard makes it
 * run at most once. A denied permission shows a toast and closes the screen.
 */
package com.velritra.xiaomi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velritra.KdTool;
import com.unity3d.player.UnityPlayerActivity;

public class LogoActivity extends Activity {

    /**
     * Results with any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 状态栏隐藏代码 */
        //隐藏顶部状态栏部分
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The requestWindowFeature call above has to come before setContentView, which the
        // framework requires.
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        setContentView(layout);

        // 创建TextView对象
        TextView textView = new TextView(this);

        // 设置TextView文字居中显示，宽高为WRAP_CONTENT
        String text = "健康游戏忠告\n\n抵制不良游戏 拒绝盗版游戏\n注意自我保护 谨防受骗上当\n适度游戏益脑 沉迷游戏伤身\n合理安排时间 享受健康生活\n\n企业名称：示例企业甲\n软著登记号：2017SR676017\n著作权人：示例企业乙\n运营单位：示例企业丙\n审批文号：新广出审【2017】9872号\n游戏出版物号：ISBN 978-7-498-02741-2";
        textView.setText(text);
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeParam.addRule(RelativeLayout.CENTER_VERTICAL);
        textView.setLayoutParams(relativeParam);

        textView.setGravity(Gravity.CENTER);

        // 把TextView添加到布局
        layout.addView(textView);

        // 检查权限，通过后5秒跳到下一个界面
        if (KdTool.isMain(this)) { checkAndRequestPermissions(); }
    }

    private void checkAndRequestPermissions() {
        // When both permissions are already granted it goes straight to next; otherwise the answer
        // arrives in onRequestPermissionsResult.
        if (hasNecessaryPMSGranted()){
            next();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSIONS_CODE);
        }
    }

    // 判断应用所必需的权限是否被授予
    private boolean hasNecessaryPMSGranted() {
        // Both permissions are required, and the method returns false at the first one missing.
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // Checks the current permission state rather than grantResults, so granting only one
            // permission counts as a denial.
            if(hasNecessaryPMSGranted()) next();
            else {
                Toast.makeText(this, "应用缺少SDK运行必须的WRITE_EXTERNAL_STORAGE，READ_PHONE_STATE" +
                        "两个权限！请点击\"应用权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    /**
     * Set before the delayed launch is posted, so repeated calls to next start UnityPlayerActivity
     * only once.
     */
    private Boolean isNext = false;
    public void next() {
        if (isNext) return;
        isNext = true;
        if (KdTool.isGoMain()) {
            final Activity that = this;
            // The Handler uses the calling thread's looper. After 5000 ms it starts
            // UnityPlayerActivity with NEW_TASK and CLEAR_TASK, which clears the task so Back does
            // not return here, and then finishes this activity.
            new Handler(new Handler.Callback() { @Override public boolean handleMessage(Message msg) { Intent intent = new Intent(that, UnityPlayerActivity.class); intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK); startActivity(intent); finish(); return false; }	}).sendEmptyMessageDelayed(0, 5000);
        }
        else {
            // isNext stays true here, so later calls to next do nothing.
            KdTool.alert(this, "初始化失败!");
        }
    }
}
