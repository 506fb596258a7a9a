package cn.beldevan.nilai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the paged list fragments: the subclass sets its view from onFragmentCreated or initView
 * with setContentView, and onLazyStart runs each time the page becomes visible to the user.
 */
public abstract class LazyFragment extends Fragment {

	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		onFragmentCreated(savedInstanceState);
		initView(savedInstanceState);
		return contentView;
	}

	protected void onFragmentCreated(Bundle savedInstanceState) {
	}

	protected void initView(Bundle savedInstanceState) {
	}

	protected void onLazyStart() {
	}

	protected void setContentView(int layoutResID) {
		contentView = inflater.inflate(layoutResID, container, false);
	}

	public View findViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && contentView != null && isResumed()) {
			onLazyStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			onLazyStart();
		}
	}
}
