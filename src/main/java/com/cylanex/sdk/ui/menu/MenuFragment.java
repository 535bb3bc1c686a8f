/*
 * Builds a dialog whose column lists tabs and whose content area shows one child page at a time.
 * initView creates the tabs and hooks up the list, then initData sizes the window, adds the pages
 * in one transaction and subscribes to the unread notice count. selectTab later only swaps which
 * page is hidden. The tabs list, the selected index and the adapter are shared by these steps, and
 * the adapter redraws from them after each change. The window size is set again on resume and on
 * each configuration change.
 */
package com.cylanex.sdk.ui.menu;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanex.sdk.core.base.BaseDialogFragment;
import com.cylanex.sdk.core.callback.OnConsumer;
import com.cylanex.sdk.core.util.BigDecimalHelper;
import com.cylanex.sdk.core.util.DisplayHelper;
import com.cylanex.sdk.core.util.ResHelper;
import com.cylanex.sdk.ui.data.api.HostConstants;
import com.cylanex.sdk.ui.account.AccountFragment;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.NoticeMessageList;
import com.cylanex.sdk.ui.message.MessageDispatcher;
import com.cylanex.sdk.ui.message.NoticeMessageListFragment;
import com.cylanex.sdk.ui.notice.NoticeApiProvider;
import com.cylanex.sdk.ui.service.ServiceFragment;
import com.cylanex.sdk.ui.welfare.WelfareFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu the float window opens: a sheet from the start edge with a column of tabs and the
 * selected tab's page. Every page is added when the menu opens and the others are kept hidden,
 * so the messages page reports its unread count to the tab badge straight away.
 */
public class MenuFragment extends BaseDialogFragment {
    /**
     * Filled by createTabs in initView; the adapter, selectTab and the badge callback all index
     * into it, so its order is the tab order on screen.
     */
    private final List<Tab> tabs = new ArrayList<>();
    private final TabAdapter adapter = new TabAdapter();
    private FrameLayout contentView;
    /**
     * Index of the shown tab; it starts at 0, so the first tab is shown when the menu opens.
     */
    private int selected;

    @Override
    protected String getLayoutResName() {
        return "yc_fragment_menu";
    }

    @Override
    protected String dialogStyle() {
        return "YCSDK.AppTheme.ThemeOverlay.Menu";
    }

    /**
     * The tabs in their order. A page joins with one line here.
     */
    private void createTabs() {
        // Cleared first so a repeated initView on the same instance rebuilds the tabs instead of
        // doubling them.
        tabs.clear();
        tabs.add(new Tab("账号", "yc_selector_menu_account", new AccountFragment()));
        tabs.add(new Tab("福利", "yc_selector_menu_welfare", new WelfareFragment()));
        tabs.add(new Tab("消息", "yc_selector_menu_message", createMessagePage()));
        tabs.add(new Tab("客服", "yc_selector_menu_service", new ServiceFragment()));
    }

