/*
 * Builds the contacts tab: both child lists are added once into one container when the view is
 * created, with the school directory hidden, and the two title buttons flip which one shows. The
 * selected state of the buttons marks the visible list.
 */
package com.miritix.k12ter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miritix.k12ter.R;

/**
 * 通讯录页（主界面第三个标签）：标题栏上两个按钮切换班级家长（ConstactFragment）与学校教师（MailListFragment）
 */
public class MailPersonFragment extends BasicFragment implements View.OnClickListener {

	private View mBaseView;
	private Button btnCons, btnMail;
	private ConstactFragment constactFragment;
	private MailListFragment mailListFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.mail_persons, container, false);
		SetBarTintHeight(mBaseView.findViewById(R.id.mail_person_frag_titlebar), getActivity());
		btnCons = (Button) mBaseView.findViewById(R.id.btn_cons_fragment);
		btnMail = (Button) mBaseView.findViewById(R.id.btn_mail_fragment);
		btnCons.setOnClickListener(this);
		btnMail.setOnClickListener(this);

		constactFragment = new ConstactFragment();
		mailListFragment = new MailListFragment();
		// Added through the child manager, so both are nested fragments whose activity results
		// BasicFragment routes through this one; both share one container.
		getChildFragmentManager().beginTransaction().add(R.id.frag_contact_views, constactFragment)
				.add(R.id.frag_contact_views, mailListFragment).hide(mailListFragment).commit();
		// The parents list starts visible, so its button starts selected.
		btnCons.setSelected(true);
		return mBaseView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cons_fragment:
			showChild(constactFragment, mailListFragment);
			btnCons.setSelected(true);
			btnMail.setSelected(false);
			break;
		case R.id.btn_mail_fragment:
			showChild(mailListFragment, constactFragment);
			btnCons.setSelected(false);
			btnMail.setSelected(true);
			break;
		default:
			break;
		}
	}

	private void showChild(Fragment show, Fragment hide) {
		FragmentTransaction trx = getChildFragmentManager().beginTransaction();
		// Hide and show only toggle visibility, so neither fragment is recreated or reloaded on a
		// switch.
		trx.hide(hide).show(show).commit();
	}
}
