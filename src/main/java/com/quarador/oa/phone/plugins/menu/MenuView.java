/*
 * Builds a screen with a page area on top and a 60dp bottom bar of three tabs, each an icon over a
 * label, and switches the page area between a home view, a maintenance view and a SetView. A click
 * on a tab clears the page area, creates and inits that tab's view on first use, adds its view,
 * refreshes it and restyles the tabs so only the clicked one looks selected. The three child views
 * are cached in fields and reused on later switches, and OnDestroy destroys each one. init must
 * run before clicks, refresh or the setMenu methods, since they use the fields init fills.
 */
package com.quarador.oa.phone.plugins.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.util.Util;
import com.quarador.bjjt.home.HomeView;
import com.quarador.bjjt.set.SetView;
import com.quarador.oa.phone.plugins.maintenance.MaintenanceView;
import com.quarador.oa.phone.plugins.set.SetCallBack;

public class MenuView extends LFView implements OnClickListener {
	private Context context = null;
	private LinearLayout view = null;
	private LinearLayout body = null;
	private int normalColor = Color.parseColor("#666666");
	private int selectedColor = Color.parseColor("#00A7FF");
	
	private HomeView homeView = null;//主页
	private MaintenanceView dealSituationView = null;//维修界面
	private SetView decisionAnalysisView = null;//我的界面
	
	
	private LinearLayout mainpageLayout = null;//菜单主页
	private LinearLayout activityLayout = null;//维修
	private LinearLayout addressbookLayout = null;//我的
	
	private ImageView mainpageImg = null;
	private ImageView activityImg = null;
	private ImageView addressbookImg = null;
	
	private TextView mainpageTxt = null;
	private TextView activityTxt = null;
	private TextView addressbookTxt = null;
	
	/**
	 * Index of the shown tab: 0 home, 1 maintenance, 2 SetView. It starts at 0 because init puts
	 * the home view in the page area.
	 */
	private int currentIndex = 0;
	
	public MenuView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Listeners are removed and the page area emptied before the cached child views are destroyed
	 * and dropped, so a click can no longer reach a child view during teardown.
	 */
	@Override
	public void OnDestroy() {
		regEvent(false);
		clearBody();
		if (homeView != null) {
			homeView.OnDestroy();
			homeView = null;
		}
		if (dealSituationView != null) {
			dealSituationView.OnDestroy();
			dealSituationView = null;
		}
		if (decisionAnalysisView != null) {
			decisionAnalysisView.OnDestroy();
			decisionAnalysisView = null;
		}
		view = null;
		
		context = null;
		body = null;
		
		mainpageLayout = null;
		activityLayout = null;
		addressbookLayout = null;
		
		mainpageImg = null;
		activityImg = null;
		addressbookImg = null;
		
		mainpageTxt = null;
		activityTxt = null;
		addressbookTxt = null;
	}
	
	@Override
	public FormParameter getFormParameter() {
		return null;
	}
	
	@Override
	public View getView() {
		return view;
	}
	
