/*
 * Shows a prompt layout whose button asks the hosting activity to run up_loadmore_pager when it
 * implements NewsFragment.LoadMore_pager; any other host ignores the tap. parttype is only stored
 * and kept across recreation.
 */
package com.bririrex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.R;

/**
 * The custom tab while no keyword is set: a prompt whose button asks the host (MainActivity, a
 * NewsFragment.LoadMore_pager) to open the keyword screen.
 */
public class MainDiyFragment extends Fragment {
	private static final String KEY_CONTENT = "MainDiyFragment:parttype";
	String parttype;

	public static MainDiyFragment newInstance(String type) {
		MainDiyFragment tf = new MainDiyFragment();
		tf.parttype = type;
		return tf;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The value from newInstance wins; the saved bundle fills parttype only when recreation
		// through the default constructor has lost it.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		View view = inflater.inflate(R.layout.main_diy, container, false);
		view.findViewById(R.id.diy_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof NewsFragment.LoadMore_pager) {
					((NewsFragment.LoadMore_pager) getActivity()).up_loadmore_pager();
				}
			}
		});
		return view;
	}
}
