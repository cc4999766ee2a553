/*
 * Inflates the fragment_measure layout with no parent view and returns it; the fragment keeps the
 * root in mView and adds no listeners or data of its own.
 */
package com.example.administrator.zhongyi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.administrator.zhongyi.R;

public class MeasureFragment extends Fragment {

	private View mView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_measure, null);
		
		
		return mView;
	}
}