	@Override
	public void init() {
		// Once OnDestroy has cleared context, init builds nothing, and getView keeps returning
		// null.
		if (context == null) {
			return;
		}
		// An exception is only printed, so a build that fails partway leaves later fields null;
		// the null checks in regEvent allow for that.
		try {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			
				body = new LinearLayout(context);
				body.setBackgroundColor(Color.parseColor("#F0F0F2"));
				// WRAP_CONTENT height with weight 1 in a vertical layout lets the page area take
				// all the height left over after the fixed-height tab bar.
				LayoutParams bodyLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				bodyLP.weight = 1;
				view.addView(body, bodyLP);
				
				// Only the home tab's view is created here, because it is the tab selected at
				// start; the other two are created on their first click.
				homeView = new HomeView(context);
				homeView.init();
				if (homeView.getView() != null) {
					body.addView(homeView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
			
			LinearLayout menuLayout = new LinearLayout(context);
			menuLayout.setBackgroundResource(R.drawable.menu_bg);
			view.addView(menuLayout, LayoutParams.MATCH_PARENT, Util.dip2px(context, 60));
			
			
			mainpageLayout = new LinearLayout(context);//主页
			mainpageLayout.setGravity(Gravity.CENTER);
			mainpageLayout.setOrientation(LinearLayout.VERTICAL);
			// Each tab has weight 1, so the tabs share the bar's leftover width equally after
			// their own content width.
			LayoutParams mainPagerLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mainPagerLayoutLP.weight = 1;
			menuLayout.addView(mainpageLayout, mainPagerLayoutLP);
			
			int widthIcon = Util.dip2px(context, 27);
			int padTop = Util.dip2px(context, 3);
			
			mainpageImg = new ImageView(context);
			// The home tab starts in its selected icon and color to match currentIndex 0, while
			// the other tabs start in normal style.
			mainpageImg.setBackgroundResource(R.drawable.menu_mainpager_selected);
			mainpageLayout.addView(mainpageImg, widthIcon, widthIcon);
			
			mainpageTxt = new TextView(context);
			mainpageTxt.setText("事故处理");
			mainpageTxt.setTextColor(selectedColor);
			mainpageTxt.setTextSize(13);
			mainpageTxt.setPadding(0, padTop, 0, 0);
			mainpageLayout.addView(mainpageTxt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			activityLayout = new LinearLayout(context);//维修
			// GONE takes this tab out of layout, so it cannot be clicked and the two visible tabs
			// split the bar between them.
			activityLayout.setVisibility(View.GONE);
			activityLayout.setGravity(Gravity.CENTER);
			activityLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams activityLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			activityLayoutLP.weight = 1;
			menuLayout.addView(activityLayout, activityLayoutLP);
			
			activityImg = new ImageView(context);
			activityImg.setBackgroundResource(R.drawable.menu_activity_normal);
			activityLayout.addView(activityImg, widthIcon, widthIcon);
			
			activityTxt = new TextView(context);
			activityTxt.setText("维修");
			activityTxt.setTextColor(normalColor);
			activityTxt.setTextSize(13);
			activityTxt.setPadding(0, padTop, 0, 0);
			activityLayout.addView(activityTxt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			addressbookLayout = new LinearLayout(context);//我的
			addressbookLayout.setGravity(Gravity.CENTER);
			addressbookLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams addressbookLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addressbookLayoutLP.weight = 1;
			menuLayout.addView(addressbookLayout, addressbookLayoutLP);
			
			addressbookImg = new ImageView(context);
			addressbookImg.setBackgroundResource(R.drawable.menu_addressbook_normal);
			addressbookLayout.addView(addressbookImg, widthIcon, widthIcon);
			
			addressbookTxt = new TextView(context);
			addressbookTxt.setText("我的");
			addressbookTxt.setTextColor(normalColor);
			addressbookTxt.setTextSize(13);
			addressbookTxt.setPadding(0, padTop, 0, 0);
			addressbookLayout.addView(addressbookTxt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			regEvent(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * All three tabs share this object as their listener, and onClick tells them apart by
	 * comparing the clicked view with each tab layout.
	 */
	private void regEvent(boolean register) {
		if (register) {
			if (mainpageLayout != null) {
				mainpageLayout.setOnClickListener(this);
			}
			if (activityLayout != null) {
				activityLayout.setOnClickListener(this);
			}
			if (addressbookLayout != null) {
				addressbookLayout.setOnClickListener(this);
			}
		} else {
			if (mainpageLayout != null) {
				mainpageLayout.setOnClickListener(null);
			}
			if (activityLayout != null) {
				activityLayout.setOnClickListener(null);
			}
			if (addressbookLayout != null) {
				addressbookLayout.setOnClickListener(null);
			}
		}
	}
	
	@Override
	public void refreshByTime() {
	}
	
	@Override
	public void refresh() {
		// Refreshes the cached home view if there is one and gives the home tab its selected
		// style; currentIndex and the other two tabs are not changed.
		if (homeView != null) {
			homeView.refresh();
		}
		setMenuSy(true);
	}

	@Override
	public void onClick(View view) {
		// The parameter hides the view field, so this compares the clicked view with the tab
		// layouts, not with the root layout.
		if (view == mainpageLayout) {
			// A click on the tab already shown returns without rebuilding or refreshing its page.
			if (this.currentIndex != 0) {
				currentIndex = 0;
				// The page area holds one page at a time, and removing the old page also detaches
				// a cached view so it can be added again without error.
				clearBody();
				if(homeView==null)
				{
					homeView = new HomeView(context);
					homeView.init();
				}
				if (homeView.getView() != null) {
					body.addView(homeView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				// The page is refreshed on every switch to it, including right after its first
				// init.
				homeView.refresh();
				this.setMenu(true, false, false);
			}
		} else if (view == activityLayout) {
			if (this.currentIndex != 1) {
				currentIndex = 1;
				clearBody();
				if(dealSituationView==null)
				{
					dealSituationView = new MaintenanceView(context);
					dealSituationView.init();
				}
				if (dealSituationView.getView() != null) {
					body.addView(dealSituationView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				dealSituationView.refresh();
				this.setMenu(false, true, false);
			}
		} else if (view == addressbookLayout) {
			if (this.currentIndex != 2) {
				currentIndex = 2;
				clearBody();
				if(decisionAnalysisView==null)
				{
					decisionAnalysisView = new SetView(context);
					decisionAnalysisView.init();
					// The SetCallBack is attached only when the SetView is first created; later
					// switches reuse the view with the same callback.
					SetCallBack setCallBack=new SetCallBack();
					decisionAnalysisView.setClientCallBack(setCallBack);
				}
				if (decisionAnalysisView.getView() != null) {
					body.addView(decisionAnalysisView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				decisionAnalysisView.refresh();
				this.setMenu(false, false, true);
			}
		}
	}
	
	private void clearBody() {
		if (body != null) {
			body.removeAllViews();
		}
	}
	
	/**
	 * onClick always passes exactly one true, so one tab ends up selected and the other two
	 * normal.
	 */
	private void setMenu(boolean sy, boolean chat, boolean addressBook) {
		setMenuSy(sy);
		setMenuChat(chat);
		setMenuAddressBook(addressBook);
	}

	/**
	 * Needs the icons and labels built by init; those fields are null before init and after
	 * OnDestroy. The colors are the same values as selectedColor and normalColor.
	 */
	public void setMenuSy(boolean sy) {
		if (sy) {
			mainpageImg.setBackgroundResource(R.drawable.menu_mainpager_selected);
			mainpageTxt.setTextColor(Color.parseColor("#00A7FF"));
		} else {
			mainpageImg.setBackgroundResource(R.drawable.menu_mainpager_normal);
			mainpageTxt.setTextColor(Color.parseColor("#666666"));
		}
	}
	
	public void setMenuChat(boolean chat) {
		if (chat) {
			activityImg.setBackgroundResource(R.drawable.menu_activity_selected);
			activityTxt.setTextColor(Color.parseColor("#00A7FF"));
		} else {
			activityImg.setBackgroundResource(R.drawable.menu_activity_normal);
			activityTxt.setTextColor(Color.parseColor("#666666"));
		}
	}
	
	public void setMenuAddressBook(boolean addressBook) {
		if (addressBook) {
			addressbookImg.setBackgroundResource(R.drawable.menu_addressbook_selected);
			addressbookTxt.setTextColor(Color.parseColor("#00A7FF"));
		} else {
			addressbookImg.setBackgroundResource(R.drawable.menu_addressbook_normal);
			addressbookTxt.setTextColor(Color.parseColor("#666666"));
		}
	}
}
