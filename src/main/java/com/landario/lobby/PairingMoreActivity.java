/*
 * Shows a help screen: a custom toolbar with its own title and an up button replaces the default
 * action bar title, and the body text is rendered from an HTML string resource. The lifecycle
 * overrides only log. The navigation icon calls onBackPressed, so it behaves like the back key.
 */
package com.landario.lobby;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.landario.common.Log;
import com.landario.lobby.databinding.ActivityPairingMoreBinding;

public class PairingMoreActivity extends BaseActivity {

	private ActivityPairingMoreBinding binding;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v();

		binding = DataBindingUtil.setContentView(activity, R.layout.activity_pairing_more);

		binding.includeToolbar.tvTitle.setText(getString(R.string.pairing_more_title));
		setSupportActionBar(binding.includeToolbar.toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false); //false 일 경우 제목 보이지 않도록 설정
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //뒤로가기 버튼 만들기

		getSupportActionBar().setDisplayShowHomeEnabled(true);

		binding.includeToolbar.toolbar.setNavigationOnClickListener(this::onNavigationClick);

		// Html.fromHtml turns the markup in the string resource into styled text instead of
		// showing the raw tags.
		binding.tvDesp1.setText(Html.fromHtml(getString(R.string.pairing_more_desp1)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.v();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.v();
	}

	private void onNavigationClick(View view) {
		onBackPressed();
	}
}
