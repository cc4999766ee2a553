/*
 * Base screen that wraps every subclass layout in a shared title bar and reports resume and pause
 * to UTStatAgent. onCreate sets the title_bar layout and looks up its views. This must happen
 * before subclasses call setContentViewWithDefaultTitle and setTitle, which write into those
 * views. Subclasses therefore call super.onCreate first, then place their content, then set the
 * title, and may use getRightBtn to attach their own click handler.
 */
package com.example.administrator.zhongyi.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.util.Util;
import com.tellatra.ut.stat.UTStatAgent;

public class BaseActivity extends AppCompatActivity {
    private LinearLayout ll_content;
    private LinearLayout ll_right;
    private TextView tv_right;
    private ImageView iv_right;
    private TextView tv_name;
    private TextView tv_left;
    private LinearLayout ll_title_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar layout holds ll_content, into which subclass layouts are inserted.
        setContentView(R.layout.title_bar);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the stats agent sees each visible period of the screen.
        UTStatAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UTStatAgent.onPause(this);
    }

    private void initViews() {
        ll_content=(LinearLayout)findViewById(R.id.ll_content);
        ll_right=(LinearLayout)findViewById(R.id.ll_right);
        tv_right=(TextView)findViewById(R.id.tv_right);
        iv_right=(ImageView)findViewById(R.id.iv_right);
        tv_name=(TextView)findViewById(R.id.tv_title_name);
        tv_left=(TextView)findViewById(R.id.tv_left);
        ll_title_bar=(LinearLayout)findViewById(R.id.ll_title_bar);
    }

    /**
     * left and right are flags where 0 hides that side and any other value leaves it visible.
     */
    public void setContentViewWithDefaultTitle(int contentView,int left,int right){
        // Clearing first means a second call replaces the content instead of stacking it.
        ll_content.removeAllViews();
        // With a null parent the inflated root's XML layout params are dropped, so MATCH_PARENT
        // params are supplied explicitly when adding.
        View view=getLayoutInflater().inflate(contentView,null);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll_content.addView(view,params);
        showView(left,right);
    }

    private void showView(int left, int right) {
        if (left==0){
            tv_left.setVisibility(View.GONE);
        }
        if (right==0){
            ll_right.setVisibility(View.GONE);
        }
        // The back listener is attached even when the button is hidden, and it simply closes the
        // screen.
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * iv is a drawable resource id, and 0 hides the right icon. The right text is set in both
     * cases, so an empty string shows no label.
     */
    protected void setTitle(String titleName,String right,int iv){
        tv_name.setText(titleName);
        if (iv==0){
            iv_right.setVisibility(View.GONE);
        }else {
            iv_right.setImageResource(iv);
        }
        tv_right.setText(right);
    }

    protected TextView getLeftBtn(){
        return tv_left;
    }
    protected LinearLayout getRightBtn(){
        return ll_right;
    }

    /**
     * 设置沉浸式布局
     * @param view 供应用title padding
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setImmerseLayout(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = Util.getStatusBarHeight(getBaseContext());
            // This replaces all four paddings, setting left, right and bottom to 0. The top
            // becomes the status bar height so the view sits below the translucent bar.
            view.setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
