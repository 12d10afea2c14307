/*
 * Hidden settings menu shown as a four-row list: toggling logging, emailing a saved log file,
 * opening the app's system settings page, and toggling vibration. Each toggle writes a static flag
 * in HiddenMenuData and a boolean under the "hidden_menu" preferences, and binding a row reads the
 * preference back into that flag. The host activity is reached through
 * OnFragmentInteractionListener to close the screen. The email and settings screens start through
 * launchers registered in onAttach, and a successful email result asks whether to turn logging
 * off.
 */
package com.landario.hiddenmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.common.Log;
import com.landario.common.PreferenceManager;
import com.landario.custom.widget.CmxDialog;
import com.landario.lobby.databinding.CardListTextBinding;
import com.landario.lobby.databinding.CardListTextCheckBinding;
import com.landario.lobby.databinding.FragmentHiddenBinding;

import java.io.File;
import java.util.Objects;
import java.util.regex.PatternSyntaxException;

/* 히든메뉴 바인딩 프래그먼트 */
public class HiddenMenuFragment extends Fragment implements HiddenMenuContract.View {
    private FragmentHiddenBinding binding;
    private HiddenMenuContract.Presenter presenter;
    private OnFragmentInteractionListener listener;
    private MenuAdapter adapter;
    /**
     * Both launchers must be registered before any row click calls launch on them.
     */
    private ActivityResultLauncher emailLauncher;
    private ActivityResultLauncher settingsLauncher;

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface OnFragmentInteractionListener {
        void activityFinish();
    }

    //로그 비 활성 리스너
    private void onLogDisableConfirmed(DialogInterface dlg, int index){
        // Clears the static flag and stores false, so the next bind of row 0 shows the checkbox
        // unchecked, then closes the host.
        HiddenMenuData.USE_LOG_ENABLED = false;
        PreferenceManager.getInstance()
                .putBoolean(getActivity(), "hidden_menu", "KEY_LOG_ENABLED", HiddenMenuData.USE_LOG_ENABLED);
        listener.activityFinish();
    }

    /**
     * Either dialog button closes the host, so the menu ends after a successful email either way.
     */
    private void onLogDisableCancelled(DialogInterface dlg, int index){
        dlg.dismiss();
        listener.activityFinish();
    }

    /**
     * Only RESULT_OK (-1) opens the prompt; a cancelled return (0) leaves logging on and the menu
     * open. The toast is raised right after show(), so it appears while the dialog is up.
     */
    private void onEmailResult(ActivityResult rs){

        /*RESULT_OK : -1
        RESULT_CANCELED : 0
        RESULT_FIRST_USER : 1*/
        if(rs.getResultCode() == Activity.RESULT_OK) {
            //이메일 보낸 후 로깅 해지
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Do you want to Log diabled?");
            builder.setPositiveButton(android.R.string.ok, (dlg, index) -> onLogDisableConfirmed(dlg, index));
            builder.setNegativeButton(android.R.string.cancel, (dlg, index) -> onLogDisableCancelled(dlg, index));

            builder.show();
            toastShow("Send email to Acme !!!");
        }
    }

    //이메일 전송 함수
    private void sendLogEmail(){
        // The path returned by presenter.saveLog names the file attached below.
        String filePath = presenter.saveLog(getContext());
        String logName;

        try {
            // logName is the part of Log.TAG before the first underscore; for example,
            // "Lobby_Debug_1" splits into three parts and gives "Lobby", while a tag with no
            // underscore is used whole.
            if(Log.TAG.contains("_")){
                String[] tag = Log.TAG.split("_");
                logName = tag[0];
            }else{
                logName = Log.TAG;
            }
        }catch (PatternSyntaxException | java.lang.NullPointerException e){
            logName = Log.TAG;
        }
        // The authority is the package name plus ".fileprovider" and must match a declared
        // FileProvider whose paths include the file; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri attach = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(filePath));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, HiddenMenuData.EMAIL_RECIPIENTS);
        intent.putExtra(Intent.EXTRA_SUBJECT, logName+" Log");
        intent.putExtra(Intent.EXTRA_TEXT, logName+" Log");
        intent.putExtra(Intent.EXTRA_STREAM, attach);

        try{
            // The intent is pinned to one mail app package; a NullPointerException on this path is
            // logged and the same intent is offered through a system chooser instead.
            intent.setPackage("com.google.android.gm");
            if(intent.resolveActivity(getContext().getPackageManager()) != null) {
                emailLauncher.launch(intent);
            } else {
                emailLauncher.launch(intent);
            }
        }catch (java.lang.NullPointerException e){
            Log.e(e);
            emailLauncher.launch(Intent.createChooser(intent, "Send Email"));
        }
    }

