/*
 * Shows ten questions whose answer panels can be opened and closed one at a time, plus a label
 * that opens or closes all of them at once. Each index n ties together a question row, an answer
 * panel layoutN, an arrow iconN and a flag flagN that records whether that panel is visible. One
 * shared onClick switch handles row taps, the ten video buttons and the help link. After every row
 * tap, refreshToggle rebuilds the shared toggle state from the ten flags so the open-all/close-all
 * label matches the panels. The view fields are only assigned in initView, so every handler relies
 * on it having run first.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;

/**
 * The activity is its own click listener for rows, video buttons and the help link; only the
 * open-all/close-all label has its own anonymous listener.
 */
public class QuestionsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Answer panels for questions 1 to 10; index n matches layout_answerN in the layout resource.
	 */
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;
	private LinearLayout layout6;
	private LinearLayout layout7;
	private LinearLayout layout8;
	private LinearLayout layout9;
	private LinearLayout layout10;
	/**
	 * Arrow beside each answer: answer_down while its panel is hidden, arrow_up while it is shown.
	 */
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	private ImageView icon5;
	private ImageView icon6;
	private ImageView icon7;
	private ImageView icon8;
	private ImageView icon9;
	private ImageView icon10;

	/**
	 * flagN is true exactly while layoutN is VISIBLE; every path that changes a panel's visibility
	 * also sets its flag, which lets testIfAllClosed read the flags instead of the views.
	 */
	private boolean flag1 = false;
	private boolean flag2 = false;
	
	private boolean flag3 = false;
	
	private boolean flag4 = false;
	private boolean flag5 = false;
	private boolean flag6 = false;
	private boolean flag7 = false;
	private boolean flag8 = false;
	private boolean flag9 = false;
	private boolean flag10 = false;
	/**
	 * When false the label offers toggle_open and the next tap expands all ten; when true it
	 * offers toggle_close and the next tap collapses all ten.
	 */
	private boolean toggle = false;
	
	/**
	 * Label that flips all answers at once; its text always mirrors toggle.
	 */
	private TextView mToggle;
	
	/**
	 * Supplies the layout resource holding every id that is looked up below.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_questions;
	}

	@Override
	protected void initHeader() {
		// Gives the left header area the back action and shows the questions title.
		setBackEvent((RelativeLayout) findViewById(R.id.header_left));
		((TextView) findViewById(R.id.header_text)).setText(R.string.questions);
	}

	@Override
	protected void initView() {
		// All ten question rows route to the shared onClick, where the row id selects which panel
		// to flip.
		findViewById(R.id.layout_question1).setOnClickListener(this);
		findViewById(R.id.layout_question2).setOnClickListener(this);
		findViewById(R.id.layout_question3).setOnClickListener(this);
		findViewById(R.id.layout_question4).setOnClickListener(this);
		findViewById(R.id.layout_question5).setOnClickListener(this);
		findViewById(R.id.layout_question6).setOnClickListener(this);
		findViewById(R.id.layout_question7).setOnClickListener(this);
		findViewById(R.id.layout_question8).setOnClickListener(this);
		findViewById(R.id.layout_question9).setOnClickListener(this);
		findViewById(R.id.layout_question10).setOnClickListener(this);

		// Panels and icons are kept in fields because both click handlers change them repeatedly.
		layout1 = (LinearLayout) findViewById(R.id.layout_answer1);
		layout2 = (LinearLayout) findViewById(R.id.layout_answer2);
		layout3 = (LinearLayout) findViewById(R.id.layout_answer3);
		layout4 = (LinearLayout) findViewById(R.id.layout_answer4);
		layout5 = (LinearLayout) findViewById(R.id.layout_answer5);
		layout6 = (LinearLayout) findViewById(R.id.layout_answer6);
		layout7 = (LinearLayout) findViewById(R.id.layout_answer7);
		layout8 = (LinearLayout) findViewById(R.id.layout_answer8);
		layout9 = (LinearLayout) findViewById(R.id.layout_answer9);
		layout10 = (LinearLayout) findViewById(R.id.layout_answer10);
		
		icon1 = (ImageView) findViewById(R.id.answer_icon1);
		icon2 = (ImageView) findViewById(R.id.answer_icon2);
		icon3 = (ImageView) findViewById(R.id.answer_icon3);
		icon4 = (ImageView) findViewById(R.id.answer_icon4);
		icon5 = (ImageView) findViewById(R.id.answer_icon5);
		icon6 = (ImageView) findViewById(R.id.answer_icon6);
		icon7 = (ImageView) findViewById(R.id.answer_icon7);
		icon8 = (ImageView) findViewById(R.id.answer_icon8);
		icon9 = (ImageView) findViewById(R.id.answer_icon9);
		icon10 = (ImageView) findViewById(R.id.answer_icon10);
		
		
		
		// Video buttons and the plus_five help link also go through the shared onClick.
		findViewById(R.id.answer_video1).setOnClickListener(this);
		findViewById(R.id.answer_video2).setOnClickListener(this);
		findViewById(R.id.answer_video3).setOnClickListener(this);
		findViewById(R.id.answer_video4).setOnClickListener(this);
		findViewById(R.id.answer_video5).setOnClickListener(this);
		findViewById(R.id.answer_video6).setOnClickListener(this);
		findViewById(R.id.answer_video7).setOnClickListener(this);
		findViewById(R.id.answer_video8).setOnClickListener(this);
		findViewById(R.id.answer_video9).setOnClickListener(this);
		findViewById(R.id.answer_video10).setOnClickListener(this);
		findViewById(R.id.plus_five).setOnClickListener(this);
		
		mToggle  = (TextView) findViewById(R.id.toggle);
		// Sets all ten panels, icons and flags to one state chosen by toggle, then updates the
		// label. Example: with toggle false, a tap shows every panel, sets flag1 to flag10 to
		// true, shows toggle_close and leaves toggle true, so the next tap hides them all.
		mToggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(toggle) {
					layout1.setVisibility(View.GONE);
					icon1.setImageResource(R.drawable.answer_down);
					flag1 = false;
					
					layout2.setVisibility(View.GONE);
					icon2.setImageResource(R.drawable.answer_down);
					flag2 = false;
					
					layout3.setVisibility(View.GONE);
					icon3.setImageResource(R.drawable.answer_down);
					flag3 = false;
					
					layout4.setVisibility(View.GONE);
					icon4.setImageResource(R.drawable.answer_down);
					flag4 = false;
					
					layout5.setVisibility(View.GONE);
					icon5.setImageResource(R.drawable.answer_down);
					flag5 = false;
					
					layout6.setVisibility(View.GONE);
					icon6.setImageResource(R.drawable.answer_down);
					flag6 = false;
					
					layout7.setVisibility(View.GONE);
					icon7.setImageResource(R.drawable.answer_down);
					flag7 = false;
					
					layout8.setVisibility(View.GONE);
					icon8.setImageResource(R.drawable.answer_down);
					flag8 = false;
					
					layout9.setVisibility(View.GONE);
					icon9.setImageResource(R.drawable.answer_down);
					flag9 = false;
					
					layout10.setVisibility(View.GONE);
					icon10.setImageResource(R.drawable.answer_down);
					flag10 = false;

					mToggle.setText(getString(R.string.toggle_open));
				} else {
					layout1.setVisibility(View.VISIBLE);
					icon1.setImageResource(R.drawable.arrow_up);
					flag1 = true;
					
					layout2.setVisibility(View.VISIBLE);
					icon2.setImageResource(R.drawable.arrow_up);
					flag2 = true;
					
					layout3.setVisibility(View.VISIBLE);
					icon3.setImageResource(R.drawable.arrow_up);
					flag3 = true;
					
					layout4.setVisibility(View.VISIBLE);
					icon4.setImageResource(R.drawable.arrow_up);
					flag4 = true;
					
					layout5.setVisibility(View.VISIBLE);
					icon5.setImageResource(R.drawable.arrow_up);
					flag5 = true;
					
					layout6.setVisibility(View.VISIBLE);
					icon6.setImageResource(R.drawable.arrow_up);
					flag6 = true;
					
					layout7.setVisibility(View.VISIBLE);
					icon7.setImageResource(R.drawable.arrow_up);
					flag7 = true;
					
					layout8.setVisibility(View.VISIBLE);
					icon8.setImageResource(R.drawable.arrow_up);
					flag8 = true;
					
					layout9.setVisibility(View.VISIBLE);
					icon9.setImageResource(R.drawable.arrow_up);
					flag9 = true;
					
					layout10.setVisibility(View.VISIBLE);
					icon10.setImageResource(R.drawable.arrow_up);
					flag10 = true;
					
					mToggle.setText(getString(R.string.toggle_close));
				}
				// Flipped after either branch so the state agrees with the label just set, the
				// same pairing that setShowOpenAll and setShowCloseAll produce.
				toggle = !toggle;
			}
		});
	}
	
	/**
	 * Puts the label into the state where the next tap opens all panels.
	 */
	private void setShowOpenAll() {
		toggle = false;
		mToggle.setText(getString(R.string.toggle_open));
	}
	
	/**
	 * Puts the label into the state where the next tap closes all panels.
	 */
	private void setShowCloseAll() {
		toggle = true;
		mToggle.setText(getString(R.string.toggle_close));
	}
	
	/**
	 * True only when none of the ten flags is set; a single open panel makes it false.
	 */
	private boolean testIfAllClosed() {
		return !(flag1 || flag2 || flag3 || flag4 || 
				 flag5 || flag6 || flag7 || flag8 || 
				 flag9 || flag10);
	}
	
	/**
	 * If no panel is open, the label offers opening all; otherwise it offers closing all. Example:
	 * with only panel 3 open, the next label tap collapses everything, even though nine panels are
	 * already closed.
	 */
	private void refreshToggle() {
		if(testIfAllClosed())
			setShowOpenAll();
		else
			setShowCloseAll();
	}
	
	/**
	 * Left empty; every listener is registered in initView.
	 */
	@Override
	protected void initEvent() {

	}

	@Override
	public void onClick(View v) {
		// Rows flip one panel; video ids start playback; plus_five opens the help page.
		switch (v.getId()) {
		case R.id.layout_question1:
			// The branch reads the flag before it is inverted, so a hidden panel is shown with
			// arrow_up and a shown one is hidden with answer_down.
			if (flag1) {
				layout1.setVisibility(View.GONE);
				icon1.setImageResource(R.drawable.answer_down);
			} else {
				layout1.setVisibility(View.VISIBLE);
				icon1.setImageResource(R.drawable.arrow_up);
			}
			// The flag is inverted before refreshToggle so that testIfAllClosed sees the state the
			// user now sees.
			flag1 = !flag1;
			
			refreshToggle();
			
			break;
		case R.id.layout_question2:
			if (flag2) {
				layout2.setVisibility(View.GONE);
				icon2.setImageResource(R.drawable.answer_down);
			} else {
				layout2.setVisibility(View.VISIBLE);
				icon2.setImageResource(R.drawable.arrow_up);
			}
			flag2 = !flag2;
			refreshToggle();
			break;
		case R.id.layout_question3:
			if (flag3) {
				layout3.setVisibility(View.GONE);
				icon3.setImageResource(R.drawable.answer_down);
			} else {
				layout3.setVisibility(View.VISIBLE);
				icon3.setImageResource(R.drawable.arrow_up);
			}
			flag3 = !flag3;
			refreshToggle();
			break;
		case R.id.layout_question4:
			if (flag4) {
				layout4.setVisibility(View.GONE);
				icon4.setImageResource(R.drawable.answer_down);
			} else {
				layout4.setVisibility(View.VISIBLE);
				icon4.setImageResource(R.drawable.arrow_up);
			}
			flag4 = !flag4;
			refreshToggle();
			break;
		case R.id.layout_question5:
			if (flag5) {
				layout5.setVisibility(View.GONE);
				icon5.setImageResource(R.drawable.answer_down);
			} else {
				layout5.setVisibility(View.VISIBLE);
				icon5.setImageResource(R.drawable.arrow_up);
			}
			flag5 = !flag5;
			refreshToggle();
			break;
		case R.id.layout_question6:
			if (flag6) {
				layout6.setVisibility(View.GONE);
				icon6.setImageResource(R.drawable.answer_down);
			} else {
				layout6.setVisibility(View.VISIBLE);
				icon6.setImageResource(R.drawable.arrow_up);
			}
			flag6 = !flag6;
			refreshToggle();
			break;
		case R.id.layout_question7:
			if (flag7) {
				layout7.setVisibility(View.GONE);
				icon7.setImageResource(R.drawable.answer_down);
			} else {
				layout7.setVisibility(View.VISIBLE);
				icon7.setImageResource(R.drawable.arrow_up);
			}
			flag7 = !flag7;
			refreshToggle();
			break;
		case R.id.layout_question8:
			if (flag8) {
				layout8.setVisibility(View.GONE);
				icon8.setImageResource(R.drawable.answer_down);
			} else {
				layout8.setVisibility(View.VISIBLE);
				icon8.setImageResource(R.drawable.arrow_up);
			}
			flag8 = !flag8;
			refreshToggle();
			break;
		case R.id.layout_question9:
			if (flag9) {
				layout9.setVisibility(View.GONE);
				icon9.setImageResource(R.drawable.answer_down);
			} else {
				layout9.setVisibility(View.VISIBLE);
				icon9.setImageResource(R.drawable.arrow_up);
			}
			flag9 = !flag9;
			refreshToggle();
			break;
		case R.id.layout_question10:
			if (flag10) {
				layout10.setVisibility(View.GONE);
				icon10.setImageResource(R.drawable.answer_down);
			} else {
				layout10.setVisibility(View.VISIBLE);
				icon10.setImageResource(R.drawable.arrow_up);
			}
			flag10 = !flag10;
			refreshToggle();
			break;
		// Each video button passes this activity, a fixed address and true to
		// NetVideoPlayActivity.loadUrl; what the true argument means is decided by that method.
		case R.id.answer_video1:
			NetVideoPlayActivity.loadUrl(this,"http://v.youku.com/v_show/id_XMzU2Njg0NTY0OA==.html?spm=a2h3j.8428770.3416059.1", true);
			break;
		case R.id.answer_video2:
			NetVideoPlayActivity.loadUrl(this, "http://v.youku.com/v_show/id_XMzU2Njg0NjA2NA==.html?spm=a2h3j.8428770.3416059.1", true);
			break;
		case R.id.answer_video3:
			NetVideoPlayActivity.loadUrl(this, "http://v.youku.com/v_show/id_XMzU2Njg0Njk2NA==.html?spm=a2h3j.8428770.3416059.1", true);
			break;
		case R.id.answer_video4:
			NetVideoPlayActivity.loadUrl(this, "http://v.youku.com/v_show/id_XMzU2ODU4OTUxNg==.html?spm=a2h3j.8428770.3416059.1", true);
			break;
		case R.id.answer_video5:
			NetVideoPlayActivity.loadUrl(this, "http://v.youku.com/v_show/id_XMzU2ODU5MDQxMg==.html?spm=a2h3j.8428770.3416059.1", true);
			break;
		case R.id.answer_video6:
			NetVideoPlayActivity.loadUrl(this, "http://v.youku.com/v_show/id_XMzE5NTk0MzI5Ng==.html?spm=a2h0k.8191407.0.0&from=s1.8-1-1.2", true);
			break;
		case R.id.answer_video7:
			NetVideoPlayActivity.loadUrl(this, "", true);
			break;
		case R.id.answer_video8:
			NetVideoPlayActivity.loadUrl(this, "", true);
			break;
		case R.id.answer_video9:
			NetVideoPlayActivity.loadUrl(this, "", true);
			break;
		case R.id.answer_video10:
			NetVideoPlayActivity.loadUrl(this, "", true);
			break;
		case R.id.plus_five:
			// Explicit intent to LoadWebviewActivity, started through mContext rather than through
			// this activity directly.
			Intent intent = new Intent();
			intent.setClass(mContext, LoadWebviewActivity.class);
	
			Bundle bundle = new Bundle();
			// The address is WEB_SERVER_PREFIX with the help-document path appended; the only
			// separator between them is the path's own leading slash.
			bundle.putString("url",HuaJieApplition.WEB_SERVER_PREFIX+"/helpdoc/index.html");
	
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			break;
		}
	}
}
