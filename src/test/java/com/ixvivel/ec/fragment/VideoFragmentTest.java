/*
 * Runs VideoFragment inside a bare FragmentActivity under Robolectric, against the server that
 * BackendRule exposes. It checks the video tab's page titles, list paging, the channel grid
 * leading to a channel list, the search screen with its history, and a refresh that fails. Every
 * fragment test first goes through openTab, which commits the fragment synchronously and waits
 * until the pager reports four pages. page then finds a child fragment of a given class, and rows
 * counts list items without header and footer views. Steps that depend on network replies are
 * wrapped in waitFor, so each one continues only once the expected count appears.
 */
package com.ixvivel.ec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixvivel.ec.R;
import com.ixvivel.ec.model.data.ImageItem;
import com.ixvivel.ec.ui.discovery.VideoArticleFragment;
import com.ixvivel.ec.ui.discovery.VideoChannelFragment;
import com.ixvivel.ec.ui.discovery.VideoListActivity;
import com.ixvivel.ec.ui.discovery.VideoSearchActivity;
import com.ixvivel.libs.util.SharedPrefsHelper;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.ixvivel.ec.Idle.waitFor;
import com.ixvivel.ec.BackendRule;

/** The video tab against the stub server: sub-tabs, a list page and its next page, a channel, search. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    /**
     * One backend serves every test in the class; failedRefreshKeepsThePageCount restores the
     * server.url property to this server's URL after pointing it elsewhere.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void tabLoadsSubTabs_listPagesAndChannelOpensItsList() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        VideoFragment video = openTab(activity);
        // Titles are read from the pager adapter by index, so these assertions depend on the
        // adapter's page order; page 2 is also the one made current below to reach the channel
        // grid.
        ViewPager pager = video.getView().findViewById(R.id.frag_video_viewpager);
        assertEquals("最新", pager.getAdapter().getPageTitle(0));
        assertEquals("频道", pager.getAdapter().getPageTitle(2));

        // page only waits for the child fragment to exist; the list inside it fills later, hence
        // the waitFor on its row count.
        JKYRefreshListView list = page(video, VideoArticleFragment.class).getView().findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        // Five rows make one page; the footer click asks for the next page and the count reaches
        // ten, so the next page is appended rather than replacing the first.
        waitFor(() -> rows(list) == 5);
        list.getFooterView().performClick(); // load more
        waitFor(() -> rows(list) == 10);

        // Making page 2 current is what makes the pager create the VideoChannelFragment that page
        // waits for.
        pager.setCurrentItem(2);
        GridView grid = page(video, VideoChannelFragment.class).getView().findViewById(R.id.frag_video_channel_gv);
        waitFor(() -> rows(grid) == 3);
        // The adapter's view for position 0 is built directly rather than taken from the screen;
        // its click only records the started intent, which the activity's shadow hands back next.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.adapter_video_channel_touchview).performClick();
        Intent toList = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), toList.getComponent().getClassName());

        // Replaying the recorded intent into a real VideoListActivity carries whatever extras the
        // grid item put in through to the channel list.
        VideoListActivity channel = Robolectric.buildActivity(VideoListActivity.class, toList).setup().get();
        JKYRefreshListView channelList = channel.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        waitFor(() -> rows(channelList) == 5); // 6 funny videos: a first page of 5
    }

    @Test
    public void searchShowsMatches_refusesAnEmptyKeyword_keepsAndClearsHistory() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        VideoFragment video = openTab(activity);
        // The intent this click starts is reused for both search screens below, so the second
        // screen sees the history the first one stored.
        video.getView().findViewById(R.id.title_iv_right).performClick();
        Intent toSearch = shadowOf(activity).getNextStartedActivity();
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, toSearch).setup().get();
        ListView keywords = search.findViewById(R.id.act_video_search_lv_keyword);
        waitFor(() -> rows(keywords) == 3); // hot words

        EditText box = search.findViewById(R.id.act_video_search_et_search);
        // The search is fired through the editor action with IME_ACTION_SEARCH, not a button; two
        // results match this keyword.
        box.setText("猫");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JKYRefreshListView results = search.findViewById(R.id.act_video_search_lv_result);
        waitFor(() -> rows(results) == 2);

        // An empty keyword gives only a toast; reading the latest toast requires that nothing
        // toasts after it.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // reopened: the history lists the word; clearing it brings the hot words back
        VideoSearchActivity again = Robolectric.buildActivity(VideoSearchActivity.class, toSearch).setup().get();
        ListView history = again.findViewById(R.id.act_video_search_lv_keyword);
        // History is stored as a JSON array under a key that ends in a space; the lookup must
        // match that key exactly, trailing space included.
        assertEquals("[{\"searchTip\":\"猫\"}]", SharedPrefsHelper.make(again).getStringData("searchhistoryrecord ", ""));
        assertEquals(1, rows(history));
        // Here getAdapter returns the wrapping adapter, so its last position is the footer row,
        // whose keyword view is the clear button.
        Adapter withFooter = history.getAdapter();
        withFooter.getView(withFooter.getCount() - 1, null, history).findViewById(R.id.adapter_search_tips_tv_keyword).performClick(); // 清除搜索记录
        // Once the history is cleared, the keyword list shows the three hot words again.
        waitFor(() -> rows(history) == 3);
    }

    @Test
    public void failedRefreshKeepsThePageCount() {
        // A channel item with id "0" is passed as the videoChannel extra, so the channel list
        // opens directly without the fragment.
        ImageItem all = new ImageItem();
        all.setId("0");
        all.setName("全部");
        VideoListActivity channel = Robolectric.buildActivity(VideoListActivity.class, new Intent().putExtra("videoChannel", all)).setup().get();
        JKYRefreshListView list = channel.findViewById(R.id.frag_tab_index_indicator_refreshlistview);
        waitFor(() -> rows(list) == 5);
        list.getFooterView().performClick();
        waitFor(() -> rows(list) == 10);

        System.setProperty("server.url", "http://127.0.0.1:1"); // the network is down
        // startRefresh reloads from the first page; with the server unreachable, the error button
        // becoming visible is the sign that the refresh failed.
        list.startRefresh();
        waitFor(() -> channel.findViewById(R.id.tv_error_btn).getVisibility() == View.VISIBLE);
        // The URL is restored before the next request, so only the refresh failed.
        System.setProperty("server.url", backend.server.url());
        list.getFooterView().performClick(); // 12 videos: page 3 holds the last 2
        // The test waits for any change and then requires twelve: 10 rows plus the 2 on page 3,
        // which shows the failed refresh did not reset the page counter to the first page.
        waitFor(() -> rows(list) != 10);
        assertEquals(12, rows(list));
    }

    /**
     * commitNow makes the fragment's view exist on return; the pager reaches four pages only
     * later, so the helper waits for that before handing the fragment back.
     */
    private static VideoFragment openTab(FragmentActivity activity) {
        VideoFragment video = new VideoFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, video).commitNow();
        ViewPager pager = video.getView().findViewById(R.id.frag_video_viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 4);
        return video;
    }

    /**
     * Waits until a child fragment of the type exists, then returns the first match; the final
     * AssertionError is reached only if no fragment of the type is found when the loop runs after
     * the wait.
     */
    private static <T extends Fragment> T page(VideoFragment video, Class<T> type) {
        waitFor(() -> video.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        for (Fragment f : video.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError();
    }

    /** The rows the list's own adapter holds (without the refresh header and footer). */
    private static int rows(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A list with no adapter yet counts as zero, so waitFor can poll before any data has
        // arrived.
        return adapter == null ? 0 : adapter.getCount();
    }

}
