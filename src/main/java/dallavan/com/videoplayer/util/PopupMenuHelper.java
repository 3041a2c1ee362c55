/*
 * Wraps an androidx PopupMenu: the constructor stores what to build, each build method inflates
 * the menu resource and registers this helper, and onMenuItemClick forwards each click to the
 * stored listener.
 */
package dallavan.com.videoplayer.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Each call to buildPopupMenu or createPopupMenu builds a new PopupMenu and replaces the stored one.
 */
public class PopupMenuHelper implements PopupMenu.OnMenuItemClickListener {

	public interface MenuItemSelectedListener {

		void onItemSelected(MenuItem item);
	}

	private Context context;
	private int menuResId;
	private View anchorView;
	private PopupMenu popupMenu;
	private MenuItemSelectedListener itemListener;

	public PopupMenuHelper(Context context, View anchorView, int menuResId,
			MenuItemSelectedListener itemListener) {
		this.context = context;
		this.anchorView = anchorView;
		this.menuResId = menuResId;
		this.itemListener = itemListener;
	}

	/**
	 * The popup is not shown here; the caller calls show() on the returned instance.
	 */
	public PopupMenu buildPopupMenu() {
		popupMenu = new PopupMenu(context, anchorView);
		Menu menu = popupMenu.getMenu();
		popupMenu.getMenuInflater().inflate(menuResId, menu);
		popupMenu.setOnMenuItemClickListener(this);
		return popupMenu;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (itemListener != null)
			itemListener.onItemSelected(item);
		// With a null listener clicks are dropped; false reports the click as not handled here.
		return false;
	}

	/**
	 * Unlike buildPopupMenu, the resource is inflated into the menu passed in, not into the new
	 * popup's own menu.
	 */
	public PopupMenu createPopupMenu(Menu menu){
		popupMenu = new PopupMenu(context, anchorView);
		popupMenu.getMenuInflater().inflate(menuResId, menu);
		popupMenu.setOnMenuItemClickListener(this);
		return popupMenu;
	}
}
