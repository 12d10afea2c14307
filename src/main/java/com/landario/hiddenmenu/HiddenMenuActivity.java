/*
 * Hosts HiddenMenuFragment in the contentFrame container and closes itself when the fragment calls
 * activityFinish through the interaction interface.
 */
package com.landario.hiddenmenu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.landario.lobby.R;
import com.landario.lobby.databinding.ActivityHiddenBinding;

/* 히든메뉴 액티비티 */
public class HiddenMenuActivity extends AppCompatActivity implements HiddenMenuFragment.OnFragmentInteractionListener {
    private ActivityHiddenBinding binding;
    private HiddenMenuFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_hidden);

        // After a configuration change the fragment manager restores the fragment itself, so a new
        // one is added only when none is found, which avoids a duplicate.
        fragment = (HiddenMenuFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if(fragment == null) {
            fragment = HiddenMenuFragment.newInstance();
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.contentFrame, fragment);
            trans.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(fragment != null) {
            fragment = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Called by the fragment after a toggle enables a setting or after the log-disable dialog, to
     * close the menu.
     */
    @Override
    public void activityFinish() {
        finish();
    }
}
