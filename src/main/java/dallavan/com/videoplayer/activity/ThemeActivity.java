/*
 * Theme picker screen that shows six colors in a horizontal RecyclerView, together with a matching
 * preview image and a banner ad. initViews wires the views in a fixed order, then reads the saved
 * THEME_COLOR preference. That color tints the background and status bar and selects the preview
 * image at the same index. Choosing a theme in the adapter re-tints the screen, swaps the preview
 * by position and returns RESULT_OK to the caller; the back button finishes.
 */
package dallavan.com.videoplayer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dallavan.com.videoplayer.theme.ThemeAdapter;
import dallavan.com.videoplayer.util.PrefsHelper;

import com.dallavan.core.AdBannerLoader;
import com.shoaib.video.music.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends AppCompatActivity implements View.OnClickListener,
		ThemeAdapter.OnThemeClickListener {

	private ImageView themePreviewImage;
	private ThemeAdapter themeAdapter;
	private ConstraintLayout themeBackground;
	private RecyclerView themeRecyclerView;
	private List<Integer> themeDrawables;

	private void bindViews() {
		themeRecyclerView = findViewById(R.id.recyclerView_theme);
		themeBackground = findViewById(R.id.bg_theme);
		themePreviewImage = findViewById(R.id.image_view);
	}

	private void setupBackButton() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * bindViews must run before setupRecycler and applyTheme, which use the bound views, and
	 * loadThemeDrawables before the loop that indexes themeDrawables.
	 */
	private void initViews() {
		setupBackButton();
		bindViews();
		setupRecycler();
		loadThemeDrawables();
		loadBannerAd();
		// applyTheme needs this to be a non-null "#RRGGBB" string.
		String color = PrefsHelper.getString(getApplicationContext(), "THEME_COLOR");
		applyTheme(color);
		// Colors and drawables are parallel six-entry lists, so a match at index i selects
		// drawable i; with no match the preview stays unset.
		for (int i = 0; i < getThemeColors().size(); i++) {
			if (getThemeColors().get(i).equals(color)) {
				themePreviewImage.setImageResource(themeDrawables.get(i));
				break;
			}
		}
	}

	private void loadBannerAd() {
		FrameLayout container = findViewById(R.id.container_ads);
		AdBannerLoader.create(this, container)
				.setAdUnitId(getString(R.string.admob_id_banner))
				.load();
	}

	private void setupRecycler() {
		themeAdapter = new ThemeAdapter(this, getThemeColors());
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		themeAdapter.setListener(this);
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		themeRecyclerView.setLayoutManager(layoutManager);
		themeRecyclerView.setAdapter(themeAdapter);
	}

	private void loadThemeDrawables() {
		themeDrawables = new ArrayList<>();
		themeDrawables.add(R.drawable.theme1);
		themeDrawables.add(R.drawable.theme2);
		themeDrawables.add(R.drawable.theme3);
		themeDrawables.add(R.drawable.theme4);
		themeDrawables.add(R.drawable.theme5);
		themeDrawables.add(R.drawable.theme6);
	}

	/**
	 * Tints the background and status bar with a translucent version of the color.
	 */
	@SuppressLint("NewApi")
	private void applyTheme(String color) {
		// Prepends alpha 8e, so "#333399" becomes "#8e333399", which Color.parseColor reads as
		// #AARRGGBB.
		color = "#8e" + color.substring(1);
		themeBackground.setBackgroundColor(Color.parseColor(color));
		// The status bar is only tinted above KITKAT, where Window.setStatusBarColor exists.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			getWindow().setStatusBarColor(Color.parseColor(color));
		}
	}

	public List<String> getThemeColors() {
		List<String> colors = new ArrayList<>();
		colors.add("#222635");
		colors.add("#333399");
		colors.add("#000099");
		colors.add("#009966");
		colors.add("#660099");
		colors.add("#330033");
		return colors;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onThemeSelected(String color, int position) {
		applyTheme(color);
		// The adapter was built from getThemeColors, so its positions line up with themeDrawables.
		themePreviewImage.setImageResource(themeDrawables.get(position));
		// Tells the calling activity that a theme was chosen.
		setResult(Activity.RESULT_OK, new Intent());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		initViews();
	}
}
