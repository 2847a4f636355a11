package com.wellenix.helpers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.wellenix.AppController;
import com.wellenix.MainActivity;
import com.wellenix.R;

/**
 * Applies the project's action bar look. This is a centered custom view that shows either a text
 * title or an image, plus a home button styled as back, menu or home.
 */
public class ActionBarHelper
{
	ActionBar actionBar;
	Boolean showBack;
	Context context;
	String titleText;
	TextView title;
	ImageView image;

	public ActionBarHelper(ActionBar receivedActionBar, Boolean receivedShowBack, Context receivedContext, String receivedTitleText)
	{
		/*
		 * Assign received data
		 */
		actionBar = receivedActionBar;
		showBack = receivedShowBack;
		context = receivedContext;
		titleText = receivedTitleText;

		/*
		 * Default arrangement for this project
		 */
		actionBar.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.action_bar_background)));
		// The built-in title and subtitle are cleared so only the custom view's title shows.
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setSubtitle(null);
		actionBar.setTitle(null);

		/*
		 * Custom action bar by default uses our custom view
		 */
		View customNav = LayoutInflater.from(receivedContext).inflate(R.layout.custom_action_bar_layout, null);
		title = (TextView) customNav.findViewById(R.id.actionBarTitle);
		title.setTypeface(MainActivity.tf);
		image = (ImageView) customNav.findViewById(R.id.actionBarImage);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		receivedActionBar.setCustomView(customNav, lp);
		receivedActionBar.setDisplayShowCustomEnabled(true);

		/*
		 * Show the button as "back" or "menu"
		 */
		if(showBack)
		{
			showButtonAsBack();
		}
		else
		{
			showButtonAsMenu();
		}
	}

	/*
	 * Menu
	 */
	public void showButtonAsMenu()
	{
		actionBar.setLogo(null);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/*
	 * Back arrow
	 */
	public void showButtonAsBack()
	{
		actionBar.setLogo(R.drawable.ic_action_button_back);
		actionBar.setHomeButtonEnabled(true);
		// In both back and home styles the up indicator stays off. The icon comes from the logo,
		// and enabling the home button makes it clickable.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	
	/**
	 * Home button
	 */
	public void showButtonAsHome()
	{	
		actionBar.setLogo(R.drawable.ic_action_button_home);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
	}
	
	
	public String getTitleText()
	{
		return titleText;
	}

	/**
	 * Assigns the given string parameter to the custom action bar title's textview
	 * Show the title and hide the image
	 * 
	 * @param titleText	This value is used to set the Action bar text / title
	 */
	public void showTitle(String titleText)
	{
		// The text is shown only when it is non-null and differs, ignoring case, from both the
		// daily campaigns label and the app name. Those cases fall back to the home image. The app
		// resources must contain sliding_menu.daily_campaigns, or this chain throws.
		if(titleText != null && titleText.compareToIgnoreCase(AppController.getInstance().getAppResources().optJSONObject("sliding_menu").optJSONObject("daily_campaigns").optString("label")) != 0 && titleText.compareToIgnoreCase(context.getResources().getString(R.string.app_name)) != 0)
		{
			image.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);

			if(titleText != null)
			{
				title.setText(titleText);
			}
			// Stored only when the text is actually shown. After a fall back to the image,
			// getTitleText still returns the last shown title.
			this.titleText = titleText;
		}
		else
		{
			showHomeImage();
		}
	}

	/**
	 * Hide the title and show the image
	 */
	public void showHomeImage()
	{
		image.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}
}