    @Override
    protected void initView(View view) {
        createTabs();
        contentView = findViewById(view, "menu_content");
        ListView listView = findViewById(view, "menu_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTab(position);
            }
        });
    }

    @Override
    protected void initData() {
        setWindowSize(getResources().getConfiguration());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // The hint is set before the page is added, so each page knows from the start whether
            // it is the visible one.
            tab.page.setUserVisibleHint(i == selected);
            // All pages share the one content container, which needs an id for the add to place
            // them.
            transaction.add(contentView.getId(), tab.page);
            if (i != selected) {
                transaction.hide(tab.page);
            }
        }
        // commitAllowingStateLoss does not throw when the host's state is already saved; the cost
        // is that this change is not kept in that saved state.
        transaction.commitAllowingStateLoss();
        adapter.notifyDataSetChanged();

        // setOnNoticeStateCallback calls back at once with the last known count, so the badge is
        // filled as the menu opens; later counts arrive whenever the notice list reports a new
        // state.
        MessageDispatcher.with().setOnNoticeStateCallback(new OnConsumer<Integer>() {
            @Override
            public void accept(Integer unread) {
                // The notice tab is found by its page type, so moving it within createTabs needs
                // no change here.
                for (Tab tab : tabs) {
                    if (tab.page instanceof NoticeMessageListFragment) {
                        tab.badge = unread;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private Fragment createMessagePage() {
        NoticeMessageListFragment page = new NoticeMessageListFragment();
        page.setOnNoticeMessageDetailCallback(new OnConsumer<NoticeMessageList>() {
            @Override
            public void accept(NoticeMessageList message) {
                // The notice opens in the same dialog as the game notice after login.
                String link = HostConstants.noticeDetail + "?id=" + message.getId()
                        + "&token=" + AccountManager.with().getToken();
                // The link is the notice detail address with the message id and the current login
                // token as query parameters; for message id 42 the query is ?id=42&token= followed
                // by the token.
                new NoticeApiProvider().showNoticeDialog(getActivity(), message.getTitle(), message.getDescription(), link);
            }
        });
        return page;
    }

    private void selectTab(int position) {
        // Returns early for the tab already shown, so tapping it again neither commits a
        // transaction nor redraws.
        if (position == selected) return;
        Tab from = tabs.get(selected);
        Tab to = tabs.get(position);
        // Hints are updated as in initData, so only the shown page has a true hint.
        from.page.setUserVisibleHint(false);
        to.page.setUserVisibleHint(true);
        // Hide and show only toggle visibility; pages are never removed, so each keeps its views
        // and loaded data across switches.
        getChildFragmentManager().beginTransaction().hide(from.page).show(to.page).commitAllowingStateLoss();
        selected = position;
        // Redraw so the highlight moves to the new tab.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width depends on the orientation at the time of the call, so it is computed again
        // whenever the dialog resumes.
        setWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowSize(newConfig);
    }

    /**
     * Full width in portrait, 60% of the screen in landscape; always full height at the start edge.
     */
    private void setWindowSize(Configuration config) {
        // Example: in landscape with a 2340-pixel screen width the dialog is 1404 pixels wide;
        // portrait ignores the screen width.
        int width = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? WindowManager.LayoutParams.MATCH_PARENT
                : BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), 0.6).intValue();
        setDialogWidthAndHeight(width, WindowManager.LayoutParams.MATCH_PARENT);
        setGravity(Gravity.START | Gravity.TOP);
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes, so the dispatcher stops calling into this fragment's tabs
        // and adapter after the menu closes.
        MessageDispatcher.with().setOnNoticeStateCallback(null);
        super.onDestroyView();
    }

    private static class Tab {
        final String title;
        final String icon;
        final Fragment page;
        /**
         * Unread count shown on the tab; only the notice tab's value is ever changed from 0.
         */
        int badge;

        Tab(String title, String icon, Fragment page) {
            this.title = title;
            this.icon = icon;
            this.page = page;
        }
    }

    private class TabAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Tab getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                // Rows are inflated once and reused; every field below is set on each call, so a
                // reused row shows no stale icon, highlight or badge.
                convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "yc_item_nav_menu_tab"), null);
            }
            Tab tab = getItem(position);
            ImageView icon = ResHelper.findViewById(convertView, "menu_tab_icon");
            TextView title = ResHelper.findViewById(convertView, "menu_tab_title");
            TextView badge = ResHelper.findViewById(convertView, "menu_tab_badge");
            icon.setImageResource(ResHelper.getDrawableId(context, tab.icon));
            title.setText(tab.title);
            // The ListView sets the row's own selected state, so the tab marks its icon and title.
            icon.setSelected(position == selected);
            title.setSelected(position == selected);
            // Counts above 99 show as "99+", so 150 gives "99+" and 7 gives "7"; a count of 0 or
            // less hides the badge.
            badge.setText(tab.badge > 99 ? "99+" : String.valueOf(tab.badge));
            badge.setVisibility(tab.badge > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
