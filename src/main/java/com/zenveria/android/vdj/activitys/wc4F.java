/*
 * Last screen of the shop creation flow; its only button opens MainActivity and closes the hosting
 * activity.
 */
package com.zenveria.android.vdj.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenveria.android.vdj.MainActivity;
import com.zenveria.android.vdj.R;

/**	店铺创建完成
 */
public class wc4F extends Fragment {

	private TextView tvGo;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_wc4, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		tvGo = (TextView) view.findViewById(R.id.tv_wc4);
		tvGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MainActivity.class));
				// Finishing after the start takes this activity off the back stack, so Back from
				// MainActivity does not return here.
				getActivity().finish();
			}
		});
	}

}
