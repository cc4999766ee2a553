/*
 * Shows one person's latest reading card inside a pager page. The arguments fix the card type.
 * Type 0 uses three values (left, center, right) plus the mBpmStatus label. Type 1 hides the side
 * columns and shows only the center value, with a different unit text. Data arrives later through
 * setBundle, which the parent can call before this fragment's view exists; it then retries every
 * second until the view is created or onDestroy sets mDestroyed. getDeviceId returns the device ID
 * from the last bundle applied.
 */
package com.example.administrator.zhongyi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.common.AppContext;

public class MyFamilyBPBSUserFragment extends BaseFragment  {

    private AppContext mAppContext;

    private TextView mUserSummaryInfo;
    private TextView mTime;
    private TextView mStatus;
    private TextView mBpmStatus;
    private TextView mCenter;
    private TextView mLeft;
    private TextView mRight;
    private TextView mContent1;
    private TextView mContent2;
    private ImageView mImage1;
    private ImageView mImage2;

    private int mType;
    private int mUserType;
    private String mDeviceId = "";
    private String mImageUrl1 = "";
    private String mImageUrl2 = "";
    private Handler mHandler;
    /**
     * Set in onDestroy and checked by setBundle, so its delayed retries stop once the fragment is
     * gone.
     */
    private boolean mDestroyed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAppContext = (AppContext) activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler may already exist, because setBundle can run before onCreate and creates one
        // itself.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container);
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When arguments exist but lack a key, type defaults to 0 and user type to 1; with no
            // arguments at all, both fields stay 0.
            mType = bundle.getInt("arg_fragment_type", 0);
            mUserType = bundle.getInt("arg_user_type", 1);
        }
        View view = inflater.inflate(R.layout.fragment_my_family_bp_bs_user, container, false);
        mUserSummaryInfo = (TextView) view.findViewById(R.id.tv_user_summary_info);
        mStatus = (TextView) view.findViewById(R.id.tv_status);
        mTime = (TextView) view.findViewById(R.id.tv_time);
        mCenter = (TextView) view.findViewById(R.id.tv_center);

        if (mType == 0) {
            // These three views are looked up only for type 0, which is why setBundle touches them
            // only under the same check.
            mBpmStatus = (TextView) view.findViewById(R.id.tv_bpm_status);
            mLeft = (TextView) view.findViewById(R.id.tv_left);
            mRight = (TextView) view.findViewById(R.id.tv_right);
        } else if (mType == 1) {
            view.findViewById(R.id.ll_left).setVisibility(View.GONE);
            view.findViewById(R.id.ll_right).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_center_unit)).setText(R.string.my_family_bs_value);
        }
        return view;
    }

    public void setBundle(final Bundle bundle) {
        // Example: a call while the view is null schedules the same bundle again 1000 ms later,
        // repeating until onCreateView has run; after onDestroy it returns without rescheduling.
        if (getView() == null) {
            if (mDestroyed) {
                return;
            }
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setBundle(bundle);
                }
            }, 1000);
            return;
        }
        if (bundle == null) {
            return;
        }
        mDeviceId = bundle.getString("arg_device_id");
        mStatus.setText(bundle.getString("arg_status"));
        mTime.setText(bundle.getString("arg_time"));

        mImageUrl1 = bundle.getString("arg_image1");
        mImageUrl2 = bundle.getString("arg_image2");
        if (!TextUtils.isEmpty(mImageUrl1)) {
            mAppContext.getNets().setBitmap(mImage1, mImageUrl1);
        }
        if (!TextUtils.isEmpty(mImageUrl2)) {
            mAppContext.getNets().setBitmap(mImage2, mImageUrl2);
        }
        String center = bundle.getString("arg_center");
        // An empty or missing center value leaves the previous text in place instead of blanking
        // it; left and right below follow the same rule.
        if (!TextUtils.isEmpty(center) && center.length() > 0) {
            mCenter.setText(center);
        }
        if (mType == 0) {
            // Only the value 1 shows the label; 0, a missing key or any other number hides it.
            if (bundle.getInt("arg_bpm_status", 0) == 1) {
                mBpmStatus.setVisibility(View.VISIBLE);
            } else {
                mBpmStatus.setVisibility(View.GONE);
            }
            String left = bundle.getString("arg_left");
            if (!TextUtils.isEmpty(left) && left.length() > 0) {
                mLeft.setText(left);
            }
            String right = bundle.getString("arg_right");
            if (!TextUtils.isEmpty(right) && right.length() > 0) {
                mRight.setText(right);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

}