    //fragment life circle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        // Registering here, before onCreate, meets the Activity Result API rule that launchers
        // exist before the fragment is created; results go to onEmailResult and onSettingsResult.
        emailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), rs -> onEmailResult(rs));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), rs -> onSettingsResult(rs));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built here with this view; setPresenter can replace it later.
        presenter = new HiddenMenuPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        binding = DataBindingUtil.inflate(inflater, com.landario.lobby.R.layout.fragment_hidden, container, false);

        //리사이클러뷰 세팅
        binding.hiddenRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MenuAdapter(getContext());
        binding.hiddenRecycler.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Row and dialog callbacks that call listener.activityFinish() rely on the fragment still
        // being attached.
        listener = null;
    }

    public static HiddenMenuFragment newInstance() {
        return new HiddenMenuFragment();
    }

    /* presenter contract */
    @Override
    public void setPresenter(HiddenMenuContract.Presenter presenter) {
        // requireNonNull throws at once on null, and a non-null presenter replaces the one built
        // in onCreate.
        this.presenter = Objects.requireNonNull(presenter);
    }

    @Override
    public void toastShow(String doToast){
        // Uses the application context of the attached activity, so the fragment must be attached
        // when this is called.
        Toast.makeText(getActivity().getApplicationContext(), doToast, Toast.LENGTH_SHORT).show();
    }

    /* recyclerview adapter */
    private class MenuAdapter extends RecyclerView.Adapter {
        /**
         * Fixed four-row adapter where a row's identity is its position, so getItemViewType and
         * onBindViewHolder must agree: rows 0 and 3 are checkbox rows, rows 1 and 2 are text rows.
         */
        private static final int TYPE_CHECK = 0;
        private static final int TYPE_TEXT = 1;

        /**
         * Labels indexed by position; rows 0 and 3 may show other text chosen from the stored
         * preference during bind.
         */
        private final String items[] = {
                "Log disable",
                "Send log to Acme",
                "Go system setting",
                "Use vibrator"
        };

        private final Context context;

        MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, position 2 matches no case and stays TYPE_TEXT, while position 3
            // becomes TYPE_CHECK.
            int viewType = TYPE_TEXT;
            switch (position) {
                case 0:
                case 3:
                    viewType = TYPE_CHECK;
                    break;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            return items.length;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v("viewType=" + viewType);
            RecyclerView.ViewHolder viewHolder = null;

            // Check rows inflate the text-plus-checkbox card and text rows the plain card;
            // getItemViewType only yields 0 or 1, so the last branch is not reached from it.
            if (viewType == TYPE_CHECK) {
                CardListTextCheckBinding itemBinding = CardListTextCheckBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                viewHolder = new CheckItemViewHolder(itemBinding);
            } else if (viewType == TYPE_TEXT) {
                CardListTextBinding itemBinding = CardListTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                viewHolder = new TextItemViewHolder(itemBinding);
            } else {
                throw new NullPointerException();
            }
            return viewHolder;
        }

        //로그기록 옵션 취소 클릭
        private void onSendLogCancelled(DialogInterface dlg) {

        }

        //로그기록 옵션 확인 클릭
        private void onSendLogConfirmed(DialogInterface dlg) {
           sendLogEmail();
        }

        //로그기록 옵션 리스너
        private void onLogToggled(CompoundButton view, boolean checked) {
            // The static flag and the stored preference change together, so the next bind reads
            // back the same value.
            HiddenMenuData.USE_LOG_ENABLED = checked;
            PreferenceManager.getInstance().putBoolean(getActivity(), "hidden_menu", "KEY_LOG_ENABLED", checked);

            if (checked) {
                // finish() only schedules the close, so getActivity() is still available for the
                // toast that follows. Disabling leaves the menu open, and row 0 keeps its current
                // label until it is rebound.
                listener.activityFinish();
                toastShow("Log enabled.");
            } else {
                toastShow("Log disabled.");
            }
        }

        //로그기록 보내기 옵션 리스너
        private void onSendLogClicked(View view){
            // USE_LOG_ENABLED is refreshed from the preference each time row 0 is bound and on
            // every log toggle.
            if(!HiddenMenuData.USE_LOG_ENABLED){
                toastShow("Please check Log enable !!!");
            }else{
                new CmxDialog(this.context)
                        .setMessage("Do you want to send an email to Acme?")
                        .setOkButton(android.R.string.ok, (dlg) -> onSendLogConfirmed(dlg))
                        .setCancelButton(android.R.string.cancel, (dlg) -> onSendLogCancelled(dlg))
                        .show();
            }
        }

        //시스템 세팅 옵션 보내기 리스너
        private void onSettingsClicked(View view){
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS open this
            // app's own details screen.
            intent.setData(Uri.fromParts("package", this.context.getPackageName(), null));

            // 결과 확인
            settingsLauncher.launch(intent);
        }

        //진동 옵션 리스너
        private void onVibratorToggled(CompoundButton view, boolean checked){
            HiddenMenuData.USE_VIBRATOR = checked;
            PreferenceManager.getInstance().putBoolean(getActivity(), "hidden_menu", "KEY_USE_VIBRATOR", checked);

            if(checked){
                // Enabling closes the host right away. Disabling keeps the menu and calls
                // notifyDataSetChanged, so row 3 rebinds and its label switches to "disable
                // vibrator".
                listener.activityFinish();
                toastShow("Vibrator enabled.");
            }else{
                toastShow("Vibrator disabled.");
                this.notifyDataSetChanged();
            }
        }

        //리사이클러뷰 position 별 UI 및 함수 설정
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Log.v("position=" + position);

            CheckItemViewHolder checkItemViewHolder = null;
            TextItemViewHolder textItemViewHolder = null;

            // The cast follows the holder's view type; the switch below uses the matching holder,
            // which is non-null only because rows 0 and 3 are the TYPE_CHECK positions.
            if (holder.getItemViewType() == TYPE_CHECK) {
                checkItemViewHolder = (CheckItemViewHolder) holder;
            } else {
                textItemViewHolder = (TextItemViewHolder) holder;
            }

            switch (position) {
                //로그 활성, 위치 : 전체 0 | 선택 0
                case 0:
                    // Defaults to false when nothing is stored; each bind also copies the stored
                    // value into the static flag.
                    boolean boolLogEnabled = PreferenceManager.getInstance().getBoolean(getActivity(), "hidden_menu", "KEY_LOG_ENABLED", false);
                    Log.i("KEY_LOG_ENABLED="+boolLogEnabled);
                    // A recycled holder may still carry another row's listener, which setChecked
                    // would fire.
                    checkItemViewHolder.binding.check.setOnCheckedChangeListener(null);
                    if(boolLogEnabled){
                        HiddenMenuData.USE_LOG_ENABLED = true;
                        checkItemViewHolder.binding.text.setText("Log enable");
                        checkItemViewHolder.binding.check.setChecked(true);
                    }else{
                        HiddenMenuData.USE_LOG_ENABLED = false;
                        checkItemViewHolder.binding.text.setText(items[position]);
                        checkItemViewHolder.binding.check.setChecked(false);
                    }

                    // Attached after setChecked, so the bind itself never calls onLogToggled,
                    // which would store the value again and, when true, close the host.
                    checkItemViewHolder.binding.check.setOnCheckedChangeListener((compoundButton, checked) -> onLogToggled(compoundButton, checked));
                    break;
                //로그 이메일 전송, 위치 : 전체 1
                case 1:
                    // The whole card takes the click; setting the listener on each bind replaces
                    // any left on a recycled holder.
                    textItemViewHolder.binding.card.setOnClickListener((v) -> onSendLogClicked(v));
                    textItemViewHolder.binding.text.setText(items[position]);
                    break;
                //시스템 권한 설정, 위치 : 전체 2
                case 2:
                    textItemViewHolder.binding.card.setOnClickListener((v) -> onSettingsClicked(v));
                    textItemViewHolder.binding.text.setText(items[position]);
                    break;
                //진동 활성, 위치 : 전체 3 | 선택 1
                case 3:
                    // Same pattern as row 0 for the vibrator preference, except that the label
                    // comes from the stored value in both states rather than from items.
                    boolean boolVibrator = PreferenceManager.getInstance().getBoolean(getActivity(), "hidden_menu", "KEY_USE_VIBRATOR", false);
                    Log.i("KEY_USE_VIBRATOR="+boolVibrator);
                    checkItemViewHolder.binding.check.setOnCheckedChangeListener(null);
                    if(boolVibrator){
                        HiddenMenuData.USE_VIBRATOR = true;
                        checkItemViewHolder.binding.text.setText("enable vibrator");
                        checkItemViewHolder.binding.check.setChecked(true);
                    }else{
                        HiddenMenuData.USE_VIBRATOR = false;
                        checkItemViewHolder.binding.text.setText("disable vibrator");
                        checkItemViewHolder.binding.check.setChecked(false);
                    }

                    checkItemViewHolder.binding.check.setOnCheckedChangeListener((compoundButton, checked) -> onVibratorToggled(compoundButton, checked));
                    break;
            }
        }

        private class TextItemViewHolder extends RecyclerView.ViewHolder {
            CardListTextBinding binding;

            private TextItemViewHolder(CardListTextBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        private class CheckItemViewHolder extends RecyclerView.ViewHolder {
            CardListTextCheckBinding binding;

            private CheckItemViewHolder(CardListTextCheckBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    //for ActivityResultLauncher callback
    private static void onSettingsResult(ActivityResult rs){
        rs.getResultCode();
    }
}
