/*
 * Shows a centered dialog holding a CityPicker and, when the confirm button is tapped, writes the
 * picked area into the TextView given at construction. Each showAlertDialog call builds a new
 * dialog and looks up the picker and button again, so onClick works on the latest one.
 */
package com.example.administrator.zhongyi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.zhongyi.R;
import com.example.administrator.zhongyi.widget.CityPicker;

public class AreaPickerDialog implements View.OnClickListener {

	private Context mContext;
	private Dialog mDialog;

	//tools
	private TextView tv_address;
	private Button btn_ensure;
	private CityPicker cp;

	//win
	private View rootView;

	public AreaPickerDialog(Context context,TextView textView){
		mContext = context;
		tv_address = textView;
	}

	public void showAlertDialog(){
		mDialog = new Dialog(mContext,R.style.Style_CustomIosDialog);
		rootView = LayoutInflater.from(mContext).inflate(R.layout.area_picker,null);
		mDialog.setContentView(rootView);

		Window dialogWindow = mDialog.getWindow();
		//获取屏幕宽度
		WindowManager wm = (WindowManager)mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);
		// E.g. a 1080-pixel-wide display gives a 972-pixel dialog; the cast truncates any
		// fraction.
		lp.width = (int)(width * 0.9); // 宽度为屏幕宽度的90%
		dialogWindow.setAttributes(lp);

		cp = (CityPicker)mDialog.findViewById(R.id.citypicker);
		btn_ensure = (Button)mDialog.findViewById(R.id.btn_ensure);

		btn_ensure.setOnClickListener(this);
		mDialog.show();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_ensure:
				// Requires showAlertDialog to have run, since cp and mDialog are set there; the
				// city text is read from the picker at tap time.
				tv_address.setText(cp.getCity_string());
				mDialog.cancel();
				break;

		}
	}
}
