/*
 * Shows the update prompt using the Version in SdkManager's config, and finishes the host activity
 * at once if there is none. It shows the new and current version names, colouring just the name
 * part, and wires two buttons and the back key. Update-now opens either the Play Store page for
 * the host app or the download URL. Later and back both depend on isForceUpdate: when forced,
 * later kills the process and back is ignored; otherwise both finish the activity.
 */
package com.torrora.android.sdk.activity.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.SdkManager;
import com.torrora.android.sdk.activity.CheckActivity;
import com.torrora.android.sdk.base.BaseFragment;
import com.torrora.android.sdk.http.bean.Version;
import com.torrora.android.sdk.ui.MetaDataReader;

public class UpdateFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qg_dialog_update, container, false);
        setupViews(view);
        return view;
    }

    public static UpdateFragment newInstance() {
        return new UpdateFragment();
    }

    protected void setupViews(View view) {
        Button laterButton = (Button) view.findViewById(R.id.qg_btn_update_later);
        Button btn_update_now = (Button) view.findViewById(R.id.qg_btn_update_now);

        // With no Version the method returns before any text is set or any listener is attached,
        // so neither button does anything.
        Version version = SdkManager.getInstance().getConfig().getVersion();
        if (null == version) {
            requireActivity().finish();
            return;
        }
        TextView newVersionText = (TextView) view.findViewById(R.id.qg_txt_new_version);

        // The span starts at the first occurrence of the name. For example, with a label "New" and
        // name "2.1" the text is "New 2.1", indexOf gives 4, and the span covers 4 to 7. If the
        // label itself contained the name, colouring would start earlier.
        String newVersionTips = view.getResources().getString(R.string.hw_update_new_version) + " " + version.getVersionName();
        SpannableStringBuilder style = new SpannableStringBuilder(newVersionTips);
        style.setSpan(new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.qg_txt_orange)),
                newVersionTips.indexOf("" + version.getVersionName()),
                newVersionTips.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newVersionText.setText(style);

        TextView curVersionText = (TextView) view.findViewById(R.id.qg_txt_cur_version);
        // The installed version comes from MetaDataReader and is coloured the same way as the new
        // version above.
        String curVersion = MetaDataReader.getVersionName(getActivity());
        String curVersionTips = view.getResources().getString(R.string.hw_update_current_version) + " " + curVersion;
        SpannableStringBuilder curverStyle = new SpannableStringBuilder(curVersionTips);
        curverStyle.setSpan(new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.qg_txt_orange)),
                curVersionTips.indexOf("" + curVersion),
                curVersionTips.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        curVersionText.setText(curverStyle);

        btn_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("QGVersionTipsFragment", "downloadBtn onClick");
                // Version is read again at click time rather than captured from setupViews.
                Version version = SdkManager.getInstance().getConfig().getVersion();
                String downloadUrl = version.getDownloadUrl();
                // A null or empty URL makes the click do nothing.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    try {
                        Intent intent;
                        // Any URL containing the Play domain is replaced by a market link for the
                        // host app's own package. That link is sent only to the Play Store app, so
                        // if it is missing, startActivity throws, and the catch logs it.
                        if (downloadUrl.contains("play.google.com")) {
                            Uri uri = Uri.parse("market://details?id=" + SdkManager.getInstance().getContext().getPackageName());
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setPackage("com.android.vending");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            // Other URLs go to whatever app handles ACTION_VIEW for them.
                            Uri uri = Uri.parse(downloadUrl);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.w("QGVersionTipsFragment", "downloadBtn " + e.getMessage());
                    }
                }
            }
        });
        // 是否强制更新
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Version version = SdkManager.getInstance().getConfig().getVersion();
                // A forced update allows no way forward: killing this process closes the whole app
                // rather than just this screen.
                if (version.isForceUpdate()) {
                    // 强制更新。游戏闪退清除后台
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    getActivity().finish();
                }
            }
        });

    }

    @Override
    public boolean isBackEnabled() {
        // Always false; back presses are handled by the callback registered in onAttach instead.
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created enabled, so it consumes every back press. When the update is forced it does
        // nothing, which swallows back entirely.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Version version = SdkManager.getInstance().getConfig().getVersion();
                if (!version.isForceUpdate()) {
                    // 用户点击系统返回，关闭页面；强制更新时拦截返回键
                    getActivity().finish();
                }
            }
        };
        // Tying the callback to this fragment's lifecycle removes it automatically when the
        // fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Reports each resume to the host. The cast requires the host to be a CheckActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CheckActivity) getActivity()).onFragmentSwitched(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
