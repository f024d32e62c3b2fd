/*
 * Robolectric tests drive the shop screens (home, categories, search, product detail, collect,
 * share and cart) against the ShopServer that ShopTestBase starts. They check what the views show,
 * what server.data() holds and what the local greenDAO database holds afterwards. Each test logs
 * in, starts a screen, and then alternates user actions with waitRequests, so that background
 * requests finish and post their results before anything is asserted. Several tests change
 * server.data() in the middle of a run, for example by putting 0 in place of the product list or
 * by renaming or removing a product, to make one request fail or change. They then restore it and
 * check that the screen fetches again. The private helpers start a detail screen, read
 * RecyclerView cells, swipe the paged grid, send touch gestures and read private fields through
 * reflection.
 */
package com.belrotec.qlgshop;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrotec.qlgshop.activity.ActivityMainShop;
import com.belrotec.qlgshop.activity.ActivityProductDetail;
import com.belrotec.qlgshop.activity.ActivitySearch;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.dao.CartBean;
import com.belrotec.qlgshop.dao.CartBeanDao;
import com.belrotec.qlgshop.dao.DBManager;
import com.belrotec.qlgshop.dao.DaoSession;
import com.belrotec.qlgshop.dao.SearchBean;
import com.belrotec.qlgshop.dao.SearchBeanDao;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopJobsTest extends ShopTestBase {

    /** Home: banners with dots open their products, the 2x2 grid pages on and fetches the next page (again after a refused one), a cell opens its product. */
    @Test
    public void homeBannersAndPagedGridOpenProducts() {
        loginAs("13800000001");
        // With autoLogin set, the banners and products arrive through background requests, so
        // nothing is asserted before waitRequests returns.
        ActivityMainShop main = start(ActivityMainShop.class, new Intent().putExtra("autoLogin", true));
        waitRequests();
        ViewPager vp = main.findViewById(R.id.vpBanner);
        LinearLayout bannerDots = main.findViewById(R.id.llDot);
        // Three banners give three dots, and the first dot is focused before any looper time
        // passes.
        assertEquals(3, bannerDots.getChildCount());
        assertEquals(0, focused(bannerDots));
        // Moving the main looper's clock on by 6.5 seconds lets the banner's timed auto-advance
        // run; the focus is then expected on the second dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertEquals(1, focused(bannerDots));
        // current() picks the pager child laid out at the current item, so the click opens the
        // product of the banner that is now on screen.
        assertProduct(main, current(vp), "7");

        // On the home tab the search box acts as a button: clicking it starts ActivitySearch
        // instead of taking input.
        main.findViewById(R.id.etSearch).performClick();
        assertEquals(ActivitySearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The home grid pages sideways with four cells per page, and pageDots holds one dot per
        // page.
        RecyclerView grid = main.findViewById(R.id.cusom_swipe_view);
        LinearLayout pageDots = main.findViewById(R.id.indicator);
        assertEquals(3, pageDots.getChildCount());
        assertEquals("玻尿酸补水保湿面膜 10片装", text(cell(grid, 0), R.id.tvProductName));
        assertEquals("¥59.00", text(cell(grid, 0), R.id.tvPrice));
        // Each swipe scrolls one grid width, then waits for any page request that the page change
        // started.
        swipe(grid, 1);
        // Putting 0 in place of the server's product array makes the next page request fail. The
        // real list is kept in all and put back straight after, so the back-and-forth swipes that
        // follow must request that page again for position 9 to exist.
        Object all = server.data().get("products");
        server.data().put("products", 0);
        swipe(grid, 1);
        server.data().put("products", all);
        swipe(grid, -1);
        swipe(grid, 1);
        // The third dot is focused, so the grid is on its third page, which holds positions 8 to
        // 11 (9 / 4 = 2, zero-based).
        assertEquals(2, focused(pageDots));
        assertEquals("20000mAh 大容量移动电源", text(cell(grid, 9), R.id.tvProductName));
        assertProduct(main, cell(grid, 9), "11");
        // Position 11 has a holder but is invisible, so the last page is filled out to four cells
        // instead of being shortened.
        assertEquals(View.INVISIBLE, cell(grid, 11).getVisibility());
    }

    /** Home: coming back to the tab reloads page 1 and paging still fetches the further pages, however many the server has; banners stand still while away. */
    @Test
    public void homeFetchesFurtherPageAgainAfterReturning() {
        loginAs("13800000001");
        // The screen is built through a controller rather than start(), so the test can pause,
        // stop and restart the same activity.
        ActivityController<ActivityMainShop> c = Robolectric.buildActivity(ActivityMainShop.class).setup();
        waitRequests();
        RecyclerView grid = c.get().findViewById(R.id.cusom_swipe_view);
        RecyclerView strip = c.get().findViewById(R.id.rvHome);
        LinearLayout bannerDots = c.get().findViewById(R.id.llDot);
        swipe(grid, 1);
        swipe(grid, 1);
        // While the screen is stopped, six seconds of looper time pass and the banner is expected
        // to stay on its first dot.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, focused(bannerDots));
        // Returning runs restart, start and resume. Page 1 is fetched again, and the sideways
        // strip must still begin with the first product after being scrolled.
        c.restart().start().resume();
        strip.scrollBy(2000, 0);
        waitRequests();
        assertEquals("玻尿酸补水保湿面膜 10片装", text(cell(strip, 0), R.id.tvProductName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, focused(bannerDots));
        // Going back one page and then forward again asks for the further page once more after the
        // reload, which must bring position 9 back as a visible cell with its product.
        swipe(grid, -1);
        swipe(grid, 1);
        assertEquals(View.VISIBLE, cell(grid, 9).getVisibility());
        assertEquals("20000mAh 大容量移动电源", text(cell(grid, 9), R.id.tvProductName));

        // Fifteen more products in category 4 are added on the server. After another stop and
        // return, the grid must fetch as many further pages as the server now has.
        addProducts(4, 15);
        c.pause().stop().restart().start().resume();
        waitRequests();
        swipe(grid, -1);
        for (int i = 0; i < 5; i++) swipe(grid, 1);
        // Position 26 lies on zero-based page 6 (26 / 4 = 6), the seventh page, which matches the
        // seven dots.
        assertEquals(7, ((LinearLayout) c.get().findViewById(R.id.indicator)).getChildCount());
        assertEquals("数据线 14", text(cell(grid, 26), R.id.tvProductName));
    }

    /** Categories: the list, a category's products, load more at the end, pull to refresh. */
    @Test
    public void categoriesListProductsWithRefreshAndLoadMore() {
        // Twenty extra products in category 4 give that category more than one page of results.
        addProducts(4, 20);
        loginAs("13800000001");
        ActivityMainShop main = start(ActivityMainShop.class);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab 1 holds the category list and the first category's products, and both load in the
        // background.
        tabs.setCurrentTab(1);
        waitRequests();
        RecyclerView types = main.findViewById(R.id.rv_type);
        RecyclerView products = main.findViewById(R.id.rv_product);
        assertEquals(4, types.getAdapter().getItemCount());
        assertEquals("数码配件", text(cell(types, 3), R.id.tvName));
        // Before any click, the first category shows its three products.
        assertEquals(3, products.getAdapter().getItemCount());
        assertEquals("玻尿酸补水保湿面膜 10片装", text(cell(products, 0), R.id.tvProductName));

        // Choosing the entry at index 3 replaces the product list with that category's first page
        // of 20.
        cell(types, 3).performClick();
        waitRequests();
        assertEquals(20, products.getAdapter().getItemCount());
        // With 0 in place of the product array, the load-more request at the end fails. After the
        // array is restored, scrolling up by one pixel and back to the end asks again, and the
        // count reaches 23: the first 20 plus the remaining 3.
        Object all = server.data().get("products");
        server.data().put("products", 0);
        products.scrollBy(0, 100000);
        waitRequests();
        server.data().put("products", all);
        products.scrollBy(0, -1);
        products.scrollBy(0, 100000);
        waitRequests();
        assertEquals(23, products.getAdapter().getItemCount());
        products.scrollBy(0, 100000);
        // The last row, position 22, holds the last added product, so the second page is appended
        // after the first.
        assertEquals("数据线 19", text(cell(products, 22), R.id.tvProductName));

        // The server's product at array index 8 is renamed, then the list is pulled to refresh.
        // The new title must appear in the first row, which shows that the refresh fetches page 1
        // anew and drops the 23 rows back to 20.
        server.data().getJSONArray("products").getJSONObject(8).put("title", "降噪蓝牙耳机");
        // The list is scrolled back to the top first, because the pull gesture has to start there
        // to act as a refresh.
        products.scrollToPosition(0);
        idle();
        pull(main.findViewById(R.id.mrl_product));
        waitRequests();
        assertEquals(20, products.getAdapter().getItemCount());
        assertEquals("降噪蓝牙耳机", text(cell(products, 0), R.id.tvProductName));
        // The row's ll_product view carries the click that opens the product.
        assertProduct(main, cell(products, 0).findViewById(R.id.ll_product), "9");
        // Back on the first category, scrolling down leaves 3 rows, because a list shorter than a
        // page gets no further rows.
        cell(types, 0).performClick();
        products.scrollBy(0, 600);
        waitRequests();
        assertEquals(3, products.getAdapter().getItemCount());

        // The search box on the category tab also starts ActivitySearch.
        main.findViewById(R.id.etSearch).performClick();
        assertEquals(ActivitySearch.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Search: paged results (a failed load-more is fetched again), a new search starts at page 1, history per user offered again and cleared by its last row. */
    @Test
    public void searchPagesResultsAndKeepsHistoryPerUser() throws Exception {
        // Twenty-five more products whose titles contain the search word feed the paging below.
        addProducts(4, 25);
        loginAs("13800000001");
        SearchBeanDao history = dao().getSearchBeanDao();
        // A history row for user id "2" is not offered to the logged-in user and survives the
        // clear at the end.
        history.insert(new SearchBean(null, "口红", "2"));
        ActivitySearch a = start(ActivitySearch.class);
        AutoCompleteTextView box = a.findViewById(R.id.act_search);
        RecyclerView results = a.findViewById(R.id.rv_result);
        box.setText("数据线");
        a.findViewById(R.id.tvSearch).performClick();
        waitRequests();
        // The first page holds 20 results.
        assertEquals(20, results.getAdapter().getItemCount());
        // Pointing the app at an address that refuses connections makes the load-more fail. Once
        // the real base URL is restored, scrolling up and back to the end fetches again, and the
        // list ends at 26 (20 + 6).
        System.setProperty("qlgshop.server", "http://127.0.0.1:1");
        results.scrollBy(0, 100000);
        waitRequests();
        System.setProperty("qlgshop.server", server.baseUrl());
        results.scrollBy(0, -100);
        results.scrollBy(0, 100000);
        waitRequests();
        assertEquals(26, results.getAdapter().getItemCount());
        // A new word sent through the keyboard's search action replaces the 26 rows with its
        // single result instead of adding to them.
        box.setText("耳机");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitRequests();
        assertEquals(1, results.getAdapter().getItemCount());
        assertProduct(a, cell(results, 0), "9");

        // A second search screen sees the history stored by the first one.
        ActivitySearch b = start(ActivitySearch.class);
        AutoCompleteTextView box2 = b.findViewById(R.id.act_search);
        box2.setText("面膜");
        b.findViewById(R.id.tvSearch).performClick();
        waitRequests();
        ListAdapter offered = box2.getAdapter();
        // Four rows are offered: this user's three searches, newest first (面膜, 耳机, 数据线), and a
        // last row that clears the history.
        assertEquals(4, offered.getCount());
        assertEquals("面膜耳机数据线", "" + offered.getItem(0) + offered.getItem(1) + offered.getItem(2));
        // Picking the third row fills the box with that word and searches again from page 1, which
        // gives 20 rows.
        pick(box2, 2);
        waitRequests();
        assertEquals("数据线", box2.getText().toString());
        assertEquals(20, ((RecyclerView) b.findViewById(R.id.rv_result)).getAdapter().getItemCount());
        // Picking the last row empties the suggestions and deletes only this user's history, so
        // the other user's row is left.
        pick(box2, 3);
        assertEquals(0, box2.getAdapter().getCount());
        List<SearchBean> left = history.loadAll();
        assertEquals(1, left.size());
        assertEquals("口红", left.get(0).getKeywords());
    }

    /** Product detail: pictures, prices, stock, freight, its page, the quantity kept in [1, stock]; no stock disables adding. */
    @Test
    public void productDetailShowsProductAndKeepsQuantityInStock() {
        loginAs("13800000001");
        ActivityProductDetail a = detail("11");
        // The title bar and the product name both show the product's title.
        assertEquals("20000mAh 大容量移动电源", text(a, R.id.tvTitle));
        assertEquals("20000mAh 大容量移动电源", text(a, R.id.tvProductName));
        // Price, old price, stock and freight are joined into one string, so one assertion checks
        // all four.
        assertEquals("¥119.00|¥169.00|库存18件|运费：¥8.00起，满¥199.00包邮", text(a, R.id.tvPrice) + "|"
                + text(a, R.id.tvOldPrice) + "|" + text(a, R.id.tvProductSyCount) + "|" + text(a, R.id.tvFreight));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.llDot)).getChildCount());
        // The description area loads the server's article page for this product into the WebView.
        assertEquals(server.baseUrl() + "/articledetails.aspx?article_id=11",
                shadowOf((WebView) a.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        EditText quantity = a.findViewById(R.id.tvProductCount);
        // Lessen at 1 stays at 1. Typing 99 is clamped straight away to the stock of 18, plus at
        // 18 stays at 18, and lessen then gives 17.
        a.findViewById(R.id.ivLessen).performClick();
        assertEquals("1", quantity.getText().toString());
        quantity.setText("99");
        assertEquals("18", quantity.getText().toString());
        a.findViewById(R.id.ivPlus).performClick();
        assertEquals("18", quantity.getText().toString());
        a.findViewById(R.id.ivLessen).performClick();
        assertEquals("17", quantity.getText().toString());
        // An empty box becomes 1 only when editing is done. Leading zeros are dropped as they are
        // typed (007 becomes 7), and 0 becomes 1.
        quantity.setText("");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1", quantity.getText().toString());
        assertTrue(a.findViewById(R.id.btn_add_cart).isEnabled());
        quantity.setText("007");
        assertEquals("7", quantity.getText().toString());
        quantity.setText("0");
        assertEquals("1", quantity.getText().toString());
        // The cart was empty before, so its first row holds the chosen quantity, 1.
        a.findViewById(R.id.btn_add_cart).performClick();
        assertEquals(1, (int) dao().getCartBeanDao().loadAll().get(0).getCount());

        // Product 3 has no stock: adding is disabled, the button's text changes and the quantity
        // shows 0.
        ActivityProductDetail none = detail("3");
        assertFalse(none.findViewById(R.id.btn_add_cart).isEnabled());
        assertEquals("库存不足", text(none, R.id.btn_add_cart));
        assertEquals("0", text(none, R.id.tvProductCount));
    }

    /** Product detail of a product the server does not have: its message, nothing to add. */
    @Test
    public void unknownProductShowsServerMessage() {
        loginAs("13800000001");
        // The server's message for an unknown product appears as a toast. Adding afterwards
        // neither finishes the screen nor writes a cart row.
        ActivityProductDetail a = detail("999");
        assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_add_cart).performClick();
        assertFalse(a.isFinishing());
        assertEquals(0, dao().getCartBeanDao().count());
    }

    /** Collect: the box shows the server's state and toggles it both ways. */
    @Test
    public void collectBoxShowsAndTogglesServerState() {
        loginAs("13800000001");
        // Product 2 is in this user's server collections, so the box starts checked, and clicking
        // removes the collection on the server.
        ActivityProductDetail a = detail("2");
        CheckBox box = a.findViewById(R.id.cb_collect);
        assertTrue(box.isChecked());
        box.performClick();
        waitRequests();
        assertFalse(box.isChecked());
        assertFalse(collected("2"));

        // Product 1 is not collected, so the box starts clear, and clicking adds the collection on
        // the server.
        ActivityProductDetail b = detail("1");
        CheckBox box1 = b.findViewById(R.id.cb_collect);
        assertFalse(box1.isChecked());
        box1.performClick();
        waitRequests();
        assertTrue(box1.isChecked());
        assertTrue(collected("1"));
    }

    /** Share: the panel records the share and hands the product page on; a failed or cancelled share removes the record; a refused one shares nothing. */
    @Test
    public void shareRecordsShareAndFailedOrCancelledShareRemovesIt() throws Exception {
        loginAs("13800000001");
        ActivityProductDetail a = detail("4");
        // shares is the live server array, so its size follows each record the app adds or
        // removes.
        JSONArray shares = server.data().getJSONArray("shares");
        // Sharing to the first platform closes the panel and adds a fourth record with article 4,
        // types 1 and status 1.
        PopupWindow panel = share(a, R.id.btn_weixin);
        assertFalse(panel.isShowing());
        assertEquals(4, shares.size());
        JSONObject s = shares.getJSONObject(3);
        assertEquals("4|1|1", s.getString("articleid") + "|" + s.getIntValue("types") + "|" + s.getIntValue("status"));
        // The panel's private action field holds what is handed to the platform: the product page
        // URL and the product title.
        Object sent = field(panel, "action");
        assertEquals(server.baseUrl() + "/articledetails.aspx?article_id=4", field(sent, "targetUrl"));
        assertEquals("云南普洱熟茶饼 357g", field(sent, "title"));

        // The activity's share listener is called directly to play the platform's answer, and an
        // error removes the record that was just added.
        UMShareListener platform = (UMShareListener) field(a, "listener");
        platform.onError(SHARE_MEDIA.WEIXIN, new RuntimeException("share failed"));
        waitRequests();
        assertEquals(3, shares.size());

        // A share to the second platform is recorded with types 4, and a cancel removes it again.
        share(a, R.id.btn_qq);
        assertEquals(4, shares.getJSONObject(3).getIntValue("types"));
        platform.onCancel(SHARE_MEDIA.QQ);
        waitRequests();
        assertEquals(3, shares.size());

        // With the server's product at index 3 removed, the third platform's share closes the
        // panel with the missing-product message and records nothing.
        server.data().getJSONArray("products").remove(3);
        assertFalse(share(a, R.id.btn_pyq).isShowing());
        assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
        assertEquals(3, shares.size());
    }

    /** Add to cart: a row with the quantity, an existing row adds up to the stock, the badge counts the user's rows. */
    @Test
    public void addToCartStoresRowsAndCountsBadge() {
        loginAs("13800000001");
        CartBeanDao cart = dao().getCartBeanDao();
        // A cart row belonging to user id "2" must not count towards the logged-in user's badge.
        CartBean other = new CartBean();
        other.setProductId(5);
        other.setUserId("2");
        cart.insert(other);
        ActivityMainShop main = start(ActivityMainShop.class);
        // The badge sits on the view of the tab at index 3 and stays hidden while this user has no
        // cart rows.
        TextView badge = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(3).findViewById(R.id.tv_dot);
        assertEquals(View.GONE, badge.getVisibility());

        // Adding 15 of product 11 creates a row with 15 and shows a badge of 1.
        assertEquals(15, addToCart("11", "15").getCount());
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Adding 5 more to the same row gives min(15 + 5, 18) = 18, the stock. The badge counts
        // rows rather than items, so it stays at 1.
        CartBean row = addToCart("11", "5");
        assertEquals(18, row.getCount());
        assertEquals("20000mAh 大容量移动电源|119.0", row.getTitle() + "|" + row.getSell_price());
        assertEquals("1", badge.getText().toString());
        // An empty quantity still adds 1 of product 1, and the second row makes the badge 2.
        assertEquals(1, addToCart("1", "").getCount());
        assertEquals("2", badge.getText().toString());
    }

    /**
     * Opens the detail screen, types the quantity and adds to the cart; the screen must finish
     * after the add. The row is then read back for user id "1" and this product, so at most one
     * such row is expected.
     */
    private CartBean addToCart(String productId, String quantity) {
        ActivityProductDetail a = detail(productId);
        ((EditText) a.findViewById(R.id.tvProductCount)).setText(quantity);
        a.findViewById(R.id.btn_add_cart).performClick();
        idle();
        assertTrue(a.isFinishing());
        return dao().getCartBeanDao().queryBuilder().where(CartBeanDao.Properties.UserId.eq("1"),
                CartBeanDao.Properties.ProductId.eq(Integer.parseInt(productId))).unique();
    }

    /**
     * Opens the share panel, reads it from the activity's private popupWindow field and taps a
     * platform button. It then waits for the record request and returns the panel, so callers can
     * see whether it closed.
     */
    private PopupWindow share(ActivityProductDetail a, int platform) throws Exception {
        a.findViewById(R.id.btnShare).performClick();
        PopupWindow panel = (PopupWindow) field(a, "popupWindow");
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(platform).performClick();
        waitRequests();
        return panel;
    }

    /**
     * Starts the detail screen with the product id as the productId string extra and waits for its
     * loads.
     */
    private ActivityProductDetail detail(String id) {
        ActivityProductDetail a = start(ActivityProductDetail.class, new Intent(QlgShopApplication.getContext(),
                ActivityProductDetail.class).putExtra("productId", id));
        waitRequests();
        return a;
    }

    /**
     * Clicks the view and checks that the next started activity is the detail screen for
     * productId. getNextStartedActivity removes that intent from the queue, so each click is
     * checked only once.
     */
    private static void assertProduct(android.app.Activity from, View view, String productId) {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityProductDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(productId, next.getStringExtra("productId"));
    }

    /**
     * Returns true when the server's collections hold a row of user id "1" for the product.
     */
    private boolean collected(String productId) {
        for (Object o : server.data().getJSONArray("collections")) {
            JSONObject c = (JSONObject) o;
            if ("1".equals(c.getString("userid")) && productId.equals(c.getString("articleid"))) return true;
        }
        return false;
    }

    /**
     * Appends n clones of the product at array index 9, each with an id from 100 upwards, the
     * given category and a numbered title. For example, addProducts(4, 15) adds ids 100 to 114,
     * titled 数据线 0 to 数据线 14.
     */
    private void addProducts(int category, int n) {
        JSONArray list = server.data().getJSONArray("products");
        for (int i = 0; i < n; i++) {
            JSONObject p = list.getJSONObject(9).clone();
            p.put("id", 100 + i);
            p.put("category_id", category);
            p.put("title", "数据线 " + i);
            list.add(p);
        }
    }

    /**
     * Read through the DBManager singleton, which ShopTestBase clears after each test.
     */
    private static DaoSession dao() {
        return DBManager.getInstance(QlgShopApplication.getContext()).getDaoSession();
    }

    /**
     * Idles first so that pending layout runs. findViewHolderForAdapterPosition finds only rows
     * that are laid out, so a position off screen fails the assertion.
     */
    private View cell(RecyclerView rv, int position) {
        idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Scrolls the grid one full width left (-1) or right (1). One second of looper time lets the
     * smooth scroll finish, and then any page request it started is waited for.
     */
    private void swipe(RecyclerView grid, int direction) {
        grid.smoothScrollBy(direction * grid.getWidth(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitRequests();
    }

    /**
     * Returns the child whose left edge equals currentItem × width; for example, item 1 of a
     * 480-wide pager starts at 480. Returns null if no child is placed there.
     */
    private static View current(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) return vp.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns the index of the first dot whose drawable was created from dot_foused, or -1 when no
     * dot matches.
     */
    private static int focused(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_foused) return i;
        }
        return -1;
    }

    /**
     * Sends a down at y 10, moves to 40 and then 300, and an up at 300, all at x 100 and 50 ms
     * apart. This makes a 290-pixel downward drag delivered straight to the layout.
     */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    /**
     * Clicks the box, reaches the dropdown's ListView through the private mPopup field, and lays
     * it out 480 wide and up to 800 high so that row i exists as a child that can be clicked.
     */
    private static void pick(AutoCompleteTextView box, int i) throws Exception {
        box.performClick();
        ListView list = ((ListPopupWindow) field(box, "mPopup")).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /**
     * Reads a field by name, searching the object's own class first and then each superclass, so
     * private fields declared in a parent are found as well. Throws NoSuchFieldException when no
     * class declares the field.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
