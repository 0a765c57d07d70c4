/*
 * Hosts a five-tab screen in which the bottom icons choose which fragment fills R.id.content. A
 * tap goes through onClick, which restores the previous icon's normal image and records the tapped
 * view in m_Oldclick. It then either calls changePart directly or starts the slide with that tab's
 * move view. changePart sets the highlighted image, finds or builds the tab's fragment by its
 * view-id tag, removes the fragment held in frag and adds the new one. The tab-one fragment calls
 * back up_loadmore_pager, which opens Diy_view with request code 1, and onActivityResult answers
 * that code, while the hans handler swaps in a separate page and hides the title bar.
 */
package com.bririrex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.palmtrends.fragment.ListFragment;
import com.palmtrends.ui.AbsMainActivity;
import com.bririrex.R;
import com.bririrex.fragment.KanwuFragment;
import com.bririrex.fragment.NewsFragment;
import com.bririrex.fragment.TestPicListFragment;
import com.bririrex.fragment.TestWeiboListFragment;
import com.utils.cache.PerfHelper;

public class MainActivity extends AbsMainActivity implements View.OnClickListener,
		NewsFragment.LoadMore_pager {

	/**
	 * Second-tab fragment; the refresh button reloads it, and it stays null until that tab is
	 * first opened or found by its tag.
	 */
	KanwuFragment kanwuFragment;
	/**
	 * Fragment shown by the hans handler under the main_part_move tag, kept apart from the second
	 * tab's instance.
	 */
	KanwuFragment kanwuFragment2;

	/**
	 * Tab icon last tapped. onClick compares against it to ignore repeat taps and resets its
	 * image, and changePart sets the highlighted image on it, so it must be assigned before
	 * changePart runs.
	 */
	ImageView m_Oldclick;
	NewsFragment m_list_frag_1;
	NewsFragment m_list_frag_11;
	Fragment m_list_frag_2;
	Fragment m_list_frag_3;
	ListFragment m_list_frag_4;
	SettingActivity m_list_frag_5;
	ListFragment m_list_frag_6;
	ListFragment m_list_frag_7;

	TextView main_title;
	View title_bar;

	ImageView refresh_btn;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The push library is set up with the application context before the first tab is
		// selected.
		JPushInterface.init(getApplicationContext());
		// Selecting the first tab goes through onClick so the first screen uses the same highlight
		// and switching path as a user tap; m_Oldclick is still null here, so no icon is reset.
		// After recreation the restored tab's fragment is the one shown, so the switch removes it.
		frag = fragmentManager.findFragmentById(R.id.content);
		onClick(findViewById(R.id.main_part1));
	}

	public void setting(View v) {
		// SettingActivity is the fragment of the fifth tab, so settings open through that tab.
		onClick(findViewById(R.id.main_part5));
	}

	/**
	 * Back is consumed by returning true, so the default finish does not happen; only the dialog's
	 * positive button finishes the activity, and the negative one just dismisses the dialog. Other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(R.string.exit)
					.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Snapshot of the stored part_diy value taken in beginCreate; onActivityResult reads the
	 * preference again instead of this field.
	 */
	public String diy_part;

	/**
	 * Wires the title bar, refresh button, slide animations and all five tab listeners, and calls
	 * super.beginCreate last, once these fields are set.
	 */
	@Override
	public void beginCreate() {
		sethasHome(false);
		setHasAnimation(true);
		refresh_btn = (ImageView) findViewById(R.id.refresh_btn);
		// Acts only once the second tab has produced kanwuFragment; before that the tap does
		// nothing.
		refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kanwuFragment != null)
					kanwuFragment.initData("");
			}
		});

		diy_part = PerfHelper.getStringData("part_diy");
		title_bar = findViewById(R.id.titlebar);
		main_title = (TextView) findViewById(R.id.main_title);
		// Both slide animations run linearly over 500 ms.
		up_ta.setInterpolator(new LinearInterpolator());
		up_ta_out.setInterpolator(new LinearInterpolator());
		up_ta.setDuration(500);
		up_ta_out.setDuration(500);
		findViewById(R.id.main_part1).setOnClickListener(this);
		findViewById(R.id.main_part2).setOnClickListener(this);
		findViewById(R.id.main_part3).setOnClickListener(this);
		findViewById(R.id.main_part4).setOnClickListener(this);
		findViewById(R.id.main_part5).setOnClickListener(this);
		super.beginCreate();
	}

	/**
	 * Returns the five move views in tab order, so index i matches the tab that onClick passes
	 * with m_MoveView[i]. sum must be at least 5, or the fixed writes throw
	 * ArrayIndexOutOfBoundsException; any slots past index 4 stay null.
	 */
	@Override
	public ImageView[] initMoveView(int sum) {

		ImageView[] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) findViewById(R.id.main_part5_move);
		return m_MoveView;
	}

	/**
	 * With tab one selected and tab three tapped, the ids differ, so tab one's icon returns to
	 * main_part_1_n, m_Oldclick becomes tab three and the switch uses m_MoveView[2]. Tapping the
	 * selected tab again returns at once, so its fragment is not rebuilt. The cast requires each
	 * tab view to be an ImageView.
	 */
	@Override
	public void onClick(View current_view) {

		if (m_Oldclick != null) {
			if (m_Oldclick.getId() == current_view.getId()) {
				return;
			} else {
				if (m_Oldclick.getId() == R.id.main_part1) {
					m_Oldclick.setImageResource(R.drawable.main_part_1_n);
				} else if (m_Oldclick.getId() == R.id.main_part2) {
					m_Oldclick.setImageResource(R.drawable.main_part_2_n);
				} else if (m_Oldclick.getId() == R.id.main_part3) {
					m_Oldclick.setImageResource(R.drawable.main_part_3_n);
				} else if (m_Oldclick.getId() == R.id.main_part4) {
					m_Oldclick.setImageResource(R.drawable.main_part_4_n);
				} else if (m_Oldclick.getId() == R.id.main_part5) {
					m_Oldclick.setImageResource(R.drawable.main_part_5_n);
				}
			}
		}

		m_Oldclick = (ImageView) current_view;

		// beginCreate turns hasAnimation on; while it is on, the switch goes through startSlip
		// instead of calling changePart here.
		if (!hasAnimation) {
			changePart(current_view, getSupportFragmentManager());
		} else {
			if (current_view.getId() == R.id.main_part1) {
				startSlip(current_view, m_MoveView[0]);
			} else if (current_view.getId() == R.id.main_part2) {
				startSlip(current_view, m_MoveView[1]);
			} else if (current_view.getId() == R.id.main_part3) {
				startSlip(current_view, m_MoveView[2]);
			} else if (current_view.getId() == R.id.main_part4) {
				startSlip(current_view, m_MoveView[3]);
			} else if (current_view.getId() == R.id.main_part5) {
				startSlip(current_view, m_MoveView[4]);
			}
		}
	}

	/**
	 * Tab three assigns a new TestWeiboListFragment here on every visit, so that tab never reuses
	 * an instance or looks up its tag.
	 */
	private Fragment mFragment = new Fragment();

	/**
	 * Every branch follows one sequence: highlight the icon, set the refresh button's visibility,
	 * and reuse the fragment found under the tab's tag or create one. It then removes the fragment
	 * in frag, adds the new one under the tag, commits, and makes the title bar visible. Tab two
	 * leaves the title bar as it is.
	 */
	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {

		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setImageResource(R.drawable.main_part_1_h);
			refresh_btn.setVisibility(View.GONE);
			// Each tab's fragment is tagged with its view id as a string, so a fragment the
			// FragmentManager already holds under that tag (restored and shown) is reused rather
			// than added twice.
			findresult = fragmentManager.findFragmentByTag(R.id.main_part1 + "");
			if (findresult != null) {
				m_list_frag_1 = (NewsFragment) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = NewsFragment.newInstance("wangshi");
			}
			// Unlike the other tabs, tab one removes and adds only when no tagged fragment exists,
			// so a found fragment stays in place and the commit carries no change.
			if (frag != null && findresult == null) {
				fragmentTransaction.remove(frag);
			}
			// Registers this activity for the fragment's up_loadmore_pager callback each time the
			// tab is shown, including for a reused instance.
			m_list_frag_1.setloadmore_pager(this);
			frag = m_list_frag_1;
			if (findresult == null)
				fragmentTransaction.add(R.id.content, frag, R.id.main_part1 + "");
			fragmentTransaction.commit();
			// Shows the title bar again in case hans hid it.
			if (title_bar.getVisibility() == View.GONE)
				title_bar.setVisibility(View.VISIBLE);
		} else if (current_view.getId() == R.id.main_part2) {
			m_Oldclick.setImageResource(R.drawable.main_part_2_h);
			// Only the second tab shows the refresh button, whose listener reloads kanwuFragment.
			refresh_btn.setVisibility(View.VISIBLE);
			fragmentTransaction = fragmentManager.beginTransaction();

			findresult = fragmentManager.findFragmentByTag(R.id.main_part2 + "");
			if (findresult != null) {
				kanwuFragment = (KanwuFragment) findresult;
			}

			if (kanwuFragment == null) {
				kanwuFragment = new KanwuFragment();
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = kanwuFragment;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part2 + "");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			m_Oldclick.setImageResource(R.drawable.main_part_3_h);
			refresh_btn.setVisibility(View.GONE);
			fragmentTransaction = fragmentManager.beginTransaction();
			mFragment = new TestWeiboListFragment();
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = mFragment;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part3 + "");
			fragmentTransaction.commit();
			if (title_bar.getVisibility() == View.GONE)
				title_bar.setVisibility(View.VISIBLE);
		} else if (current_view.getId() == R.id.main_part4) {
			m_Oldclick.setImageResource(R.drawable.main_part_4_h);
			refresh_btn.setVisibility(View.GONE);
			fragmentTransaction = fragmentManager.beginTransaction();

			findresult = fragmentManager.findFragmentByTag(R.id.main_part4 + "");
			if (findresult != null) {
				m_list_frag_4 = (TestPicListFragment) findresult;
			}

			if (m_list_frag_4 == null) {
				// Name and layout are applied only to a newly built fragment; one found by its tag
				// keeps what it had.
				m_list_frag_4 = TestPicListFragment.newInstance("shijie");
				m_list_frag_4.setLayoutResource(R.layout.main_list_pic);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_4;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part4 + "");
			fragmentTransaction.commit();
			if (title_bar.getVisibility() == View.GONE)
				title_bar.setVisibility(View.VISIBLE);
		} else if (current_view.getId() == R.id.main_part5) {
			m_Oldclick.setImageResource(R.drawable.main_part_5_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			refresh_btn.setVisibility(View.GONE);
			findresult = fragmentManager.findFragmentByTag(R.id.main_part5 + "");
			if (findresult != null) {
				m_list_frag_5 = (SettingActivity) findresult;
			}

			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			if (m_list_frag_5 == null) {
				m_list_frag_5 = new SettingActivity();
			}
			frag = m_list_frag_5;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part5 + "");
			fragmentTransaction.commit();
			if (title_bar.getVisibility() == View.GONE)
				title_bar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Measured in the view's own height, this slides a view down from one height above into place;
	 * up_ta_out runs the reverse, from place to one height above.
	 */
	public TranslateAnimation up_ta = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, -1,
			TranslateAnimation.RELATIVE_TO_SELF, 0);

	public TranslateAnimation up_ta_out = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, 0,
			TranslateAnimation.RELATIVE_TO_SELF, -1);

	/**
	 * No action is taken for this hook.
	 */
	@Override
	public void dothings(View current_view) {
	}

	/**
	 * Holds the latest tag lookup. changePart and hans both overwrite it, so it only reflects the
	 * lookup just made.
	 */
	Fragment findresult = null;
	/**
	 * Any message, whatever its content, replaces the content area with kanwuFragment2 under the
	 * main_part_move tag and hides the title bar. The tab icons and m_Oldclick are left unchanged,
	 * so tapping the still-highlighted tab is ignored while any other tab switches away. Created
	 * as a field, the handler runs on the activity's main thread.
	 */
	public Handler hans = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			fragmentManager.beginTransaction();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part_move + "");
			if (findresult != null) {
				kanwuFragment2 = (KanwuFragment) findresult;
			}
			if (kanwuFragment2 == null) {
				kanwuFragment2 = new KanwuFragment();
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = kanwuFragment2;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part_move + "");
			fragmentTransaction.commit();
			// The changePart branches for tabs one, three, four and five show the title bar again.
			if (title_bar.getVisibility() == View.VISIBLE)
				title_bar.setVisibility(View.GONE);
			super.handleMessage(msg);
		}

	};

	/**
	 * Request code 1 is the Diy_view launch from up_loadmore_pager. resultCode and data are not
	 * read, only the stored part_diy; when it equals "自定义", the tab-one fragment is told to
	 * setnull.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (PerfHelper.getStringData("part_diy").equals("自定义")) {
				m_list_frag_1.setnull();
			}
		}
	}

	/**
	 * Called by the tab-one fragment after changePart registers this activity; code 1 here is what
	 * onActivityResult matches.
	 */
	@Override
	public void up_loadmore_pager() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, Diy_view.class);
		startActivityForResult(intent, 1);
	}

}
