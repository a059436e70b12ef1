/*
 * Shows a list of phone area codes to pick from and reports the choice, or the lack of one, to an
 * AreaSelectListener. newInstance packs the title, the area list and a back-button flag into the
 * arguments; onCreate reads the title and list back, and setupViews inflates one row per area.
 * Picking a row, tapping the content container, pressing close or pressing back each remove the
 * fragment first. Each then calls onAreaSelected with its own combination of area and the two
 * flags. A picked row is also reported as a "phone_area" event. If no listener is set, these
 * actions only remove the fragment.
 */
package com.ss.union.login.sdk.login.area;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentUtils;
import com.ss.union.gamecommon.util.ResourceUtils;
import com.ss.union.login.sdk.fragment.AbsMobileContainerFragment;
import com.ss.union.login.sdk.model.AreaCode;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppVersionUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectFragment extends AbsMobileContainerFragment {

    /**
     * Replaced in onCreate by the list from the arguments; setupViews iterates it, so it must not
     * be null by then.
     */
    private List<AreaCode> areas = new ArrayList<>();
    private String title = "";
    /**
     * Cleared after a row pick or a container tap, so those paths notify at most once; the close
     * and back paths leave it set.
     */
    private AreaSelectListener listener;

    public static AreaSelectFragment newInstance(
            String title,
            ArrayList<AreaCode> areas,
            boolean enableBack
    ) {
        AreaSelectFragment fragment = new AreaSelectFragment();
        Bundle args = new Bundle();
        // ArrayList is Serializable, so it can go into the bundle directly; readArguments casts it
        // back to List<AreaCode>.
        args.putSerializable("key_areas", areas);
        args.putString("key_title", title);
        args.putBoolean("key_back", enableBack);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(AreaSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBackClick() {
        // The fragment is removed before the listener is told; back reports no area, with only the
        // third flag set.
        FragmentUtils.remove(this);
        if (listener != null) {
            listener.onAreaSelected(null, false, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        // Reads getArguments() without a null check, so the fragment relies on being created
        // through newInstance.
        areas = (List<AreaCode>) getArguments().getSerializable("key_areas");
        // Bundle.getString with a default also falls back when the stored value is null, so a null
        // title passed to newInstance is replaced by the named string resource.
        title = getArguments().getString("key_title", getStringByName("lg_login_area_login_game"));
    }

    @Override
    protected String getLayoutName() {
        return "lg_tt_ss_login_area_select";
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        LinearLayout llAreaSelectRoot = (LinearLayout) findViewHolder("lg_ll_area_select_root").getView();
        View mPrivacyContainer = findViewByName("id_lg_tt_ss_login_area_select_privacy_container");

        // Margins are tightened only when the default logo is hidden: 1dp at the top of the list
        // root, and 11dp above and 26dp below the privacy container.
        if (!AppData.getInstance().isShowDefaultLogo()) {
            //调整上边距
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) llAreaSelectRoot.getLayoutParams();
            linearParams.topMargin = AppVersionUtils.dpToPx(getContext(), 1.0f);
            llAreaSelectRoot.setLayoutParams(linearParams);

            ViewGroup.MarginLayoutParams privacyParams = (ViewGroup.MarginLayoutParams) mPrivacyContainer.getLayoutParams();
            privacyParams.topMargin = AppVersionUtils.dpToPx(getContext(), 11.0f);
            privacyParams.bottomMargin = AppVersionUtils.dpToPx(getContext(), 26.0f);
            mPrivacyContainer.setLayoutParams(privacyParams);
        }

        // titleView is inherited and may be null, in which case the title is simply not shown.
        if (titleView != null) {
            titleView.setText(title);
        }

        // Rows are appended in list order; an empty list adds no rows, and the container, close
        // and back actions still work.
        for (int i = 0; i < areas.size(); i++) {
            AreaCode area = areas.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtils.getInstance().getLayoutId("lg_tt_ss_area_item"), llAreaSelectRoot, false
            );
            TextView tvCountry = itemView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_area_tv_country"));
            TextView tvNumber = itemView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_area_tv_number"));
            View divideLine = itemView.findViewById(ResourceUtils.getInstance().getIdentifier("id", "lg_area_divide_line"));
            tvCountry.setText(area.countryName);
            tvNumber.setText(area.phoneCode);

            // The last row hides its divider; for example, with 3 areas, rows 0 and 1 keep it and
            // row 2 (3 - 1) does not.
            if (i == areas.size() - 1) {
                divideLine.setVisibility(View.GONE);
            }

            llAreaSelectRoot.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 获取区号
                    FragmentUtils.remove(AreaSelectFragment.this);
                    // Reported after the fragment is removed and before the listener is told.
                    reportPhoneArea(area.phoneCode);

                    if (listener != null) {
                        listener.onAreaSelected(area, false, false);
                        // Clearing the listener stops a second tap from notifying it again.
                        listener = null;
                    }
                }
            });
        }

        // Tapping the content container dismisses the list without a choice and reports null with
        // both flags false.
        findViewHolder("lg_content_container").getView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentUtils.remove(AreaSelectFragment.this);
                        if (listener != null) {
                            listener.onAreaSelected(null, false, false);
                            listener = null;
                        }
                    }
                });

        // A missing flag defaults to false, which hides the inherited backButton.
        boolean shouldEnableBack = getArguments().getBoolean("key_back", false);
        if (shouldEnableBack) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private void reportPhoneArea(String phoneCode) {
        String areaContent = "";
        // Only four codes map to a name; any other code, for example "+1", is reported with an
        // empty string.
        if (TextUtils.equals("+86", phoneCode)) {
            areaContent = "china";
        } else if (TextUtils.equals("+886", phoneCode)) {
            areaContent = "taiwan";
        } else if (TextUtils.equals("+852", phoneCode)) {
            areaContent = "hongkong";
        } else if (TextUtils.equals("+853", phoneCode)) {
            areaContent = "macao";
        }

        reportEvent("phone_area", areaContent);
    }


    @Override
    protected void onCloseClick() {
        // Close reports no area with only the second flag set, and unlike the row and container
        // paths it does not clear the listener.
        FragmentUtils.remove(this);
        if (listener != null) {
            listener.onAreaSelected(null, true, false);
        }
    }
}
